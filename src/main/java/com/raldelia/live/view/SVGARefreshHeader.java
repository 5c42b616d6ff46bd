/*
 * Builds a 60 dp square SVGAImageView centred in the header and starts parsing the asset when the
 * header is constructed; the refresh layout then calls onStartAnimator when a refresh begins and
 * onFinish when it ends.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Refresh header that plays an SVGA animation (asset "refresh.svga") while the list refreshes.
 */
public class SVGARefreshHeader extends LinearLayout implements RefreshHeader {
    private final SVGAImageView svgaImageView;
    /**
     * Set once the parsed animation is in the view. Until then onStartAnimator does nothing, so a
     * refresh that begins before parsing finishes shows no animation.
     */
    private boolean loaded = false;

    public SVGARefreshHeader(Context context) {
        this(context, null);
    }

    public SVGARefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        svgaImageView = new SVGAImageView(context);
        addView(svgaImageView, new LayoutParams(size, size));
        new SVGAParser(context).parse("refresh.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                svgaImageView.setImageDrawable(new SVGADrawable(videoItem));
                loaded = true;
            }

            // If parsing fails, the drawable stays unset and loaded stays false, so the header
            // stays blank.
            @Override
            public void onError() {
            }
        });
    }

    @Override
    public View getView() {
        // The header itself is the view that the refresh layout adds as its header.
        return this;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (loaded) {
            svgaImageView.startAnimation();
        }
    }

    @Override
    public void onFinish(RefreshLayout refreshLayout, boolean success) {
        svgaImageView.stopAnimation();
    }
}
