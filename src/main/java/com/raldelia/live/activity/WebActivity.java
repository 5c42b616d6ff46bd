/*
 * Shows the page from the url intent extra in a WebView with JavaScript, DOM storage, database
 * storage, zoom and file access turned on. Activity results are forwarded to PaxWebChromeClient.
 * The WebViewClient keeps two flags so that a link followed after a page has fully loaded is
 * loaded again with the cache cleared, while navigations before that are left to the WebView. Back
 * steps through the WebView history before leaving the screen.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.PaxWebChromeClient;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class WebActivity extends BaseActivity {
    private WebView web;
    private View contentViewGroup;
    private PaxWebChromeClient chromeClient;
    /**
     * isRedirect is set when a page starts and cleared by any URL override check. isPageOk
     * records, when the page finishes, whether no override check happened since it started.
     */
    boolean isRedirect = false;
    boolean isPageOk = false;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On regaining focus, the WebActivity id is removed from NoDoubleClickUtils, the same
        // id-based guard used by the other screens.
        if(hasFocus)
        {
            String cmdId = "WebActivity";
            NoDoubleClickUtils.removeCmdId(cmdId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        setFitSystemWindow(true);
        chromeClient = new PaxWebChromeClient(this);
        // 初始化WEBVIEW
        web = findViewById(R.id.wv_web);

        String url = getIntent().getStringExtra("url");
        WebSettings webSetings =  web.getSettings();
        webSetings.setJavaScriptEnabled(true);
        webSetings.setUseWideViewPort(true);
        webSetings.setAllowFileAccess(true);
        webSetings.setSupportZoom(true);
        webSetings.setBuiltInZoomControls(true);
        webSetings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetings.setDomStorageEnabled(true);
        webSetings.setDatabaseEnabled(true);
        web.setWebViewClient(new ExampleWebViewClient());
        web.setWebChromeClient(chromeClient);
        web.loadUrl(url);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to the chrome client before the base class handles it.
        chromeClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isRedirect = true;
            isPageOk = false;    // 页面开始加载时重置状态
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: a page start sets isRedirect to true. If a redirect then calls
            // shouldOverrideUrlLoading before the finish, isRedirect becomes false and isPageOk
            // stays false. With no such call, the page ends with isPageOk true.
            isPageOk = isRedirect;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirect = false;

            // After a complete load, the URL is loaded here with the cache cleared, and returning
            // true stops the WebView from loading it a second time.
            if (isPageOk) {
                web.clearCache(true);
                view.loadUrl(url);
                return true;
            }

            // 网页未加载完成则页内直接访问
            return false;
        }
    }

    private void toclose() {
        web.destroy();
        finish();
    }
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
    @Override
    public void onBackPressed() {
        // History is walked back one page at a time; the activity closes only when there is
        // nothing left to go back to.
        if (web.canGoBack()==true) {
            web.goBack();
        }else{
            super.onBackPressed();
        }



    }

}
