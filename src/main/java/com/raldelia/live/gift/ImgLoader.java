/*
 * Loads images into ImageViews with Glide, sending the headers from CommonAppConfig.HEADER with
 * each request. displayAvatar shows a default round logo when there is no url, and otherwise uses
 * the logo as the error image.
 */
package com.raldelia.live.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.raldelia.live.CommonAppConfig;
import com.raldelia.live.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImgLoader {
    private static BlurTransformation sBlurTransformation = new BlurTransformation(25);
    private static Headers sHeaders;
    private static final boolean SKIP_MEMORY_CACHE = false;

    static {
        // The header map is read from CommonAppConfig.HEADER each time Glide asks for it.
        sHeaders = new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                return CommonAppConfig.HEADER;
            }
        };
    }

    /**
     * 加载图片
     */
    public static void display(Context context, String url, ImageView imageView) {
        // Missing input makes this a silent no-op, and the view keeps whatever image it had.
        if (context == null || TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // SKIP_MEMORY_CACHE is false, so Glide's memory cache stays in use.
        Glide.with(context).asDrawable().load(new GlideUrl(url, sHeaders))
                .skipMemoryCache(SKIP_MEMORY_CACHE)
                .into(imageView);
    }

    /**
     * 加载图片
     */
    public static void displayWithError(Context context, String url, ImageView imageView, int errorResId) {
        if (context == null || TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // errorResId is shown if the load fails.
        Glide.with(context).asDrawable().load(new GlideUrl(url, sHeaders))
                .error(errorResId)
                .skipMemoryCache(SKIP_MEMORY_CACHE)
                .into(imageView);
    }

    /**
     * 加载头像
     */
    public static void displayAvatar(Context context, String url, ImageView imageView) {
        // A null view is ignored; in every other case the view ends up with either the logo or a
        // load that falls back to it.
        if (imageView==null)
        {
            return;
        }
        // A null context falls back to the default logo below.
        if (context==null || TextUtils.isEmpty(url) || url.equals("")) //没有头像时显示默认头像
        {
            // The default logo is set as the image, so it replaces an image loaded earlier.
            imageView.setImageResource(R.drawable.logo_round);
        }
        else
        {
            displayWithError(context, url, imageView, R.drawable.logo_round);
        }
    }

}
