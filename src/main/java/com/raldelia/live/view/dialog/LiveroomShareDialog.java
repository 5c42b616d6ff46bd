/*
 * Bottom-anchored share sheet for a live room with WeChat Moments and WeChat chat targets. Each
 * button passes context, activity, liveid, anchorUid and anchorName to the matching ShareUtil
 * method, then closes the sheet, and dismiss clears the "dialog" entry in NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.raldelia.live.R;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.ShareUtil;

public class LiveroomShareDialog extends Dialog {
	
	private LinearLayout layPengyouQuan, layWeChat, layWeiBo, layQQZone, layQQ;
	private Context context;
	private Activity activity;
	private int liveid;
	private String anchorName;
	private int anchorUid;
	
	public LiveroomShareDialog(Context context, Activity activity,
							   int liveid, int anchorUid,
							   String anchorName, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.liveid = liveid;
		this.anchorUid = anchorUid;
		this.activity = activity;
		this.anchorName = anchorName;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_liveroom_share);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		getWindow().setDimAmount(0f);
		setCanceledOnTouchOutside(true);
		// Clears the decor view's padding so the full-width layout reaches both screen edges.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		
		layPengyouQuan = findViewById(R.id.layout_share_wechatmoments);
		layWeChat = findViewById(R.id.layout_share_wechat);
		
		// Both targets start the share first and close the sheet after, so the share call runs
		// while the dialog is still showing.
		layPengyouQuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.toWeChatCircle(context, activity, liveid,anchorUid,anchorName);
				dismiss();

			}
		});
		layWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.toWeChat(context, activity, liveid,anchorUid,anchorName);
				dismiss();
			}
		});
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
		NoDoubleClickUtils.removeCmdId("dialog");
	}
}
