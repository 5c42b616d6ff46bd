/*
 * Plays an SVGA animation from a URL once in a given view and hides the view when it ends or
 * fails. initAnimator must run first to set one loop and the end callback. parseSvgaByUrl then
 * shows the view, loads the file in the background and starts playback when parsing completes.
 */
package com.raldelia.live.util;

import android.content.Context;
import android.view.View;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.raldelia.live.Comm.MyLog;

import java.net.URL;

/**
 * Plays a full-screen SVGA gift animation once in the given view: initAnimator prepares the view
 * (one loop, hidden again when done), parseSvgaByUrl loads the animation and starts it.
 */
public class SvgaUtil {
    private final Context context;
    private final SVGAImageView svgaImageView;

    public SvgaUtil(Context context, SVGAImageView svgaImageView) {
        this.context = context;
        this.svgaImageView = svgaImageView;
    }

    public void initAnimator() {
        // One loop, so the animation plays once; onFinished and onRepeat both hide the view.
        svgaImageView.setLoops(1);
        svgaImageView.setClearsAfterStop(true);
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                finish();
            }

            @Override
            public void onRepeat() {
                finish();
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
    }

    public void parseSvgaByUrl(String url) {
        URL svgaUrl;
        try {
            svgaUrl = new URL(url);
        } catch (Exception e) {
            MyLog.e("SvgaUtil", "bad url " + url);
            return;
        }
        // The view is shown before loading, so it is visible while the file downloads.
        svgaImageView.setVisibility(View.VISIBLE);
        new SVGAParser(context).parse(svgaUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                svgaImageView.setImageDrawable(new SVGADrawable(videoItem));
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                MyLog.e("SvgaUtil", "cannot load " + url);
                // A failed load hides the view just as a finished animation does.
                finish();
            }
        });
    }

    private void finish() {
        // Passing true also clears the last frame before the view is hidden.
        svgaImageView.stopAnimation(true);
        svgaImageView.setVisibility(View.GONE);
    }
}
