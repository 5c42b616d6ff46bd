/*
 * Shows a contact page whose title and body come from the server. onCreate calls scripGet with the
 * token and 7 on the calling thread. It then shows the body in whichever of a text view, an image
 * view or a web view matches stype. The back image only finishes the activity.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

import java.util.Map;

public class MyContactUsActivity extends FragmentActivity {
	private View contentViewGroup;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			NoDoubleClickUtils.removeCmdId("MyContactUsActivity");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_aboutus_child);
		StatusBarTransparentUtil.setStatusBarFullTransparentBlack(this);
		setFitSystemWindow(true);
		ImageView iv_aboutus_child_back = (ImageView)findViewById(R.id.iv_aboutus_child_back);

		TextView tv_aboutus_child_title = (TextView)findViewById(R.id.tv_aboutus_child_title);
		TextView tv_aboutus_child_body = (TextView)findViewById(R.id.tv_aboutus_child_body);
		ImageView iv_aboutus_child_body = (ImageView)findViewById(R.id.iv_aboutus_child_body);
		WebView wv_aboutus_child_body = (WebView)findViewById(R.id.wv_aboutus_child_body);

		// The request runs synchronously inside onCreate, so the screen waits for it. The result
		// is read through DTH as a map with stitle, sbody and stype keys.
		Map map = DTH.getMap(RequestConnectionUtil.scripGet(UserInfo.token, 7).getContent());
		String stitle = DTH.getStr(map.get("stitle"));
		String sbody = DTH.getStr(map.get("sbody"));
		int stype = DTH.getInt(map.get("stype"));//0 text,1 img,2:url
		tv_aboutus_child_title.setText(stitle);


		// The three checks are independent. A stype other than 0, 1 or 2 leaves all three body
		// views at their layout visibility and sets only the title.
		if(stype==0){
			tv_aboutus_child_body.setVisibility(View.VISIBLE);
			iv_aboutus_child_body.setVisibility(View.GONE);
			wv_aboutus_child_body.setVisibility(View.GONE);
			// sbody is read here as HTML, at stype 1 as an image address, and at stype 2 as a URL.
			tv_aboutus_child_body.setText(Html.fromHtml(sbody));
		}
		if(stype==1){
			tv_aboutus_child_body.setVisibility(View.GONE);
			iv_aboutus_child_body.setVisibility(View.VISIBLE);
			wv_aboutus_child_body.setVisibility(View.GONE);
			AsynImageLoader asy_textmsg_img=new AsynImageLoader();
			asy_textmsg_img.showImageByAsynTask(iv_aboutus_child_body, sbody);
		}
		if (stype==2) {
			tv_aboutus_child_body.setVisibility(View.GONE);
			iv_aboutus_child_body.setVisibility(View.GONE);
			wv_aboutus_child_body.setVisibility(View.VISIBLE);
			wv_aboutus_child_body.loadUrl(sbody);
			// Returning true after a manual loadUrl keeps every followed link inside this WebView
			// instead of handing it to another app.
			wv_aboutus_child_body.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					/**
					 * 这里的逻辑一定要注意了，直接返回 true，不走后面的逻辑了，若返回 false,webview 还是会加载当前的点击的新的页面，然后你又在代码中加载了另一个 url，这样可能会发生页面的跳转或严重错误。返回true 后，面对想要跳转的页面，你可以再 webview 中加载，也可以用你自己的逻辑来跳转。
					 */
					view.loadUrl(url);
					return true;
				}
			});
		}
		iv_aboutus_child_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Caches the inflated layout root, so this must run after setContentView; the flag lets that
	 * root be padded for the system bars.
	 */
	public void setFitSystemWindow(boolean openFitSystemWindow) {
		if (contentViewGroup == null) {
			contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		}
		contentViewGroup.setFitsSystemWindows(openFitSystemWindow);
	}


}
