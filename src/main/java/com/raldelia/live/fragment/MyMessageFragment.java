/*
 * Message tab: lists chat index rows read from local SQLite and re-reads them every 2 seconds
 * through a self-rescheduling Handler runnable. The list object is shared with the adapter and
 * refilled in place, so notifyDataSetChanged shows new rows without swapping adapters. Swiping a
 * row deletes it from SQLite and from the list. Tapping a row opens MyMessageActivity with the
 * row's map. Header views open the system notice, interactive notice and address-book activities.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.raldelia.live.R;
import com.raldelia.live.activity.MyInteractiveNoticeActivity;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.activity.MyMessageMaillistActivity;
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.adapter.MyMessagePrivatelistAdapter;
import com.raldelia.live.adapter.SwipeRecyclerView;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SqliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMessageFragment extends BaseLazyFragment {

    /**
     * Set only by the one-argument constructor; the SQLite queries, adapter creation and every
     * Intent below depend on it.
     */
    private Context context;
    private SwipeRecyclerView rList;
    /**
     * The one list instance the adapter reads. Both initData and refreshMsg clear and refill it
     * rather than replacing it.
     */
    private List<HashMap> chatiIndexList = new ArrayList<>();
    private MyMessagePrivatelistAdapter myMessagePrivatelistAdapter;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, and the posted
     * runnable runs on that thread.
     */
    private Handler refreshMsgHandler = new Handler();
    // 系统通知  互动消息，通讯录
    private LinearLayout layoutNotice, layoutInteractive;
    private ImageView ivAddressBook;

    /**
     * Each run refreshes and then posts itself again 2000 ms later, so one post from initView
     * starts a repeating 2-second poll.
     */
    Runnable refreshMsgRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMsg();
            refreshMsgHandler.postDelayed(this, 2000);
        }
    };

    public MyMessageFragment() {
    }

    public MyMessageFragment(Context context) {
        super();
        this.context = context;
    }

    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        return inflater.inflate(R.layout.fragment_pmsg_message, container, false);
    }

    @Override
    void initView() {
        layoutNotice = view.findViewById(R.id.layout_mymsg_notice);
        layoutInteractive = view.findViewById(R.id.layout_mymsg_interactive);
        ivAddressBook = view.findViewById(R.id.iv_mymsg_addressbook);

        rList = view.findViewById(R.id.rl_mymsg_list);

        // Fills the list before the first timed refresh, so rows appear immediately instead of
        // after 2 seconds.
        initData();


        refreshMsgHandler.removeCallbacks(refreshMsgRunnable);
        refreshMsgHandler.postDelayed(refreshMsgRunnable, 2000);

        // 进入系统通知
        layoutNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("noticeIntent")) {
                    Intent intent = new Intent(context, MySystemNoticeActivity.class);
                    startActivity(intent);
                }

            }
        });

        // 进入互动消息
        layoutInteractive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止连续点击
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("interactiveNoticeIntent")) {
                    Intent intent = new Intent(context, MyInteractiveNoticeActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 进入通讯录
        ivAddressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No double-click guard here, unlike the two notice entries.
                Intent intent = new Intent(context, MyMessageMaillistActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * 填充数据
     */
    public void initData() {
        this.chatiIndexList.clear();

        List chatiIndex = DTH.getList(SqliteUtil.queryChatIndex(context));
        // If the query yields null, the method returns before setting a layout manager or adapter.
        // refreshMsg later creates the adapter.
        if (chatiIndex == null) {
            return;
        }
        this.chatiIndexList.addAll(chatiIndex);

        rList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created once and then reused, so later calls only rebind the same
        // instance to the RecyclerView.
        if (myMessagePrivatelistAdapter == null) {
            this.myMessagePrivatelistAdapter = new MyMessagePrivatelistAdapter(this.chatiIndexList, context);
        }
        rList.setAdapter(this.myMessagePrivatelistAdapter);

        // Uses the row's "uid" to delete the SQLite index first, then drops the in-memory row and
        // redraws. The id argument is not used.
        rList.setRightClickListener(new SwipeRecyclerView.OnRightClickListener() {
            @Override
            public void onRightClick(int position, String id) {
                int uid = DTH.getInt(chatiIndexList.get(position).get("uid"));
                SqliteUtil.deleteChatIndex(context, uid);
                chatiIndexList.remove(position);
                myMessagePrivatelistAdapter.notifyDataSetChanged();
            }
        });

        rList.setDetailsListener(new SwipeRecyclerView.DetailsListener() {
            @Override
            public void DetailsListener(int position) {
                // The row HashMap travels as a Serializable extra under "chatMap".
                HashMap map = chatiIndexList.get(position);
                Intent intent = new Intent(context, MyMessageActivity.class);
                intent.putExtra("chatMap", map);
                startActivity(intent);
            }
        });

        // 添加分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        // The divider is drawn with the colorLineView colour resource.
        itemDecoration.setDrawable(getResources().getDrawable(R.color.colorLineView));
        rList.addItemDecoration(itemDecoration);
    }

    /**
     * Re-reads every chat index row on each 2-second tick and redraws the whole list. If initData
     * returned early, this is where the adapter is first created and attached.
     */
    public void refreshMsg() {
        this.chatiIndexList.clear();
        this.chatiIndexList.addAll(SqliteUtil.queryChatIndex(context));
        if (myMessagePrivatelistAdapter == null) {
            myMessagePrivatelistAdapter = new MyMessagePrivatelistAdapter(chatiIndexList, context);
            rList.setAdapter(myMessagePrivatelistAdapter);
        }
        myMessagePrivatelistAdapter.notifyDataSetChanged();
    }

    @Override
    void loadData() {

    }

    @Override
    public void onDestroyView() {
        refreshMsgHandler.removeCallbacks(refreshMsgRunnable);
        super.onDestroyView();
    }

}
