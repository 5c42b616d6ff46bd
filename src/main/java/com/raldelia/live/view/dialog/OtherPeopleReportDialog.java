/*
 * Shows a full-width sheet at the bottom of the screen listing report categories for another user.
 * The list comes from a violation-class request made during onCreate. Each row holds a category
 * title and classid. Tapping a row opens a confirm dialog, and confirming sends a report for this
 * uid and classid, then toasts the outcome. The sheet itself stays open after a report until
 * cancel, an outside tap or a dismiss call.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.List;
import java.util.Map;

/*************************************
 * 功能描述：其他用户页举报用户类型弹窗
 ***********************************/
public class OtherPeopleReportDialog extends Dialog {
    //上下文 用户ID
    private Context context;
    /**
     * Id of the user being reported, sent with every report request.
     */
    private int uid;

    public OtherPeopleReportDialog(Context context, int uid, int themeResId) {
        // The caller supplies the theme, for example R.style.gift_dialog_style from
        // OtherPeopleSetDialog.
        super(context, themeResId);
        this.context = context;
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otherpeople_report);
        // The layout, transparent background, bottom gravity and 0.2 dim are applied after
        // setContentView, so the window shows as a lightly dimmed bottom sheet.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0.2f);
        setCanceledOnTouchOutside(true);
        //声明对象
        TextView tvCancel = findViewById(R.id.tv_report_cancel);
        ListView lvToReport = findViewById(R.id.lv_toreport);
        //取消事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //请求数据
        ResultMsg resultMsg = RequestConnectionUtil.violationUserClass();
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        //获取数据 返回并处理
        List list = DTH.getList(resultMsg.getContent());
        // A null list returns silently and leaves the list empty with no message.
        if (list == null) {
            return;
        }
        // The anonymous adapter reads the captured list directly. getView ignores the recycled
        // view and inflates a new row each time.
        BaseAdapter adapter = new BaseAdapter() {
            //定义视图
            private LayoutInflater mInflater = LayoutInflater.from(context);
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return list == null ? 0 : list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View FieldView = mInflater.inflate(R.layout.item_report_otherpage_list, viewGroup, false);
                //声明对象
                TextView tvTitle = FieldView.findViewById(R.id.tv_reportlist_stitle);
                //获取数据
                Map map = DTH.getMap(list.get(i));
                String stitle = DTH.getStr(map.get("stitle").toString());
                // classid is read per row and captured by that row's click listener, so each row
                // reports its own category.
                int classid = DTH.getInt(map.get("classid"));
                //设置数据
                tvTitle.setText(stitle);
                //设置监听
                FieldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm buttons are hooked through DialogUtil.setClickBtnListener,
                        // registered right after the dialog is shown.
                        DialogUtil.showMsgConfirmCancelDialog(context, "确认举报该用户？", "取消", "确认");
                        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                            @Override
                            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                                //请求数据
                                ResultMsg msg = RequestConnectionUtil.violationUserReport(uid, classid, "", "");
                                if (msg.success) {
                                    DialogUtil.showToastTop(context, "举报提交成功");
                                } else {
                                    DialogUtil.showToastTop(context, msg.msg);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
                return FieldView;
            }
        };
        //加载数据
        lvToReport.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Frees the "dialog" command id after closing, which lets the guard in
        // OtherPeopleSetDialog open a dialog again.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
