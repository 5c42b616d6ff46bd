/*
 * Displays a level number over one of ten badge drawables chosen by band of ten, shifts the
 * number's left padding per band, and sets the text size from a separate length argument. The
 * constructor inflates the layout into this view and keeps the image and text children.
 * setLevelRicheNum then updates them in place, so any attribute a call doesn't reach keeps its
 * previous value.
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

public class LevelRichesView extends RelativeLayout {

    private ImageView ivLevelRichesBg;
    private TextView tvLevelRichesNum;
    private Context context;

    public LevelRichesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.level_riches_view, this);
        ivLevelRichesBg = findViewById(R.id.iv_levelriches_bg);
        tvLevelRichesNum = findViewById(R.id.tv_levelriches_num);
    }

    /**
     * The bands run 0–9, 10–19 and so on up to 80–89, then 90 and up, so 65 gets riche_sign7 with
     * a left padding of 20. A negative level matches no band: image and padding stay unchanged
     * while the text shows the negative number.
     */
    public void setLevelRicheNum(int levelRichesNum, int length) {

        if (levelRichesNum >= 0 && levelRichesNum < 10) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign1));
            // setPadding takes pixels, not dp, so the same offset covers a different physical
            // width on screens of different density. It also zeroes any top, right and bottom
            // padding set in the layout.
            tvLevelRichesNum.setPadding(16, 0, 0, 0);
        }
        if (levelRichesNum > 9 && levelRichesNum < 20) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign2));
            tvLevelRichesNum.setPadding(16, 0, 0, 0);
        }
        if (levelRichesNum > 19 && levelRichesNum < 30) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign3));
            tvLevelRichesNum.setPadding(18, 0, 0, 0);
        }
        if (levelRichesNum > 29 && levelRichesNum < 40) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign4));
            tvLevelRichesNum.setPadding(18, 0, 0, 0);
        }
        if (levelRichesNum > 39 && levelRichesNum < 50) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign5));
            tvLevelRichesNum.setPadding(18, 0, 0, 0);
        }
        if (levelRichesNum > 49 && levelRichesNum < 60) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign6));
            tvLevelRichesNum.setPadding(18, 0, 0, 0);
        }
        if (levelRichesNum > 59 && levelRichesNum < 70) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign7));
            // Left padding rises from 16 in the first two bands to 18 in the next four and 20 for
            // 60–79. It drops back to 16 from 80 upward.
            tvLevelRichesNum.setPadding(20, 0, 0, 0);
        }
        if (levelRichesNum > 69 && levelRichesNum < 80) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign8));
            tvLevelRichesNum.setPadding(20, 0, 0, 0);
        }
        if (levelRichesNum > 79 && levelRichesNum < 90) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign9));
            tvLevelRichesNum.setPadding(16, 0, 0, 0);
        }
        if (levelRichesNum > 89) {
            ivLevelRichesBg.setImageDrawable(context.getResources().getDrawable(R.drawable.riche_sign10));
            tvLevelRichesNum.setPadding(16, 0, 0, 0);
        }
        tvLevelRichesNum.setText(levelRichesNum + "");

        // The size mapping matches the charm badge: length minus 4 in sp for 11 through 17, so 17
        // gives 13sp. Other lengths leave the size untouched.
        if (length == 11) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
        }
        if (length == 12) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
        }
        if (length == 13) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        }
        if (length == 14) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        }
        if (length == 15) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        }
        if (length == 16) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        }
        if (length == 17) {
            tvLevelRichesNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }

    }
}
