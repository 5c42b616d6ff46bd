/*
 * Opens a web page by POSTing a form-encoded token to the url from the intent extras. A web token
 * fetched from the server is used if one comes back; otherwise the stored user token is sent. With
 * no user token nothing is loaded. Any navigation to an address containing returnapp closes the
 * screen.
 */
package com.raldelia.live.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

public class WebByTokenActivity extends BaseActivity {
    private WebView web;
    private View contentViewGroup;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(hasFocus)
        {
            // On regaining focus, the MyFragment id is removed from NoDoubleClickUtils.
            String cmdId = "MyFragment";
            NoDoubleClickUtils.removeCmdId(cmdId);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        setFitSystemWindow(true);

        // 初始化WEBVIEW
        web = findViewById(R.id.wv_web);

        try {
            String url = getIntent().getStringExtra("url");
            // With no stored token the method returns before any setting or load, so the WebView
            // stays blank.
            if(UserInfo.token == null || UserInfo.token.length() == 0 )
            {
                return;
            }
            // The token is URL-encoded as a form value, so characters such as + or = reach the
            // server intact.
            String postData = "token=" + URLEncoder.encode(UserInfo.token,"UTF-8");
            ResultMsg result = RequestConnectionUtil.getWebtoken();
            if(result.success)
            {
                String webtoken = DTH.getStr(result.getContent());
                // A successful but empty web token keeps the user-token body. A non-empty one
                // replaces it, so only one of the two tokens is sent.
                if(webtoken.length() > 0)
                    postData = "webtoken=" + URLEncoder.encode(webtoken,"UTF-8");
            }
            WebSettings webSetings =  web.getSettings();
            webSetings.setJavaScriptEnabled(true);

            webSetings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetings.setAllowFileAccess(true);
            webSetings.setSupportZoom(true);
            webSetings.setBuiltInZoomControls(true);
            webSetings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Cached copies are used whenever they exist, even if stale, and the network is used
            // only when nothing is cached.
            webSetings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSetings.setDomStorageEnabled(true);
            webSetings.setDatabaseEnabled(true);
            web.setWebViewClient(new ExampleWebViewClient());
            web.setWebChromeClient(new WebChromeClient());
            // The body is turned into bytes in the default charset; its values are already
            // URL-encoded, so they hold only ASCII.
            web.postUrl(url, postData.getBytes());
        }catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * WEBVIEW客户端
     */
    private class ExampleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page signals its end by navigating to an address containing returnapp; that
            // navigation is swallowed and the activity closes.
            if (url.contains("returnapp")) {
                toclose();
                return true;
            }
            return false;

        }

    }

    /**
     * Destroys the WebView before finishing so its resources go with the activity.
     */
    private void toclose() {
        web.destroy();
        finish();
    }
    /**
     * Caches the root of the activity's layout and sets whether it pads itself for system bars; it
     * must run after setContentView.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
