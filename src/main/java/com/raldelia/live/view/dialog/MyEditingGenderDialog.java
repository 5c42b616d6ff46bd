/*
 * Bottom-sheet gender picker with a two-item wheel of 女 and 男. The wheel's selection listener
 * keeps sex current. Save passes that value to the listener registered through SexListener(...)
 * without closing the dialog, and dismiss also clears the "dialog" id in NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.ScrollPickerView;
import com.raldelia.live.view.StringScrollPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑资料性别选择
 */

public class MyEditingGenderDialog extends Dialog {

    private Context context;

    /**
     * Defaults to 女 until the wheel reports a selection, since 女 is listed first. The
     * wheel's starting item and this value match until the user scrolls.
     */
    private String sex = "女";

    public MyEditingGenderDialog(Context context) {
        super(context);
    }

    public MyEditingGenderDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myediting_gender);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        initView();
    }

    private void initView() {
        StringScrollPickerView sspv_sex = findViewById(R.id.sspv_sex);
        TextView tv_gender_save = findViewById(R.id.tv_gender_save);

        // The wheel position indexes this same list, so its order fixes what each position means:
        // 0 is 女 and 1 is 男.
        final List<String> sexList = new ArrayList<>(Arrays.asList("女", "男"));
        sspv_sex.setData(sexList);
        sspv_sex.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView spv, int position) {
                sex = DTH.getStr(sexList.get(position));
            }
        });

        tv_gender_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the last value the wheel reported, or the default if it never reported
                // one. The listener must already be set, because it is called unchecked.
                listener.changeSex(sex);
            }
        });
    }

    public interface sexListener{
        void changeSex(String value);
    }

    sexListener listener;

    public void SexListener(sexListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // This is also reached from outside touches and the back key, because Dialog routes those
        // through dismiss.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
