/*
 * Builds styled text for gift banners with SpannableStringBuilder: a sent-gift label with the gift
 * name colored, a count label with the number enlarged and colored, and a count drawn as one image
 * per digit. The span objects are static, so the builders these methods return all share the same
 * span instances.
 */
package com.raldelia.live.gift;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.raldelia.live.util.LiveIconUtil;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StringUtil;

public class LiveTextRender {
    private static StyleSpan sBoldSpan = new StyleSpan(Typeface.BOLD);
    private static StyleSpan sNormalSpan = new StyleSpan(Typeface.NORMAL);
    private static ForegroundColorSpan sWhiteColorSpan = new ForegroundColorSpan(0xffffffff);
    private static ForegroundColorSpan sGlobalColorSpan = new ForegroundColorSpan(0xffffffff);
    private static AbsoluteSizeSpan sFontSizeSpan = new AbsoluteSizeSpan(17, true);
    private static AbsoluteSizeSpan sFontSizeSpan2 = new AbsoluteSizeSpan(12, true);
    private static AbsoluteSizeSpan sFontSizeSpan3 = new AbsoluteSizeSpan(14, true);

   public static SpannableStringBuilder renderGiftInfo2(String giftName) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String str = "送出" + giftName;
        spannableStringBuilder.append(str);
        int length = str.length();
        // The span starts after the two-character prefix, so only the gift name is colored; a
        // four-character name gets a span from 2 to 6.
        spannableStringBuilder.setSpan(sGlobalColorSpan, "送出".length(), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    public static SpannableStringBuilder renderGiftInfo(int giftCount, String giftName) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String str = "送" + giftCount + "个";
        // Prefix character plus digits: for 99 the text is 送99个 and both spans cover 1 to 3, the
        // number only; a minus sign also falls inside this range.
        int length = 1 + String.valueOf(giftCount).length();

        spannableStringBuilder.append(str);
        spannableStringBuilder.setSpan(sFontSizeSpan3, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(sGlobalColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder renderGiftCount(Context context, long giftCount) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String giftCountStr = String.valueOf(giftCount);
        spannableStringBuilder.append(giftCountStr);
        int length = giftCountStr.length();
        // Each character that StringUtil.isInt accepts gets a 20x26 dp ImageSpan of its digit
        // icon; 305 gets spans at 0-1, 1-2 and 2-3, and the underlying text stays "305".
        for (int i = 0; i < length; i++) {
            String s = String.valueOf(giftCountStr.charAt(i));
            if (StringUtil.isInt(s)) {
                Drawable d = ContextCompat.getDrawable(context, LiveIconUtil.getGiftCountIcon(Integer.parseInt(s)));
                if (d != null) {
                    d.setBounds(0, 0, ScaleUtils.dip2px(context, 20), ScaleUtils.dip2px(context, 26));//这里设置图片的大小
                    ImageSpan span = new ImageSpan(d);
                    spannableStringBuilder.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }
}
