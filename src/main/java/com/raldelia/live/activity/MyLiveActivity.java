/*
 * Opens a web page by POSTing a token to Constants.MYLIVE_URL in a WebView. The form body holds
 * the stored user token by default. When the server returns a non-empty web token, that token
 * replaces it. The WebView gets JavaScript, DOM and database storage, zoom and cache-first
 * loading. Its client cancels any SSL error and closes the screen when a link contains
 * "returnapp".
 */
package com.raldelia.live.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyLiveActivity extends BaseActivity {

    private WebView web;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyLiveActivity");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        web = (WebView) findViewById(R.id.wv_web);
        try {
            // The token is URL-encoded as UTF-8, so characters such as '&' or '=' inside it cannot
            // break the key=value form body.
            String data = "token=" + URLEncoder.encode(UserInfo.token, "UTF-8");
            ResultMsg tokenR = RequestConnectionUtil.getWebtoken();
            // Only one key is ever posted. A failed request or an empty web token keeps the
            // "token=" body, and a non-empty one replaces it with "webtoken=".
            if (tokenR.success) {
                String tokenS = DTH.getStr(tokenR.getContent());
                if (!tokenS.equals("")) {
                    data = "webtoken=" + URLEncoder.encode(tokenS, "UTF-8");
                }
            }

            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            //允许文件访问
            settings.setAllowFileAccess(true);
            //支持缩放
            settings.setSupportZoom(true);
            //设置内置的缩放控件。
            settings.setBuiltInZoomControls(true);
            //是否可以打开窗口
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            //设置是否缓存 LOAD_CACHE_ELSE_NETWORK 只要本地有，无论是否过期，或者no-cache都使用缓存中的数据
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            //开启DOM存储
            settings.setDomStorageEnabled(true);
            //开启database存储
            settings.setDatabaseEnabled(true);
            web.setWebViewClient(new ExampleWebViewClient());
            web.setWebChromeClient(new WebChromeClient());

            //给webview设置参数。
            web.postUrl(Constants.MYLIVE_URL, data.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private class ExampleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops a page with a certificate error from loading, and the user is not
            // asked.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that contains "returnapp" closes the screen; any other link loads in the
            // WebView.
            if (url.contains("returnapp")) {
                // Returning true tells the WebView that the URL has been handled, so it is not
                // loaded.
                toclose();
                return true;
            }

            return false;
        }
    }

    /**
     * The WebView is destroyed before the activity finishes, and it must not be used after this
     * call.
     */
    private void toclose() {
        web.destroy();
        finish();
    }
}
