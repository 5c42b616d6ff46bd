/*
 * Help and feedback page. The help text is server script 1, shown by stype in a text view (HTML),
 * an image view or a web view, as the about-us pages do. The feedback box sends its text with
 * adviceReport.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

import java.util.Map;

public class MyHelpActivity extends FragmentActivity {
	private View contentViewGroup;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			NoDoubleClickUtils.removeCmdId("MyFragment");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help);
		StatusBarTransparentUtil.setStatusBarFullTransparentBlack(this);
		setFitSystemWindow(true);
		TextView tvTitle = findViewById(R.id.tv_help_title);
		TextView tvBody = findViewById(R.id.tv_help_body);
		ImageView ivBody = findViewById(R.id.iv_help_body);
		WebView wvBody = findViewById(R.id.wv_help_body);
		EditText etFeedback = findViewById(R.id.et_help_feedback);

		ResultMsg rm = RequestConnectionUtil.scripGet(UserInfo.token, 1);
		Map map = DTH.getMap(rm.getContent());
		if (rm.success && map != null) {
			String stitle = DTH.getStr(map.get("stitle"));
			String sbody = DTH.getStr(map.get("sbody"));
			int stype = DTH.getInt(map.get("stype"));//0 text,1 img,2:url
			if (!stitle.equals("")) {
				tvTitle.setText(stitle);
			}
			if (stype == 0) {
				tvBody.setText(Html.fromHtml(sbody));
			}
			if (stype == 1) {
				tvBody.setVisibility(View.GONE);
				ivBody.setVisibility(View.VISIBLE);
				new AsynImageLoader().showImageByAsynTask(ivBody, sbody);
			}
			if (stype == 2) {
				tvBody.setVisibility(View.GONE);
				wvBody.setVisibility(View.VISIBLE);
				// Followed links stay inside this WebView.
				wvBody.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				wvBody.loadUrl(sbody);
			}
		} else {
			DialogUtil.showToastTop(this, rm.msg);
		}

		findViewById(R.id.tv_help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_help_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = etFeedback.getText().toString().trim();
				if (body.equals("")) {
					DialogUtil.showToastTop(MyHelpActivity.this, "请输入反馈内容");
					return;
				}
				if (NoDoubleClickUtils.isDoubleClickByCmdId("MyHelpActivity")) return;
				ResultMsg res = RequestConnectionUtil.adviceReport(body, "");
				NoDoubleClickUtils.removeCmdId("MyHelpActivity");
				if (res.success) {
					etFeedback.setText("");
					DialogUtil.showToastTop(MyHelpActivity.this, "反馈提交成功");
				} else {
					DialogUtil.showToastTop(MyHelpActivity.this, res.msg);
				}
			}
		});
	}

	/**
	 * Caches the inflated layout root, so this must run after setContentView.
	 */
	public void setFitSystemWindow(boolean openFitSystemWindow) {
		if (contentViewGroup == null) {
			contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		}
		contentViewGroup.setFitsSystemWindows(openFitSystemWindow);
	}
}
