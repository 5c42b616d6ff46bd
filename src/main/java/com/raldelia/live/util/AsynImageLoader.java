/*
 * Decodes a picture from a URL or file path on a shared three-thread pool and posts it back to the
 * main thread. There it is set only if the view's tag still equals the requested string. That tag
 * ties each result to the view's newest request, so a result that arrives after a newer request
 * for the same view is dropped.
 */
package com.raldelia.live.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.raldelia.live.Comm.MyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one picture (http(s) URL or local file path) off the main thread and shows it in an
 * ImageView when it arrives. If the view is given another picture meanwhile, the older one is
 * dropped.
 */
public class AsynImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void showImageByAsynTask(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.equals("")) {
            return;
        }
        // Marks this as the view's newest request; each later call for the same view overwrites
        // it.
        imageView.setTag(url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed load leaves whatever the view showed before.
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return ImageCacheHelper.getBitmapFromUrl2(url);
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            MyLog.e("AsynImageLoader", url + ": " + e.getMessage());
            return null;
        }
    }
}
