/*
 * Collects a free-text reason for an "other" live room report and submits it with the liveId and
 * classid chosen in the category sheet. onCreate looks up the views, then attaches
 * reportBodyWatcher, which keeps a character counter up to date and trims input beyond 300
 * characters. The send button rejects an empty body with a toast. Otherwise it closes the dialog,
 * calls violationLiveReport and shows a toast for success or failure.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

public class LiveroomReportotherDialog extends Dialog {

    private Context context;
    /**
     * Both come from the caller; classid is the category row that opened this dialog.
     */
    private int liveId,classid;
    private EditText et_body;
    private TextView tv_cancel, tv_send,tv_num;

    public LiveroomReportotherDialog(Context context, int liveId,int classid ,  int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.liveId = liveId;
        this.classid = classid;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_toreport_other);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0f);
        setCanceledOnTouchOutside(true);


        et_body = (EditText) findViewById(R.id.et_reportother_body);
        tv_cancel = (TextView) findViewById(R.id.tv_reportother_cancel);
        tv_send = (TextView) findViewById(R.id.tv_reportother_send);
        tv_num = (TextView) findViewById(R.id.tv_reportother_num);

        // The views must be looked up before this, because the watcher writes to tv_num and reads
        // et_body's selection.
        et_body.addTextChangedListener(reportBodyWatcher);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty body keeps the dialog open, so the user can still type a reason.
                if (et_body.getText().toString()==null||et_body.getText().toString().equals("")){
                    DialogUtil.showToastTop(context,"请填写举报原因");
                }else {
                    // The dialog is dismissed before the request, so the result toast appears
                    // after it has closed.
                    dismiss();
                    ResultMsg resultMsg = RequestConnectionUtil.violationLiveReport(liveId,classid,et_body.getText().toString());
                    if (resultMsg.success){
                        DialogUtil.showToastTop(context,"举报提交成功");
                    }else {
                        DialogUtil.showToastTop(context,"举报失败");
                    }
                }


            }
        });
    }

    /**
     * Created along with the dialog but only called once onCreate attaches it, by which time
     * et_body and tv_num are set.
     */
    TextWatcher reportBodyWatcher = new TextWatcher() {
        private CharSequence text;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_body.getSelectionStart();
            editEnd = et_body.getSelectionEnd();

            // The counter is written before trimming, for example 301/300 for one extra character;
            // the edits below fire the watcher again, which rewrites the counter with the trimmed
            // length.
            tv_num.setText(text.length()+"/300");

            if (text.length() > 300) {
                // Deletes from one place before the cursor up to the selection end. Typing a 301st
                // character at the end gives editStart 301, so the range 300 to 301 is removed and
                // 300 characters remain.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                // Setting the text again resets the cursor, so the cursor is put back one place
                // left of where it was.
                et_body.setText(s);
                et_body.setSelection(tempSelection);
                DialogUtil.showToastTop(context, "请输入300个字符以内");
            }

        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
