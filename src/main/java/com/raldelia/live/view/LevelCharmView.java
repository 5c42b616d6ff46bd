/*
 * Shows a level number over a badge image chosen by which band of ten the level falls in. The
 * constructor inflates the layout into this view and caches the image and text children, so
 * setLevelCharmNum can be called any time after construction. Each call overwrites only what its
 * branches reach and leaves everything else as it was.
 */
package com.raldelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.R;

public class LevelCharmView extends RelativeLayout {

    private ImageView ivLevelCharmBg;
    private TextView tvLevelCharmNum;
    private Context context;

    public LevelCharmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.level_charm_view, this);
        ivLevelCharmBg = findViewById(R.id.iv_levelcharm_bg);
        tvLevelCharmNum = findViewById(R.id.tv_levelcharm_num);
    }

    /**
     * The bands are 0–9, 10–19, 20–29, 30–39 and 40 and up, so 25 gets charm_sign3. A negative
     * level matches no band: the previous badge stays while the text still shows the negative
     * number.
     */
    public void setLevelCharmNum(int levelCharmNum, int length) {

        if (levelCharmNum >= 0 && levelCharmNum < 10) {
            ivLevelCharmBg.setImageDrawable(context.getResources().getDrawable(R.drawable.charm_sign1));
        }
        if (levelCharmNum > 9 && levelCharmNum < 20) {
            ivLevelCharmBg.setImageDrawable(context.getResources().getDrawable(R.drawable.charm_sign2));
        }
        if (levelCharmNum > 19 && levelCharmNum < 30) {
            ivLevelCharmBg.setImageDrawable(context.getResources().getDrawable(R.drawable.charm_sign3));
        }
        if (levelCharmNum > 29 && levelCharmNum < 40) {
            ivLevelCharmBg.setImageDrawable(context.getResources().getDrawable(R.drawable.charm_sign4));
        }
        if (levelCharmNum > 39) {
            ivLevelCharmBg.setImageDrawable(context.getResources().getDrawable(R.drawable.charm_sign5));
        }
        tvLevelCharmNum.setText(levelCharmNum + "");

        // For lengths 11 through 17 the text size is length minus 4 in sp, so 14 gives 10sp; any
        // other length keeps the size from an earlier call or the layout.
        if (length == 11) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
        }
        if (length == 12) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        }
        if (length == 13) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        }
        if (length == 14) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        }
        if (length == 15) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        }
        if (length == 16) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        }
        if (length == 17) {
            tvLevelCharmNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }

    }
}
