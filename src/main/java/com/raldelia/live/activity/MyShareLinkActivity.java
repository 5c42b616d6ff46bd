/*
 * Invite screen that shows the user's uid as the invite code and wires each control to one action.
 * Taps copy either the uid or a server-made share link to the clipboard. Other taps open the rules
 * page in WebByTokenActivity, or open LianjieLinkDialog once PermissionUtil.writePermission
 * returns true. The two WeChat rows hand off to ShareUtil. All listeners are set once in onCreate
 * and read UserInfo or Constants at tap time.
 */
package com.raldelia.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.util.ShareUtil;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.dialog.LianjieLinkDialog;

public class MyShareLinkActivity extends BaseActivity {
	/**
	 * Outer references kept so the anonymous listeners below can pass this activity as a Context
	 * and as an Activity.
	 */
	private Context context = this;
	private Activity activity = this;

	private View contentViewGroup;
	private TextView tvCode;
	private TextView tvCopyId;
	private TextView tvRule;
	private ImageView ivBack;
	private ImageView ivCopyLink;
	private ImageView ivBirthImage;
	private LinearLayout layWechatmoments;
	private LinearLayout layWechat;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Removes the same "MyFragment" id as the account security screen does whenever focus
			// returns.
			NoDoubleClickUtils.removeCmdId("MyFragment");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sharelink);
		StatusBarTransparentUtil.setStatusBarFullTransparentBlack(this);
		setFitSystemWindow(true);

		ivBack = (ImageView)findViewById(R.id.iv_mysharelink_back);
		tvCode = (TextView)findViewById(R.id.tv_mysharelink_code);
		tvCopyId = (TextView)findViewById(R.id.tv_mysharelink_copyid);
		tvRule = (TextView)findViewById(R.id.tv_mysharelink_rule);
		layWechatmoments = (LinearLayout)findViewById(R.id.lay_mysharelink_wechatmoments);
		layWechat = (LinearLayout)findViewById(R.id.lay_mysharelink_wechat);
		ivCopyLink = (ImageView)findViewById(R.id.iv_mysharelink_copylink);
		ivBirthImage = (ImageView)findViewById(R.id.iv_mysharelink_birthimage);

		// Concatenating with an empty string turns the numeric uid into text; the displayed code
		// is fixed when the screen is created.
		tvCode.setText(UserInfo.uid+"");

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCopyId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads UserInfo.uid at tap time, so it copies the current value even if it
				// changed after the label was set.
				KeyBoardUtil.copyContentToClipboard(MyShareLinkActivity.this, UserInfo.uid+"");
			}
		});
		tvRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same "dialog" id as the image button's guard, so both buttons are
				// checked against one shared click record.
				if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
					return;
				}
				// With an empty rules URL, the tap returns before WebByTokenActivity is started.
				if(Constants.SHARELINK_RULES_MYSELF.equals("")){
					return;
				}
				Intent intent = new Intent(context, WebByTokenActivity.class);
				intent.putExtra("url", Constants.SHARELINK_RULES_MYSELF);
				startActivity(intent);
			}
		});
		ivCopyLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the link on the click thread with arguments 0 and 0. On success the
				// content becomes the clipboard text; otherwise the server message is shown as a
				// toast.
				ResultMsg rm = RequestConnectionUtil.shareLink(0, 0);
				if(rm.isSuccess()) {
					String sharelink = DTH.getStr(rm.getContent());
					KeyBoardUtil.copyContentToClipboard(context, sharelink);
				}else{
					DialogUtil.showToastCenter(context, rm.getMsg());
				}
			}
		});
		ivBirthImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The permission check comes before the click guard, so a tap without permission
				// shows the toast without touching the "dialog" id.
				if(PermissionUtil.writePermission(MyShareLinkActivity.this)){
					if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
						LianjieLinkDialog myDialog = new LianjieLinkDialog(MyShareLinkActivity.this, R.style.gift_dialog_style);
						myDialog.show();
					}
				}else{
					DialogUtil.showToastCenter(MyShareLinkActivity.this, "缺少必要的权限");
				}
			}
		});
		layWechatmoments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.linkToWeChatCircle(context, activity);
			}
		});
		layWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.linkToWeChat(context, activity);
			}
		});


	}
	/**
	 * Same root-view caching as the other screens, so it must follow setContentView.
	 */
	public void setFitSystemWindow(boolean openFitSystemWindow) {
		if (contentViewGroup == null) {
			contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		}
		contentViewGroup.setFitsSystemWindows(openFitSystemWindow);
	}


}
