/*
 * Fetches the violation categories from the server when the view is built and lists each
 * category's stitle. Tapping a row sends touid, stitle and classid to the hosting
 * MyMessageActivity as screen 4, and the back button returns to screen 2 for the same touid.
 * onCreateView must call initView, initData and initClick in that order: the last two use the
 * views that initView finds, and the back click reads myMessageActivity, which initData sets.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;

import java.util.List;
import java.util.Map;

/**
 * 我的消息==》举报界面
 * 从后台拿数据设置列表
 */
public class MyMessageReportFragment extends Fragment {

    private ImageView ivBack;//返回键
    private ListView lvReport;//举报种类列表

    /**
     * This field is set in initData and used by the row clicks and by the back button.
     */
    private MyMessageActivity myMessageActivity;

    private int touid;//被举报用户的ID
    private Context context;
    private View rootview;

    public MyMessageReportFragment() {
    }

    /**
     * touid is kept, also in the arguments, so every screen switch below stays on the same
     * reported user, even after the system recreates the fragment.
     */
    public MyMessageReportFragment(Context context, int touid) {
        this.context = context;
        this.touid = touid;
        Bundle args = new Bundle();
        args.putInt("touid", touid);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // The argument overrides the constructor's value, so a recreated fragment still targets
        // the same user.
        if (getArguments() != null) touid = getArguments().getInt("touid");
        this.rootview = inflater.inflate(R.layout.fragment_msg_report, container, false);
        initView();
        initData();
        initClick();
        return this.rootview;
    }

    public void initView() {
        this.ivBack = this.rootview.findViewById(R.id.iv_report_back);
        this.lvReport = this.rootview.findViewById(R.id.lv_report);
    }

    public void initData() {
        myMessageActivity = (MyMessageActivity) getActivity();
        // The request blocks until the server answers. On failure no adapter is set and the list
        // stays empty.
        ResultMsg resultMsg = RequestConnectionUtil.violationUserClass();

        if (resultMsg.success) {
            List violationUserList = DTH.getList(resultMsg.getContent());

            BaseAdapter adapter = new BaseAdapter() {
                private LayoutInflater mInflater = LayoutInflater.from(context);

                @Override
                public int getCount() {
                    // A missing list counts as zero rows rather than failing.
                    if (violationUserList == null) {
                        return 0;
                    }
                    return violationUserList.size();
                }

                @Override
                public Object getItem(int position) {
                    if (violationUserList == null) {
                        return 0;
                    }
                    return violationUserList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = mInflater.inflate(R.layout.item_report_list, parent, false);
                    TextView tv_reportlist_scrip = (TextView) view.findViewById(R.id.tv_reportlist_stitle);
                    // Each row reads its own stitle and classid, and these values are captured by
                    // that row's click listener.
                    Map violationUser = DTH.getMap(violationUserList.get(position));
                    String stitle = DTH.getStr(violationUser.get("stitle"));
                    int classid = DTH.getInt(violationUser.get("classid"));
                    tv_reportlist_scrip.setText(stitle);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Screen 4 gets the category title and id it shows and submits with
                            // the report.
                            myMessageActivity.setFragment(4, touid, null, stitle, classid);
                        }
                    });
                    return view;
                }
            };
            lvReport.setAdapter(adapter);
        }


    }

    public void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always goes to screen 2, the same screen the chat's details button opens.
                myMessageActivity.setFragment(2, touid, null, null, 0);
            }
        });

    }
}
