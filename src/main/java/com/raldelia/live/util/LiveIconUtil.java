package com.raldelia.live.util;

import com.raldelia.live.R;

/**
 * Drawable ids of the live room icons.
 */
public class LiveIconUtil {
    private static final int[] GIFT_COUNT_ICONS = {
            R.drawable.gift_count_0, R.drawable.gift_count_1, R.drawable.gift_count_2,
            R.drawable.gift_count_3, R.drawable.gift_count_4, R.drawable.gift_count_5,
            R.drawable.gift_count_6, R.drawable.gift_count_7, R.drawable.gift_count_8,
            R.drawable.gift_count_9
    };

    /** The icon of one decimal digit of a gift count; digits outside 0-9 give 0. */
    public static int getGiftCountIcon(int digit) {
        if (digit < 0 || digit > 9) {
            return 0;
        }
        return GIFT_COUNT_ICONS[digit];
    }
}
