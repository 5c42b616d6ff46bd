/*
 * Abstract base for the audience screen built on activity_audience_tencent, adding mic and report
 * controls to the usual viewer actions. onCreate inflates the layout and keeps the screen on.
 * onClick maps view ids to abstract hooks for the subclass. onTouch drags the view it serves,
 * keyed by view in mTouchPointMap. Neither listener is attached here, so a subclass wires them to
 * its views.
 */
package com.raldelia.live.activity.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.raldelia.live.R;

import java.util.HashMap;

public abstract class LiveAudienceTencentBaseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private HashMap<View, int[]> mTouchPointMap = new HashMap<>();//存储按钮拖拽的初始位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audience_tencent);
		// 保持屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Example: DOWN at raw (300, 100), MOVE to (290, 120) moves the view by -10, +20 and stores
	 * [290, 120] for the next step. A MOVE with no DOWN recorded is ignored. Returning true
	 * consumes the touches, so the view's click listener does not fire from them.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				int beginX = (int) event.getRawX();
				int beginY = (int) event.getRawY();
				mTouchPointMap.put(view, new int[]{beginX, beginY});

				break;
			case MotionEvent.ACTION_MOVE:
				int[] point = mTouchPointMap.get(view);
				if (point != null) {
					int x = (int) event.getRawX() - point[0];
					int y = (int) event.getRawY() - point[1];
					int newX = (int) view.getX() + x;
					int newY = (int) view.getY() + y;
					view.setX(newX);
					view.setY(newY);
					point[0] = (int) event.getRawX();
					point[1] = (int) event.getRawY();
					mTouchPointMap.put(view, point);
					view.getParent().requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// These ids reach a hook only if a subclass has set this activity as the view's click
		// listener.
		switch (v.getId()) {
			case R.id.layout_family_img:
				// 家族
				 onFamilyListClick();
				break;
			case R.id.lay_info:
				// 文本编辑
				 onEditInfoClick();
				break;
			case R.id.layout_anchor_info:
				// 主播信息
				onAnchorInfoClick();
				break;
			case R.id.tv_follow:
				// 关注
				onFollowBtnClick();
				break;
			case R.id.tv_audience_count:
				// 观众列表
				onAudienceListClick();
				break;
			case R.id.layout_contribution:
				// 贡献
				onEarningsClick();
				break;
			case R.id.iv_msg:
				// 消息
				onMsgBtnClick();
				break;
			case R.id.lay_rank:
				// 排行
				onRankClick();
				break;
			case R.id.iv_gift:
				// 礼物
				onGiftBtnClick();
				break;
			case R.id.iv_rank:
				// 榜单
				onRankBtnClick();
				break;
			case R.id.iv_mic:
				// 连麦
				onMicBtnClick();
				break;
			case R.id.iv_report:
				// 举报
				onReportClick();
				break;
			case R.id.iv_exit:
				// 退出
				onExitBtnClick();
				break;
			case R.id.iv_share:
				// 分享
				onShareBtnClick();
				break;
			default:
				break;
		}
	}

	/**
	 * Hooks called from onClick, one per control, for subclasses to implement.
	 */
	protected abstract void onEditInfoClick();

	protected abstract void onFollowBtnClick();

	protected abstract void onAnchorInfoClick();

	protected abstract void onAudienceListClick();

	protected abstract void onEarningsClick();

	protected abstract void onMsgBtnClick();

	protected abstract void onGiftBtnClick();

	protected abstract void onRankBtnClick();

	protected abstract void onMicBtnClick();

	protected abstract void onExitBtnClick();

	protected abstract void onFamilyListClick();

	protected abstract void onRankClick();

	protected abstract void onReportClick();

	protected abstract void onShareBtnClick();
}
