/*
 * Splash screen that shows a server-hosted banner page in a WebView and counts down about five
 * seconds before opening StartUpActivity. A Handler ticks once a second; each tick goes through
 * getCount, which decrements count, updates the skip label, and starts StartUpActivity when count
 * reaches zero. Tapping the label skips at once, and a banner link containing "newfrm" goes to
 * StartUpActivity as the "url" extra through jumpUrl. The skip and link paths clear pending ticks,
 * and the zero tick posts no new one, so StartUpActivity is started once. ExampleWebViewClient
 * shows a centred progress popup while a page loads.
 */
package com.raldelia.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.util.StatusBarTransparentUtil;

public class WelcomeActivity extends Activity {
    private WebView webview;
    /**
     * Seconds left on the skip countdown. getCount decrements it before each display, so the label
     * reads 4, 3, 2, 1, 0 and the launch happens on the fifth tick.
     */
    private int count = 5;
    private TextView textView;
    private Animation animation;
    PopupWindow popupWindow = new PopupWindow();
    // 每秒刷新一次“跳过”倒计时，倒计时结束后停止
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                textView.setText("跳过 " + getCount() + "s");
                // The tick that brings count to zero has already launched StartUpActivity inside
                // getCount, so no further tick is posted and the loop ends there.
                if (count > 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    private View contentViewGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // The status bar becomes transparent, and setFitSystemWindow(false) then lets the content
        // draw beneath it; both need the layout from setContentView.
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        setFitSystemWindow(false);
        webview = findViewById(R.id.webview);
        textView = findViewById(R.id.textView);
        WebSettings mWebSettings = webview.getSettings();
        // setMixedContentMode exists only from API 21, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setJavaScriptEnabled(true);
        // 5.获取webview的settings，设置是否支持js打开新窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 6.设置是否允许js打开文件
        mWebSettings.setAllowFileAccess(true);
        // 7.设置是否支持缩放
        mWebSettings.setSupportZoom(true);
        // 8.设置内置的缩放控件
        mWebSettings.setBuiltInZoomControls(true);
        // 9.再次设置是否支持js打开新窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 10.设置webView的缓存模式，优先从缓存中加载
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 11.设置webView是否支持DomStorage
        mWebSettings.setDomStorageEnabled(true);
        // 12.是否启用webview内置的数据库
        mWebSettings.setDatabaseEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new ExampleWebViewClient());

        webview.loadUrl(Constants.SERVER_HOST + "/Banner/banner");

        handler.sendEmptyMessageDelayed(0, 1000);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending tick so the countdown cannot start StartUpActivity again after
                // this skip.
                handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent(WelcomeActivity.this, StartUpActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Pre-decrements count and returns the new value. On reaching zero it also starts
     * StartUpActivity and finishes. Example: count 1 becomes 0, the launch happens, and 0 is
     * returned for the label.
     */
    private int getCount() {
        if (--count == 0) {
            startActivity(new Intent(WelcomeActivity.this, StartUpActivity.class));
            finish();
        }
        return count;
    }

    private void jumpUrl(String url) {
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(WelcomeActivity.this, StartUpActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the banner with a blank page when the screen leaves the foreground, so its
        // content stops running in the background.
        webview.loadUrl("about:blank");
    }

    @Override
    protected void onDestroy() {
        // Clears any pending tick so the handler neither touches the label nor starts
        // StartUpActivity after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class ExampleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressBar(view);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }


        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时按默认方式取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 只有带 newfrm 的链接才跳转到启动页，其余链接不在此打开
            if (url.contains("newfrm")) {
                jumpUrl(url);
            }
            // Returning true for every link stops the WebView from navigating by itself, so the
            // banner page stays in place.
            return true;

        }
    }

    public void showProgressBar(View view) {
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.progress_bar_login, null);
        popupWindow.setContentView(contentView);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The first child of android.R.id.content is the root inflated by setContentView, so this must
     * run after it or getChildAt(0) is null. The root is looked up once and then cached.
     */
    public void setFitSystemWindow(boolean fit) {
        if (contentViewGroup == null)
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentViewGroup.setFitsSystemWindows(fit); // 为false时布局延伸到系统栏下方
    }


}
