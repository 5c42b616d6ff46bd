/*
 * Offers standard and high image quality as two mutually exclusive buttons in a bottom sheet. A
 * tap restyles both buttons and shows a toast: the chosen one gets a purple background and white
 * text, the other a translucent white background and black text. The choice lives only in the
 * button styling, so each onCreate starts from the layout's default look. show(Context, View)
 * builds a separate Dialog around a caller-supplied view and does not use this instance's layout
 * or listeners.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.raldelia.live.R;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

public class LiveroomMoreImageDialog extends Dialog {

    private Context context;
    /**
     * Static, so it holds the Dialog from the most recent show(Context, View) call across every
     * instance of this class, until that Dialog is dismissed.
     */
    private static Dialog dialog;

    public LiveroomMoreImageDialog( @NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_imagequality);
        //定位底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        //宽度充满屏幕，高度包裹内容
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对话框外界是否变暗
        getWindow().setDimAmount(0.0f);
        //点外部是否关闭dialog
        setCanceledOnTouchOutside(true);
        // Clears the decor view's padding so the MATCH_PARENT width reaches the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        //按钮
        Button btnSDView = findViewById(R.id.test_biaoqing);
        Button btnHDView = findViewById(R.id.test_gaoqing);

        // Each listener restyles both buttons, so the last one tapped is the highlighted one. The
        // two blocks mirror each other and must be changed together.
        btnSDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSDView.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_purple_nostroke));
                btnHDView.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_white30_nostroke));
                btnSDView.setTextColor(context.getResources().getColor(R.color.white));
                btnHDView.setTextColor(context.getResources().getColor(R.color.black));
                DialogUtil.showToastTop(context, "切换标清成功");
            }
        });

        btnHDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnHDView.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_purple_nostroke));
                btnSDView.setBackground(context.getResources().getDrawable(R.drawable.btn_circlecorner_45_bg_white30_nostroke));
                btnHDView.setTextColor(context.getResources().getColor(R.color.white));
                btnSDView.setTextColor(context.getResources().getColor(R.color.black));
                DialogUtil.showToastTop(context, "切换高清成功");
            }
        });
    }

    /**
     * Creates a new Dialog with gift_dialog_style around the given view. It applies the same
     * layout as onCreate: bottom gravity, full width, wrapped height, no dim.
     */
    public void show(Context context, View view) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.gift_dialog_style);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        Window window = dialog.getWindow();

        window.setContentView(view);
        //设置窗口宽度为充满全屏，高度为包裹内容
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);

        //背景是否透明 0f   0.3f   1f
        window.setDimAmount(0f);

        // Each call closes a dialog still shown by an earlier call before replacing the static
        // reference; the reference is cleared when its dialog is dismissed.
        dialog.show();
    }


    /**
     * Also removes the shared "dialog" command id from NoDoubleClickUtils after closing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
