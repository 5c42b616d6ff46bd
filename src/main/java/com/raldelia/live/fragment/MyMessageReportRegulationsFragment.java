/*
 * Builds the report-reason screen for one user and one violation category. It shows stitle as the
 * reason, collects a free-text remark and an optional gallery picture, then submits touid,
 * classid, the remark and the picture path to the server. The picture is chosen through the host
 * MyMessageActivity: the fragment starts the picker on the activity with request code 1015 and
 * gives the activity touid and the ImageView. On submit, the path is read back from the activity.
 * Back returns to screen 3, and a successful submit returns there too.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.PermissionUtil;

/**
 * 发起私聊==》举报界面
 */
public class MyMessageReportRegulationsFragment extends Fragment {

    /**
     * stitle may be null, and the label then shows only the prefix.
     */
    private String stitle;

    /**
     * Kept in the arguments with stitle, so a fragment recreated through the empty constructor
     * reads them back.
     */
    private int touid, classid = 0;//被举报用户的ID
    private Context context;

    public MyMessageReportRegulationsFragment() {
    }

    /**
     * classid is the category sent with the report, and stitle is shown as its reason label.
     */
    public MyMessageReportRegulationsFragment(Context context, int classid, String stitle, int touid) {
        this.context = context;
        this.stitle = stitle;
        this.classid = classid;
        this.touid = touid;
        Bundle args = new Bundle();
        args.putInt("classid", classid);
        args.putString("stitle", stitle);
        args.putInt("touid", touid);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // Argument values replace the constructor's values, so both creation paths show the same
        // category and user.
        if (getArguments() != null) {
            classid = getArguments().getInt("classid");
            stitle = getArguments().getString("stitle");
            touid = getArguments().getInt("touid");
        }
        View view = inflater.inflate(R.layout.fragment_msg_report_reason, container, false);

        ImageView ivReasonBack = view.findViewById(R.id.iv_my_message_return);
        TextView tvSubmit = view.findViewById(R.id.tv_privateletter_report_submit);
        ImageView addpicture = view.findViewById(R.id.iv_privateletter_report_addpicture);
        TextView tvReport = view.findViewById(R.id.tv_pl_report);
        EditText etReport = view.findViewById(R.id.et_pl_report);


        if (stitle != null) {
            tvReport.setText("举报理由:" + stitle);
        } else {
            tvReport.setText("举报理由:");
        }
        MyMessageActivity myMessageActivity = (MyMessageActivity) getActivity();
        ivReasonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myMessageActivity.setFragment(3, touid, null, null, 0);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String remark = etReport.getText().toString();
                // The picture path is held by the activity, which sets it after the album result
                // arrives; without a picked image for this report it is empty.
                String pic = MyMessageActivity.getReportPath();
                // The submit blocks on the server call. An empty remark or an empty picture path
                // is sent as it is.
                ResultMsg resultMsg = RequestConnectionUtil.violationUserReport(touid, classid, remark, pic);
                if (resultMsg.success) {
                    DialogUtil.showToastTop(context, "举报提交成功");
                    // Success returns to screen 3 with this classid, while the back button passes
                    // 0.
                    myMessageActivity.setFragment(3, touid, null, null, classid);
                } else {
                    // On failure the screen stays open with the typed remark, so the user can
                    // submit again.
                    DialogUtil.showToastTop(context, resultMsg.msg);
                }

            }
        });
        addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the write permission only a toast appears and no picker opens.
                if (PermissionUtil.writePermission(myMessageActivity)) {
                    Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                    getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                    // The picker is started from the activity, so result code 1015 reaches the
                    // activity's onActivityResult and not this fragment.
                    myMessageActivity.startActivityForResult(getAlbum, 1015);
                    // The activity gets touid and the ImageView right after the picker starts. The
                    // result comes back asynchronously, so both are set before it arrives.
                    myMessageActivity.setReportTouid(touid);
                    myMessageActivity.setReportImage(addpicture);
                } else {
                    DialogUtil.showToastTop(context, "缺少必要的权限");
                }

            }
        });

        return view;
    }
}
