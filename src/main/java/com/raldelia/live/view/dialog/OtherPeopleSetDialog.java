/*
 * Shows a bottom sheet of actions for another user's page: report, block or unblock, and cancel.
 * The isblack flag sets the block label and colour when the sheet opens. Each tap on that label
 * toggles the block through a blackUser request, and the flag and label change only when the
 * request succeeds. The report action hands off to OtherPeopleReportDialog and closes this sheet.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

/*************************************
 * 功能描述：其他用户页 举报拉黑 类型弹窗
 ***********************************/
public class OtherPeopleSetDialog extends Dialog {
    //上下文 用户ID 是否黑名单用户
    private Context context;
    private int uid;
    /**
     * A boxed Boolean that the click handler flips after a successful request, so later taps send
     * the opposite call.
     */
    private Boolean isblack;

    public OtherPeopleSetDialog(Context context, int uid, boolean isblack, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.uid = uid;
        this.isblack = isblack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otherpeople_set);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);
        //声明对象
        TextView tvReport = findViewById(R.id.tv_otherset_report);
        TextView tvShielding = findViewById(R.id.tv_otherset_shielding);
        TextView tvCancel = findViewById(R.id.tv_otherset_cancel);
        //如果是黑名单用户 需要变色
        if (isblack) {
            tvShielding.setText("已拉黑");
            tvShielding.setTextColor(context.getResources().getColor(R.color.colorBlack77));
        }
        //取消事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //进入举报类型弹窗
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击过快 重复点击判断
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    // The report sheet gets the same uid and the gift_dialog_style theme.
                    new OtherPeopleReportDialog(context, uid, R.style.gift_dialog_style).show();
                    dismiss();
                }
            }
        });
        //拉黑或取消拉黑
        tvShielding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前是黑名单用户 点击执行取消拉黑事件
                if (isblack) {
                    // While isblack is true, a tap calls blackUser with 0; otherwise it calls
                    // blackUser with 1. On failure the server message is toasted and isblack, the
                    // text and the colour stay unchanged.
                    ResultMsg delBlackMsg = RequestConnectionUtil.blackUser(uid, 0);
                    if (delBlackMsg.success) {
                        isblack = false;
                        tvShielding.setText("拉黑");
                        tvShielding.setTextColor(context.getResources().getColor(R.color.black));
                        DialogUtil.showToastTop(context, "解除拉黑成功");
                    } else {
                        DialogUtil.showToastTop(context, delBlackMsg.msg);
                    }
                } else {
                    //点击执行拉黑事件
                    ResultMsg getBlackMsg = RequestConnectionUtil.blackUser(uid, 1);
                    if (getBlackMsg.success) {
                        // On success the flag, the "已拉黑" label and the grey colour change
                        // together, so the next tap goes to the branch above.
                        isblack = true;
                        tvShielding.setText("已拉黑");
                        tvShielding.setTextColor(context.getResources().getColor(R.color.colorBlack77));
                        DialogUtil.showToastTop(context, "拉黑成功");
                    } else {
                        DialogUtil.showToastTop(context, getBlackMsg.msg);
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing always frees the "dialog" id, whether the sheet was dismissed here, by cancel,
        // or by an outside tap.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
