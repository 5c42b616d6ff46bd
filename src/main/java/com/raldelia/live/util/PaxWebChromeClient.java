/*
 * Answers a web page's file input with a system file picker and returns the choice to the page.
 * onShowFileChooser keeps the page's callback in mFilePathCallback and starts the chooser. The
 * activity must pass its onActivityResult to this class, which delivers the picked URIs once and
 * then clears the callback.
 */
package com.raldelia.live.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient of the web screens: lets a page's file input pick a file with the system
 * chooser. The activity forwards its onActivityResult here.
 */
public class PaxWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 5173;
    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public PaxWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one request is kept pending; an older one is answered with null so that page does
        // not wait forever.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        try {
            mActivity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // When no app can pick files, the page gets null at once.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /** Hands the picked file (or nothing, when cancelled) back to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the activity.
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null on cancel.
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }
}
