/*
 * Bottom-sheet picker for a year and a month. Two wheels are filled from static label arrays and
 * start on the current month. Confirm parses the labels back to numbers, builds a Date in that
 * month, hands it to the listener registered through BillMonthListener(...) and closes. Every
 * close path ends in dismiss, which also clears the "dialog" id in NoDoubleClickUtils.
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
import com.raldelia.live.view.StringScrollPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择月份
 */

public class MyBillMonthDialog extends Dialog {

    private Context context;

    private TextView tvCancel,tvConfirm;
    private StringScrollPickerView sspvYear,sspvMonth;

    /**
     * Filled once when the class loads. YEARS holds "1900年" up to TimeUtil.getYear() inclusive, so
     * an entry's index is its year minus 1900.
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
    public MyBillMonthDialog(Context context) {
        super(context);
    }

    public MyBillMonthDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mybill_month);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        initView();
        initClick();
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_billmonth_cancel);
        tvConfirm = findViewById(R.id.tv_billmonth_confirm);

        sspvYear = findViewById(R.id.sspv_year);
        sspvMonth = findViewById(R.id.sspv_month);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        sspvYear.setData(Arrays.asList(YEARS));
        sspvMonth.setData(Arrays.asList(MONTHS));

        // The position comes from the label's index, e.g. 2023 gives "2023年" at index 123.
        sspvYear.setSelectedPosition(sspvYear.getData().indexOf(year + "年"));
        // Calendar.MONTH is 0-based, which matches the MONTHS indexes directly: March gives 2,
        // which is "3月".
        sspvMonth.setSelectedPosition(month);

    }

    private void initClick() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String y = sspvYear.getSelectedItem() + "";
                // Each label carries a 年 or 月 suffix, and stripping it leaves only digits for
                // parseInt, e.g. "2023年" becomes 2023.
                y = y.replace("年","");
                int yi = Integer.parseInt(y);
                String m = sspvMonth.getSelectedItem() + "";
                m = m.replace("月","");
                int mi = Integer.parseInt(m);

                // The Date keeps today's day and time of day, and only the year and month are
                // changed. Date.setYear takes years since 1900 and setMonth takes a 0-based month,
                // so 2023/7 becomes setYear(123), setMonth(6). If today is the 31st and the chosen
                // month is shorter, the day is set to the last day of the chosen month.
                Date date = new Date();
                int day = date.getDate();
                // Setting day 1 first keeps setYear and setMonth from rolling into another month.
                // For example, starting from 31 January, setMonth to February would otherwise land
                // in March.
                date.setDate(1);
                date.setYear(yi - 1900);
                date.setMonth(mi - 1);
                date.setDate(day);
                if (date.getDate() != day) {
                    // Here setDate(day) overflowed, e.g. 31 in April became 1 May. Day 0 steps
                    // back to the last day of the previous month, which gives 30 April.
                    date.setDate(0);
                }
                listener.changeBillMonthListener(date);
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface BillMonthListener{
        void changeBillMonthListener(Date date);
    }

    /**
     * Confirm reads this with no null check, so it has to be registered before the dialog is used.
     */
    BillMonthListener listener;

    public void BillMonthListener(BillMonthListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // This runs for Cancel and Confirm, and also for outside touches and the back key, because
        // Dialog routes a cancel through dismiss.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
