/*
 * Shows a top-anchored, undimmed menu of three ranking-period buttons, highlights the one matching
 * the current group, reports the tapped group through a static listener and then closes. The
 * caller passes the current group to the constructor. onCreate sets up the window and the initial
 * highlight. Each click resets all three buttons with changeView, highlights the tapped one, calls
 * changeGroup and dismisses. The listener lives in a static field, so the last one set with
 * setRankingLisChoosetListener serves every instance, and it must be set before any button is
 * tapped. Day is group 1, week is group 2 and count is group 0.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.raldelia.live.R;
import com.raldelia.live.util.NoDoubleClickUtils;

public class RankingLisChoosetDialog extends Dialog {

    private Button btnDay;
    private Button btnWeek;
    private Button btnCount;
    /**
     * Group selected when the dialog opens. Any value other than 0, 1 or 2 leaves all three
     * buttons in their layout style.
     */
    private int group;
	private Context context;
    /**
     * One static registration is shared by all instances and outlives any single dialog.
     */
    private static RankingLisChooset rankingLisChoosetListener;
    public interface RankingLisChooset{
        public void changeGroup(int g);
    }

    public static void setRankingLisChoosetListener(RankingLisChooset changeGroup){
        rankingLisChoosetListener = changeGroup;
    }

    public RankingLisChoosetDialog(Context context, int g, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.group = g;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ranking_choose);
        // Top gravity, full width, no dim and 107 px of top decor padding place the menu under the
        // top edge, with the screen behind fully visible.
        getWindow().setGravity(Gravity.TOP);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT); //设置窗口宽度为充满全屏
		getWindow().setDimAmount(0f);
	    setCanceledOnTouchOutside(true);
        getWindow().getDecorView().setPadding(0,107,0,0);

        btnDay = (Button)findViewById(R.id.btn_choose_day);
        btnWeek = (Button)findViewById(R.id.btn_choose_week);
        btnCount = (Button)findViewById(R.id.btn_choose_count);
        // Only one of these three checks can match, so at most one button starts highlighted.
        if(group == 1) {
            btnDay.setBackground(context.getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
            btnDay.setTextColor(context.getResources().getColor(R.color.colorMain));
        }
        if(group == 2) {
            btnWeek.setBackground(context.getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
            btnWeek.setTextColor(context.getResources().getColor(R.color.colorMain));
        }
        if(group == 0) {
            btnCount.setBackground(context.getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
            btnCount.setTextColor(context.getResources().getColor(R.color.colorMain));
        }

        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all buttons first means only the tapped one stays highlighted.
                // Reversing the order would wipe out the new highlight.
                changeView();
                btnDay.setBackground(context.getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
                btnDay.setTextColor(context.getResources().getColor(R.color.colorMain));
                // For example, tapping week sends 2 to the listener before the dialog closes.
                rankingLisChoosetListener.changeGroup(1);
                RankingLisChoosetDialog.this.dismiss();
            }
        });
        btnWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView();
                btnWeek.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
                btnWeek.setTextColor(context.getResources().getColor(R.color.colorMain));
                rankingLisChoosetListener.changeGroup(2);
                RankingLisChoosetDialog.this.dismiss();
            }
        });
        btnCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView();
                btnCount.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_white_nostroke));
                btnCount.setTextColor(context.getResources().getColor(R.color.colorMain));
                rankingLisChoosetListener.changeGroup(0);
                RankingLisChoosetDialog.this.dismiss();
            }
        });
    }
	
	/**
	 * Puts every button in the unselected look, with a transparent background and white text.
	 */
	private void changeView() {
        btnDay.setBackground(context.getResources().getDrawable(R.color.transparent));
        btnWeek.setBackground(context.getResources().getDrawable(R.color.transparent));
        btnCount.setBackground(context.getResources().getDrawable(R.color.transparent));

        btnDay.setTextColor(context.getResources().getColor(R.color.white));
        btnWeek.setTextColor(context.getResources().getColor(R.color.white));
        btnCount.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Dialog.cancel also goes through dismiss, so the "dialog" id is cleared whether the menu
     * closes by a button or by an outside touch.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
