/*
 * Shows a one-to-one chat with the user in touid. When the view is built, the fragment loads that
 * user's stored rows from SQLite into msgBoxes, hands the list to a MsgAdapter and marks the
 * conversation read. Incoming ChatServiceUDP messages from touid are appended to msgBoxes, and
 * receiveMsg then refreshes and scrolls on the UI thread while updating the read state. A sent
 * message goes to the server first, and only after success is it added to msgBoxes and written to
 * the chat index. The adapter, the UDP listener, the layout listener and both scroll calls all
 * work on msgBoxes, so the adapter must be notified after every change to it.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.adapter.MsgAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMessagePrivateFragment extends Fragment {

    private ImageView ivBack, ivChatdetails;                  //返回键,聊天详情
    private TextView tvNickname;                        //标题昵称
    private EditText etInput;                           //输入框
    private Button btnSend;                              //发送按钮
    private RefreshLayout refLetter;                    //聊天记录刷新器
    private RecyclerView rlLetter;                      //聊天记录界面
    private MsgAdapter msgAdapter;                      //适配器
    private Context context;

    /**
     * Each row holds "sign" (0 for a message this user sent, 1 for one received), "type" (1 for
     * text) and "body". The empty list is replaced by the SQLite query result in onCreateView.
     */
    private List<HashMap> msgBoxes = new ArrayList<>();      //暂存聊天消息
    private String uface, nickname;                         //传递过来的参数
    /**
     * touid filters incoming UDP messages and keys every SQLite read and write in this fragment.
     */
    private int touid, vipLevel;                                         //传递过来的用户id

    public MyMessagePrivateFragment() {
    }

    /**
     * The item is also kept in the arguments, so a fragment the system recreates through the empty
     * constructor fills the same fields from it and takes its activity as context.
     */
    public MyMessagePrivateFragment(Context context, HashMap item) {
        //聊天页面打开需要的数据
        this.context = context;
        uface = DTH.getStr(item.get("uface"));
        nickname = DTH.getStr(item.get("nickname"));
        touid = DTH.getInt(item.get("uid"));
        vipLevel = DTH.getInt(item.get("vipLevel"));
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }

    /**
     * 实现UDP侦听，有消息就开始对话
     * 打好文字，就发给服务器
     */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // The arguments overwrite whatever the constructor set, so both creation paths end with
        // the same four values.
        if (getArguments() != null) {
            HashMap item = (HashMap) getArguments().getSerializable("item");
            uface = DTH.getStr(item.get("uface"));
            nickname = DTH.getStr(item.get("nickname"));
            touid = DTH.getInt(item.get("uid"));
            vipLevel = DTH.getInt(item.get("vipLevel"));
        }
        View view = inflater.inflate(R.layout.fragment_private_letter, container, false);

        //初始化控件
        tvNickname = view.findViewById(R.id.tv_letter_nickname);
        btnSend = view.findViewById(R.id.btn_letter_send);
        ivBack = view.findViewById(R.id.iv_letter_back);
        refLetter = view.findViewById(R.id.ref_letter);
        etInput = view.findViewById(R.id.et_letter_input);
        ivChatdetails = view.findViewById(R.id.iv_letter_chatdetails);

        tvNickname.setText(nickname);

        //消息内容查询
        msgBoxes = SqliteUtil.queryChatuid(context, touid);

        msgAdapter = new MsgAdapter(context, msgBoxes, uface, touid);//适配器要将头像传过去
        rlLetter = view.findViewById(R.id.rl_private_letter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rlLetter.setLayoutManager(layoutManager);
        rlLetter.setAdapter(msgAdapter);

        //把消息状态改成已读
        SqliteUtil.updateChatIndexState(context, touid, 1);
        //聊天界面UDP侦听
        chatUdpListener();

        rlLetter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list scrolls only when its bottom edge moves down, that is, when the view
                // grows taller. It then jumps to the last row so the newest message stays in view,
                // and a shrinking view keeps its position.
                if (bottom > oldBottom) {
                    rlLetter.scrollToPosition(msgBoxes.size() - 1);
                }
            }
        });

        // The fragment must be hosted by MyMessageActivity, or this cast throws.
        MyMessageActivity mMsgActivity = (MyMessageActivity) getActivity();
        //返回键点击事件
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same reset runs again in onDestroy, so both ways of leaving the chat make
                // this call.
                ChatServiceUDP.resetHeartbeatTimer(true);
                mMsgActivity.finish();
            }
        });

        //聊天详情点击事件
        ivChatdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen 2 is the one the report list's back button also returns to, and it
                // receives the same touid.
                mMsgActivity.setFragment(2, touid, null, null, 0);
            }
        });
        //发送按钮点击事件
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });

        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //聊天记录刷新和加载
        refLetter.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refLetter.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // No history is fetched; the header only closes after a 300 ms delay.
                refreshLayout.finishRefresh(300);
            }
        });
        refLetter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more ends at once and adds no rows.
                refreshLayout.finishLoadMore();
            }
        });

        return view;
    }

    /**
     * 聊天界面UDP侦听
     */
    public void chatUdpListener() {
        ChatServiceUDP.setPrivateMsgListener(new ChatServiceUDP.PrivateMsgListener() {
            @Override
            public void onMsgPrivate(ResponseMsg resp, int state) {
                String dataType = resp.getDotype();
                JSONObject data = JSON.parseObject(resp.getData());
                // Only "c_p_c2c_msg" does anything; the other listed types fall through to a
                // break.
                switch (dataType) {
                    case "c_p_c2c_msg":
                        //对方发送给自己的消息
                        String msg = data.getString("body");
                        int targetId = data.getIntValue("uid");
                        // Messages from any other uid are dropped. For touid, receiveMsg runs even
                        // when the body is empty, so the read state is still written.
                        if (targetId == touid) {
                            if (!"".equals(msg) && msg != null) {
                                HashMap hashMap = new HashMap();
                                hashMap.put("sign", 1);
                                hashMap.put("type", 1);//1.文字消息
                                hashMap.put("body", msg);
                                // The adapter is notified of the row on the UI thread, through
                                // the handler that receiveMsg posts to.
                                msgBoxes.add(hashMap);//将UDP的消息存入缓存中
                            }
                            //查询当前消息
                            receiveMsg();
                        }

                        break;
                    case "c_p_c2c_gift":
                        break;
                    case "c_p_gift_open":
                        break;
                    case "c_group_msg":
                        break;
                    case "c_p_c2m_root_kick":
                        break;

                }
            }
        });
    }

    /**
     * 发送消息给对方
     */
    public void sendMsg() {
        String body = etInput.getText().toString();
        // Empty input does nothing: nothing is sent and no row is added.
        if (!"".equals(body) && body != null) {
            // The send is a blocking call. On failure the server's message is shown in a toast and
            // the input text is kept, so the user can retry.
            ResultMsg result = RequestConnectionUtil.sendMsgToServer(touid, 1, body);
            if (!result.success) {
                DialogUtil.showToast(context, result.msg);
                return;
            }
            //私聊信息及时记录在表里，方便查询
            HashMap hashMap = new HashMap();
            hashMap.put("sign", 0);
            hashMap.put("type", 1);
            hashMap.put("body", body);
            // The row is added only after the server accepted it, with sign 0 marking it as this
            // user's own message.
            msgBoxes.add(hashMap);
            msgAdapter.notifyDataSetChanged();
            // The chat index for touid gets the latest body and is then marked read, so the
            // conversation list shows this message as seen.
            SqliteUtil.putChatIndex(context, touid, uface, nickname, 0, body, 0, vipLevel, 1);
            SqliteUtil.updateChatIndexState(context, touid, 1);
            // The scroll happens after the notify, so the new last row exists when the view
            // scrolls to it; the input is cleared only after that.
            rlLetter.scrollToPosition(msgBoxes.size() - 1);
            etInput.setText("");
        }
    }

    /**
     * 收到消息后滚动到底部，并把消息状态改成已读
     */
    public void receiveMsg() {

        // The adapter notification and scroll are posted through the handler because they have to
        // run on the UI thread, while the database update runs on this worker thread.
        new Thread() {
            @Override
            public void run() {
                // What 1 is the only code that handleMessage acts on.
                handler.sendEmptyMessage(1);
                SqliteUtil.updateChatIndexState(context, touid, 1);
            }
        }.start();
    }

    /**
     * The handler is bound to the looper of the thread that builds the fragment, and handleMessage
     * runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Show the new rows, then scroll to the last one; with an empty list this is -1.
                msgAdapter.notifyDataSetChanged();
                int i = msgBoxes.size() - 1;
                rlLetter.scrollToPosition(i);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This repeats the reset from the back button, for the case where the fragment is
        // destroyed without that button being pressed.
        ChatServiceUDP.resetHeartbeatTimer(true);
    }
}
