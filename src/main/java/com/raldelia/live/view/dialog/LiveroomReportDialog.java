/*
 * Shows a bottom-anchored sheet of live room report categories and submits the chosen one.
 * onCreate fetches the categories with RequestConnectionUtil.violationLiveClass, reads the result
 * at once, and binds it through an inline BaseAdapter whose rows each hold a stitle and a classid.
 * Tapping the "其他" row passes liveId and that classid to LiveroomReportotherDialog so the user can
 * type a reason. Any other row asks for confirmation, then calls violationLiveReport with an empty
 * reason.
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

public class LiveroomReportDialog extends Dialog {

    private Context context;
    /**
     * Live room id sent with every report made here, including the one handed on to
     * LiveroomReportotherDialog.
     */
    private int liveId;

    public LiveroomReportDialog(Context context,int liveId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.liveId = liveId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_toreport);
        // Full width and content height, pinned to the bottom with a transparent background and no
        // dimming, so the sheet sits over the live view without darkening it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0f);
        setCanceledOnTouchOutside(true);
        TextView tv_cancel = findViewById(R.id.tv_toreport_cancel);
        ListView lv_toreport = findViewById(R.id.lv_toreport);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The result is read on the next line, so the category request has to complete inside
        // onCreate; on failure no adapter is set and the list stays empty without a message.
        ResultMsg resultMsg = RequestConnectionUtil.violationLiveClass();
        List<Object> violationLiveList = null;
        if (resultMsg.success){
            violationLiveList  = DTH.getList(resultMsg.getContent());

            // violationLiveList is reassigned above, so it is not effectively final; this copy
            // lets the anonymous adapter capture it.
            List finalViolationLiveList = violationLiveList;
            BaseAdapter baseAdapter = new BaseAdapter() {
                private LayoutInflater mInflater = LayoutInflater.from(context);


                @Override
                public int getCount() {
                    if (finalViolationLiveList == null){
                        return 0;
                    }else {
                        return finalViolationLiveList.size();
                    }
                }

                @Override
                public Object getItem(int position) {
                    if (finalViolationLiveList == null){
                        return 0;
                    }else {
                        return finalViolationLiveList.get(position);
                    }
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh row is inflated on every call and convertView is ignored, so each
                    // row gets its own click listener bound to its own classid.
                    View view = mInflater.inflate(R.layout.item_liveroom_report_list,parent,false);

                    TextView tv_stitle = view.findViewById(R.id.tv_liveroom_report_stitle);


                    Map<Object, Object> sItemInfo = DTH.getMap(finalViolationLiveList.get(position));



                    String stitle = DTH.getStr(sItemInfo.get("stitle"));
                    int classid = DTH.getInt(sItemInfo.get("classid"));

                    tv_stitle.setText(stitle);


                    // The branch is chosen by display title, not by classid: a row whose stitle
                    // equals "其他" goes to the free-text dialog, and every other title goes to the
                    // confirm prompt.
                    if (stitle.equals("其他")){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This sheet closes first, then the follow-up dialog is built with
                                // the same context and liveId plus this row's classid.
                                dismiss();
                                LiveroomReportotherDialog liveroomReportotherDialog = new LiveroomReportotherDialog(context, liveId,classid,R.style.gift_dialog_style);
                                liveroomReportotherDialog.show();
                            }
                        });
                    }else {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog is shown first and its button listener is
                                // registered right after; both handlers close it.
                                DialogUtil.showMsgConfirmCancelDialog(context,"确认举报该主播间","取消","确认");
                                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                                    @Override
                                    public void onCancelClick(MsgConfirmCancelDialog mDialog) {
                                        mDialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirmClick(MsgConfirmCancelDialog mDialog) {
                                        // Reports with an empty reason string. The success toast
                                        // appears only when the call succeeds, and a failed call
                                        // shows no message.
                                        ResultMsg resultMsg1 = RequestConnectionUtil.violationLiveReport(liveId,classid,"");
                                        if (resultMsg1.success){
                                            DialogUtil.showToastTop(context,"举报提交成功");
                                        }

                                        mDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }




                    return view;
                }
            };
            lv_toreport.setAdapter(baseAdapter);


        }

    }

    @Override
    public void dismiss() {
        // Closes the window, then clears the "dialog" entry in NoDoubleClickUtils. Dialog.cancel
        // ends in dismiss, so closing by touching outside also reaches this code.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
