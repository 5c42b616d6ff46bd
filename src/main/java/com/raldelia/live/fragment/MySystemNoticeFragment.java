/*
 * Builds the list of system notices. It asks the server for notices based on the largest id
 * already stored, saves any returned rows to SQLite, then reads the whole stored list and shows it
 * through an inline adapter. Tapping a row opens screen 2 of MySystemNoticeActivity for that row's
 * id, and back finishes the activity. The server call blocks inside onCreateView; if it fails, the
 * list shows only what was stored before. The scroll to the last row is posted to mHandler, so it
 * runs after onCreateView returns, when the adapter is already set.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.util.TimeUtil;

import java.util.List;
import java.util.Map;

/**
 * 点击系统消息进入
 * 系统消息列表
 */
public class MySystemNoticeFragment extends Fragment {


    private Context context;            //上下文
    private ListView lvSystemNotice;    //系统消息列表

    /**
     * A fragment the system recreates through the empty constructor takes its activity as context.
     */
    public MySystemNoticeFragment(Context context) {
        this.context = context;
    }

    public MySystemNoticeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_system_notice, container, false);
        ImageView ivBack = view.findViewById(R.id.iv_notice_back);
        lvSystemNotice = view.findViewById(R.id.lv_system_notice);
        //加载数据
        int systemMsgMaxId=SqliteUtil.querySystemMsgMaxId(context);
        ResultMsg resultMsg=RequestConnectionUtil.systemMsg(systemMsgMaxId);
        if(resultMsg.success){
            List response=DTH.getList(resultMsg.getContent());
            SqliteUtil.putSystemMsg(context,response);
        }

        // The list is read after the save, so any notices fetched just now are included.
        List systemMsgList = SqliteUtil.querySystemMsg(context);
        // The post runs only after this method finishes, and by then the adapter below has been
        // set on lvSystemNotice.
        mHandler.post(myListView);//消息显示滑到最底处

        MySystemNoticeActivity myNoticeActivity = (MySystemNoticeActivity) getActivity();
        BaseAdapter adapter = new BaseAdapter() {
            private LayoutInflater mInflater = LayoutInflater.from(context);

            @Override
            public int getCount() {
                return systemMsgList.size();
            }

            @Override
            public Object getItem(int position) {
                return systemMsgList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = mInflater.inflate(R.layout.item_systemmsg_list, parent, false);
                TextView tvStitle = view.findViewById(R.id.tv_systemmsg_stitle);
                TextView tvScrip = view.findViewById(R.id.tv_systemmsg_scrip);
                TextView tvStime = view.findViewById(R.id.tv_systemmsg_stime);
                // Each row's id is captured by its own click listener, and that id selects the
                // notice on screen 2.
                Map systemMsg = DTH.getMap(systemMsgList.get(position));
                int id = DTH.getInt(systemMsg.get("id"));
                String stitle = DTH.getStr(systemMsg.get("stitle"));
                String scrip = DTH.getStr(systemMsg.get("scrip"));
                String stime = DTH.getStr(systemMsg.get("stime"));
                int state = DTH.getInt(systemMsg.get("state"));
                tvStitle.setText(stitle);
                tvScrip.setText(scrip);
                // stime is shown as a time difference from TimeUtil, not as the stored value.
                tvStime.setText("" + TimeUtil.getTimeDiff(stime));
                // Rows with state 1 are drawn in the grey colour, and other states keep the
                // layout's colours.
                if (state == 1) {
                    tvStitle.setTextColor(context.getResources().getColor(R.color.colorEditingBlack60));
                    tvScrip.setTextColor(context.getResources().getColor(R.color.colorEditingBlack60));
                    tvStime.setTextColor(context.getResources().getColor(R.color.colorEditingBlack60));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myNoticeActivity.setFragment(2, id);
                    }
                });
                return view;
            }
        };
        this.lvSystemNotice.setAdapter(adapter);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myNoticeActivity.finish();
            }
        });
        return view;
    }


    /**
     * The handler is bound to the looper of the thread that builds the fragment and is used only
     * to post myListView.
     */
    Handler mHandler = new Handler() {};

    //系统消息到最底处
    private Runnable myListView = new Runnable() {
        @Override
        public void run() {
            // Selecting the last row brings the list to its end.
            lvSystemNotice.setSelection(lvSystemNotice.getCount() - 1);
        }
    };
}
