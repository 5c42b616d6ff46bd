/*
 * Bottom-sheet birth-date picker with year, month and day wheels that start on today. Changing the
 * month, or changing the year while February is selected, rebuilds the day wheel through
 * changeMonthDays so its length matches the month. The chosen day is kept where it still exists.
 * Save turns the three labels into a year string plus two-digit month and day strings and passes
 * them to the listener registered through BirthdaayListener(...). Save does not close the dialog,
 * and dismiss also clears the "dialog" id in NoDoubleClickUtils.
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
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.ScrollPickerView;
import com.raldelia.live.view.StringScrollPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 出生日期弹框
 */

public class MyEditingBirthdayDialog extends Dialog {

    private Context context;

    private TextView tvSave,tvBlank;
    private StringScrollPickerView sspvYear,sspvMonth,sspvDay;

    /**
     * The same static tables as the month picker: YEARS runs from "1900年" to TimeUtil.getYear()
     * and is fixed when the class loads.
     */
    private static final String[] YEARS, MONTHS;
    static {
        List<String> yearList = new ArrayList<>();
        int year = TimeUtil.getYear();
        for (int i = 1900; i <= year; i++) {
            yearList.add(i + "年");
        }
        YEARS = yearList.toArray(new String[yearList.size()]);
        MONTHS = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};

    }
    public MyEditingBirthdayDialog(Context context) {
        super(context);
    }

    public MyEditingBirthdayDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myediting_birthday);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        initView();
    }

    private void initView() {
        tvSave = findViewById(R.id.tv_birthday_save);
        tvBlank = findViewById(R.id.tv_birthday_blank);

        sspvYear = findViewById(R.id.sspv_year);
        sspvMonth = findViewById(R.id.sspv_month);
        sspvDay = findViewById(R.id.sspv_day);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        sspvYear.setData(Arrays.asList(YEARS));
        sspvMonth.setData(Arrays.asList(MONTHS));
        // month here is 0-based, so it is shifted to the 1-based month that changeMonthDays also
        // passes to TimeUtil.getMonthDaysArray.
        sspvDay.setData(TimeUtil.getMonthDaysArray(year, month + 1));

        // The index equals the year minus 1900, e.g. 1995 selects position 95.
        sspvYear.setSelectedPosition(sspvYear.getData().indexOf(year + "年"));
        sspvMonth.setSelectedPosition(month);
        //默认选中当天
        sspvDay.setSelectedPosition(day - 1);

        sspvYear.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                String m = sspvMonth.getSelectedItem() + "";
                m = m.replace("月","");
                int mi = Integer.parseInt(m);
                // Only February's length depends on the year, so no other month needs a rebuild
                // when the year changes.
                if (mi == 2) {
                    changeMonthDays();
                }
            }
        });

        sspvMonth.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                changeMonthDays();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String y = sspvYear.getSelectedItem() + "";
                y = y.replace("年","");
                String m = sspvMonth.getSelectedItem() + "";
                m = m.replace("月","");
                // Pads to two digits, so "3" becomes "03" while "12" is left as it is.
                if (m.length() == 1) {
                    m = "0"+m;
                }
                String d = sspvDay.getSelectedItem() + "";
                d = d.replace("日","");
                if (d.length() == 1) {
                    d = "0"+d;
                }
                // The listener must be registered before Save is tapped, because it is called here
                // with no null check.
                listener.changeBirthdaayListener(y, m, d);
            }
        });
    }

    public interface BirthdaayListener{
        void changeBirthdaayListener(String year,String month,String day);
    }

    BirthdaayListener listener;

    public void BirthdaayListener(BirthdaayListener listener) {
        this.listener = listener;
    }

    /**
     * This covers every close path, because Dialog sends outside touches and back presses through
     * dismiss.
     */
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    /**
     * 更改每月的天数
     */
    private void changeMonthDays() {
        // All three selections are read before the day data is replaced, so the old day survives
        // the rebuild.
        String y = sspvYear.getSelectedItem() + "";
        y = y.replace("年","");
        int yi = Integer.parseInt(y);
        String m = sspvMonth.getSelectedItem() + "";
        m = m.replace("月","");
        int mi = Integer.parseInt(m);
        String d = sspvDay.getSelectedItem() + "";
        d = d.replace("日","");
        int di = Integer.parseInt(d);

        List<String> days;
        days = new ArrayList<>(TimeUtil.getMonthDaysArray(yi, mi));
        sspvDay.setData(days);
        // Keeps the old day if the new month has it and otherwise moves to the last day. For
        // example, day 31 with April's 30 days picks position 29, the 30th. The position is the
        // day minus 1, matching how initView selects today.
        sspvDay.setSelectedPosition(di > days.size() ? days.size() - 1 : di - 1);
    }

}
