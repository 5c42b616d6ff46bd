/*
 * Shows a centered daily sign-in prompt with the reward amount. The sign button calls signDay on
 * the click thread. If the call succeeds or returns code 99995, today's date is stored under
 * "lastAlertSignDate" through SpUtil, and the dialog closes in every case. The close icon only
 * dismisses. Every dismissal clears the "dialog" id in NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SigninDialog extends Dialog {
	private Context context;

	public SigninDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_signin);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setDimAmount(0.2f);
	    setCanceledOnTouchOutside(true);

	    Button btnSign = (Button) findViewById(R.id.btn_signin_go);
		TextView tvSignMoney = (TextView) findViewById(R.id.tv_sign_money);
		ImageView ivSignClose = (ImageView) findViewById(R.id.iv_sign_close);
		tvSignMoney.setText("+"+Constants.SIGN_DAY_AWARD);
		// The font is loaded from assets each time onCreate runs, so fonts/biaotihei.ttf must
		// exist there.
		Typeface mtypeface = Typeface.createFromAsset(context.getAssets(),"fonts/biaotihei.ttf");
		tvSignMoney.setTypeface(mtypeface);

	    btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ResultMsg res = RequestConnectionUtil.signDay();

				// Only these two outcomes record the date. Any other result closes the dialog and
				// leaves the stored value unchanged.
				if (res.success || res.getCode() == 99995) {
					// The date is stored as a four-digit year, a two-digit month and a two-digit
					// day joined by hyphens, formatted in the default locale.
					String str = "yyyy-MM-dd";
					SimpleDateFormat sdf = new SimpleDateFormat(str, Locale.getDefault());
					Date date = new Date();
					String today = sdf.format(date);
					SpUtil.put(context, "lastAlertSignDate", today);
				}

				SigninDialog.this.dismiss();
			}
		});

		ivSignClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SigninDialog.this.dismiss();
			}
		});
    }

    @Override
    public void dismiss() {
        super.dismiss();		
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
