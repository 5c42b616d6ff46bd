/*
 * Shows a message in a full-width, undimmed window at the top of the screen and closes itself
 * about two seconds later, much like a toast. The two-argument constructor applies the
 * top_notify_dialog_style theme. setDialogTheme runs after the content view is set, so the layout
 * exists before the window is adjusted and the timer starts.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;

public class TopToastDialog extends Dialog {
    private String tipMsg;
	private Context context;
	private TextView tvTipMsg;

	public TopToastDialog(Context context, String msg) {
		this(context, msg, R.style.top_notify_dialog_style);
		this.context = context;
		this.tipMsg = msg;
	}

	public TopToastDialog(Context context, String msg, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.tipMsg = msg;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_toast_top);
		
		tvTipMsg = (TextView) findViewById(R.id.tv_toasttop_body);
		// A null or empty message leaves the layout's default text in place.
		if(tipMsg != null && !tipMsg.equals("")){
			tvTipMsg.setText(tipMsg);
		}
		
		setDialogTheme();
	}

	private void setDialogTheme() {
		getWindow().setGravity(Gravity.TOP);
		getWindow().setBackgroundDrawable(new ColorDrawable());
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Below API 19 the window goes fullscreen. From 19 on, the status and navigation bars are
		// made translucent instead.
		if(Build.VERSION.SDK_INT < 19) { // 19表示4.4
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		getWindow().setDimAmount(0f);
		// The handler is bound to the thread that ran onCreate, so the dismiss runs there after
		// 2000 ms, even if the dialog has already been closed.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TopToastDialog.this.dismiss();		
			}
		}, 2000);
	}
}
