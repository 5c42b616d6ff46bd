/*
 * Turns user attributes into drawables: a gender flag into one of two icon pairs, an anchor level
 * into one of six images and a VIP id into one of five signs. It also loads a drawable from a web
 * address, blocking the calling thread. Inputs outside the mapped ranges and any load failure give
 * null.
 */
package com.raldelia.live.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.raldelia.live.R;

import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

    /**
     * 根据网络图片地址获取图片资源
     *
     * @param url 网络图片地址
     * @return Drawable
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            // Runs on the calling thread and blocks for the whole download. The cast assumes the
            // URL's content handler returns a stream, and a failure of that cast also ends in the
            // null return.
            InputStream is = (InputStream) new URL(url).getContent();
            try {
                Drawable d = Drawable.createFromStream(is, "src name");
                return d;
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //通过Sex  判断男女
    public static Drawable judgeSex(Context context, boolean sex) {
        // true selects the female icon and false the male one.
        if (sex == true) {//女性
            return context.getResources().getDrawable(R.drawable.gender_women);
        } else {//男性
            return context.getResources().getDrawable(R.drawable.gender_man);
        }
    }

    //通过Sex  判断男女
    public static Drawable judgeLongSex(Context context, boolean sex) {
        if (sex == true) {//女性
            return context.getResources().getDrawable(R.drawable.svg_gender_long_women);
        } else {//男性
            return context.getResources().getDrawable(R.drawable.svg_gender_long_man);
        }
    }

    /**
     * Zero has its own image, then every ten levels share a badge: 25 gives anchor_level_3, and 41
     * or more gives anchor_level_5. Negative levels return null.
     */
    public static Drawable getAnchorLevelImage(Context mcontext, int anchorlevel) {
        if (anchorlevel==0) {//等级：零
            return mcontext.getResources().getDrawable(R.drawable.zanwu);
        }else
        if (anchorlevel>=1&&anchorlevel<=10) {//等级：1~10
            return mcontext.getResources().getDrawable(R.drawable.anchor_level_1);
        }else
        if (anchorlevel>=11&&anchorlevel<=20) {//等级：11~20
            return mcontext.getResources().getDrawable(R.drawable.anchor_level_2);
        }else
        if (anchorlevel>=21&&anchorlevel<=30) {//等级：21~30
            return mcontext.getResources().getDrawable(R.drawable.anchor_level_3);
        }else
        if (anchorlevel>=31&&anchorlevel<=40) {//等级：31~40
            return mcontext.getResources().getDrawable(R.drawable.anchor_level_4);
        }else
        if (anchorlevel>=41) {//等级：41及以上
            return mcontext.getResources().getDrawable(R.drawable.anchor_level_5);
        } else {
            return null;
        }
    }

    /**
     * Only ids 1 to 5 have a sign; 0, 6 and every other id return null.
     */
    public static Drawable getVipLevel(Context context, int maxid) {
        if (maxid == 1) {
            return context.getResources().getDrawable(R.drawable.vip_sign1);
        } else if (maxid == 2) {
            return context.getResources().getDrawable(R.drawable.vip_sign2);
        } else if (maxid == 3) {
            return context.getResources().getDrawable(R.drawable.vip_sign3);
        } else if (maxid == 4) {
            return context.getResources().getDrawable(R.drawable.vip_sign4);
        } else if (maxid == 5) {
            return context.getResources().getDrawable(R.drawable.vip_sign5);
        } else {
            return null;
        }
    }
}
