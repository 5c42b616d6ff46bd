/*
 * Abstract base for the anchor live-room screen. It inflates activity_start_live, looks up its
 * controls and registers itself as their click listener, then maps each click by view id to an
 * abstract hook that subclasses implement. It also keeps the screen on while the activity is
 * shown. onTouch lets any view it is attached to be dragged, tracking the last pointer position
 * per view in mTouchPointMap. This class never attaches that touch listener itself; a subclass has
 * to register it with setOnTouchListener.
 */
package com.raldelia.live.activity.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelia.live.R;

import java.util.HashMap;

/**
 * 直播间界面
 */
public abstract class LiveAnchorBaseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "StartLiveBaseActi";
	protected TextView isCalibratingText;
	private Button btnStartLive;// 开始直播按钮
	private LinearLayout layLocation;// 定位按钮
	private LinearLayout laySwitchCamera;// 切换镜头按钮
	private LinearLayout layMirror;// 镜像按钮
	private ImageView ivClose;// 关闭直播按钮图标
	private ImageView ivLiveCover;// 封面更换按钮
	private ViewGroup layoutBeautify;// 美颜按钮
	private ImageView ivPk;// pk按钮
	private ImageView ivMore;// 更多按钮
	private ImageView ivTasks;// 任务按钮
	private ImageView ivMsg;// 分享按钮
	private ImageView ivExit;// 退出直播按钮


	/**
	 * Last raw screen position seen for each dragged view. It is written on ACTION_DOWN and
	 * advanced on each ACTION_MOVE.
	 */
	private HashMap<View, int[]> mTouchPointMap = new HashMap<>();//存储按钮拖拽的初始位置


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_live);

		// Must follow setContentView, since initView looks the controls up in that layout. Inside
		// init, initView runs before initEvent so no listener is set on a null field.
		init();
		// 保持屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void init() {
		initView();
		initEvent();
	}

	private void initView() {
		btnStartLive = findViewById(R.id.btn_start_live);
		layLocation = findViewById(R.id.ll_location);
		laySwitchCamera = findViewById(R.id.ll_switch_camera);
		layMirror = findViewById(R.id.ll_mirror);
		ivClose = findViewById(R.id.iv_close);
		ivLiveCover = findViewById(R.id.iv_live_cover);
		layoutBeautify = findViewById(R.id.layout_beautify);
		ivPk = findViewById(R.id.iv_pk);
		ivMore = findViewById(R.id.iv_more);
		ivTasks = findViewById(R.id.iv_tasks);
		ivMsg = findViewById(R.id.iv_msg);
		ivExit = findViewById(R.id.iv_exit);
	}

	private void initEvent() {
		btnStartLive.setOnClickListener(this);
		layLocation.setOnClickListener(this);
		laySwitchCamera.setOnClickListener(this);
		layMirror.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivLiveCover.setOnClickListener(this);
		layoutBeautify.setOnClickListener(this);
		ivPk.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		ivTasks.setOnClickListener(this);
		ivMsg.setOnClickListener(this);
		ivExit.setOnClickListener(this);
	}

	/**
	 * Drags the touched view by the pointer's movement. Example: DOWN at raw (100, 300) stores
	 * [100, 300]; a MOVE to (130, 290) shifts the view by +30, -10 from its current x and y and
	 * stores [130, 290] for the next MOVE. Raw coordinates are screen-based, so moving the view
	 * does not shift the reference. A MOVE with no stored DOWN is ignored, and casts drop
	 * fractional pixels.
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
		// Returning true consumes every event, so a view using this listener does not also fire
		// its click listener from the same touches.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// These first four ids are not among the views initEvent registers. Their branches run
			// only if a subclass sets this activity as their click listener.
			case R.id.layout_contribution:
				// 贡献
				onEarningsClick();
				break;
			case R.id.iv_family_img:
				// 家族
				 onFamilyListClick();
				break;
			case R.id.et_info:
				// 文本编辑
				 onEditInfoClick();
				break;
			case R.id.lay_rank:
				// 排行
				 onRankClick();
				break;
			case R.id.btn_start_live:
				// 开始直播
				onStartLiveBtnClick();
				break;
			case R.id.ll_location:
				// 定位
				onGetLocationClick();
				break;
			case R.id.ll_switch_camera:
				// 切换镜头
				onSwitchCameraClick();
				break;
			case R.id.ll_mirror:
				// 镜像
				onMirrorClick();
				break;
			case R.id.iv_close:
				// 关闭
				onCloseClick();
				break;
			case R.id.iv_live_cover:
				// 封面更换
				onChooseLiveCoverClick();
				break;
			case R.id.layout_beautify:
				// 美颜
				onBeautifyBtnClick();
				break;
			case R.id.iv_pk:
				// pk
				onPkBtnClick();
				break;
			case R.id.iv_more:
				// 更多
				onMoreBtnClick();
				break;
			case R.id.iv_tasks:
				// 任务
				onTasksBtnClick();
				break;
			case R.id.iv_msg:
				// 分享
				onShareBtnClick();
				break;
			case R.id.iv_exit:
				// 退出
				onStopLiveBtnClick();
				break;
			default:
				break;
		}
	}

	/**
	 * Hooks called from onClick, one per control; subclasses supply the behaviour.
	 */
	protected abstract void onStartLiveBtnClick();

	protected abstract void onStopLiveBtnClick();

	protected abstract void onEarningsClick();

	protected abstract void onFamilyListClick();

	protected abstract void onEditInfoClick();

	protected abstract void onRankClick();

	protected abstract void onGetLocationClick();

	protected abstract void onSwitchCameraClick();

	protected abstract void onMirrorClick();

	protected abstract void onCloseClick();

	protected abstract void onChooseLiveCoverClick();

	protected abstract void onBeautifyBtnClick();

	protected abstract void onPkBtnClick();

	protected abstract void onMoreBtnClick();

	protected abstract void onTasksBtnClick();

	protected abstract void onShareBtnClick();
}
