/*
 * Shows a bottom-anchored list of user report categories and files a report against the user given
 * by uid. onCreate fetches the categories through RequestConnectionUtil.violationUserClass. On
 * failure it shows the server message as a toast and stops; on a null list it stops without a
 * message, and in both cases the list stays unbound. Each row, built by an inline BaseAdapter,
 * opens a confirm prompt that calls violationUserReport with that row's classid and two empty
 * strings, then shows a toast with the outcome.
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
import android.widget.ImageView;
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

public class LiveroomUserinfoReportDialog extends Dialog {

    private Context context;
    /**
     * Id of the reported user, captured by every row's confirm handler.
     */
    private int uid;

    public LiveroomUserinfoReportDialog(Context context,int uid, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.uid = uid;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_userinfo_report);
        // Same bottom-sheet window setup as LiveroomReportDialog: full width, content height,
        // transparent and not dimmed.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0f);
        setCanceledOnTouchOutside(true);
        TextView tv_cancel = findViewById(R.id.tv_userinforeport_cancel);
        ListView lv_toreport = findViewById(R.id.lv_toreport);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        ResultMsg resultMsg = RequestConnectionUtil.violationUserClass();
        // The early return keeps the cancel button working while the list stays empty; the server
        // message is shown unchanged.
        if (!resultMsg.success){
            DialogUtil.showToastTop(context,resultMsg.msg);
            return;
        }
        List<Object> violationUserList = DTH.getList(resultMsg.getContent());

        // Past this check the list is non-null, and because it is assigned only once the adapter
        // can capture it directly.
        if (violationUserList==null){

            return;
        }
        BaseAdapter baseAdapter = new BaseAdapter() {
            private LayoutInflater mInflater = LayoutInflater.from(context);


            @Override
            public int getCount() {
                if (violationUserList == null){
                    return 0;
                }else {
                    return violationUserList.size();
                }
            }

            @Override
            public Object getItem(int position) {
                if (violationUserList == null){
                    return 0;
                }else {
                    return violationUserList.get(position);
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row and ignores convertView, so every row gets a
                // listener tied to its own classid.
                View view = mInflater.inflate(R.layout.item_report_list,parent,false);

                TextView tv_stitle = view.findViewById(R.id.tv_reportlist_stitle);
                ImageView iv_qj = view.findViewById(R.id.iv_qj);

                // Restyles item_report_list to 18 sp black centered text with iv_qj hidden, so the
                // shared row layout looks different in this dialog.
                tv_stitle.setTextSize(18);
                tv_stitle.setTextColor(context.getResources().getColor(R.color.black));
                tv_stitle.setGravity(Gravity.CENTER);
                iv_qj.setVisibility(View.GONE);

                // Each entry is read as a map with a "stitle" display title and a "classid"
                // category id.
                Map<Object, Object> sItemInfo = DTH.getMap(violationUserList.get(position));



                String stitle = DTH.getStr(sItemInfo.get("stitle"));
                int classid = DTH.getInt(sItemInfo.get("classid"));

                tv_stitle.setText(stitle);


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row here goes through this confirmation whatever its title; unlike
                        // the live room sheet, there is no free-text branch.
                        DialogUtil.showMsgConfirmCancelDialog(context,"确认举报该用户？","取消","确认");
                        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                            @Override
                            public void onCancelClick(MsgConfirmCancelDialog mDialog) {
                                mDialog.dismiss();
                            }

                            @Override
                            public void onConfirmClick(MsgConfirmCancelDialog mDialog) {
                                // Both trailing arguments are passed empty. On failure the
                                // server's msg is shown as a toast instead of a fixed text.
                                ResultMsg resultMsg1 = RequestConnectionUtil.violationUserReport(uid,classid,"","");
                                if (resultMsg1.success){
                                    DialogUtil.showToastTop(context,"举报提交成功");
                                }else {
                                    DialogUtil.showToastTop(context,resultMsg1.msg);
                                }

                                // The confirm dialog closes after the request returns, whether or
                                // not the request succeeded.
                                mDialog.dismiss();
                            }
                        });
                    }
                });




                return view;
            }
        };
        lv_toreport.setAdapter(baseAdapter);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
