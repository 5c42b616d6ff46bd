/*
 * Shows a bottom-sheet private chat with one user inside a live room. It loads the history for
 * touid from SQLite, sends typed text to the server and echoes it into the list, and appends
 * incoming UDP packets from the same uid. msgBoxes is the one list the adapter is built on, and
 * both sendMsg and the UDP callback append to it. Each append is therefore followed by an adapter
 * refresh and a scroll to the last index. Sent messages are also written to the local chat index,
 * while incoming ones are only shown.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.R;
import com.raldelia.live.adapter.MsgAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SqliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveroomprivateletterDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private RecyclerView rlLetter;
    private TextView tvNickname;
    private Button btnSend;
    private ImageView ivBack, ivChatdetails;
    private EditText etInput;
    private MsgAdapter msgAdapter;

    /**
     * Each entry is a map with "sign", "type" and "body". Entries built here use sign 0 for text
     * sent from this dialog and sign 1 for text received, always with type 1. onCreate replaces
     * this list with the stored history.
     */
    private List<HashMap> msgBoxes = new ArrayList<>();
    private int touid;
    private int vipLevel;
    private String nickname, uface;

    /**
     * Only the map-taking constructor fills context, touid, nickname, uface and vipLevel, which
     * onCreate reads.
     */
    public LiveroomprivateletterDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Reads the peer's "uface", "nickname", "uid" and "vipLevel" from the index map through
     * DTH.getStr and DTH.getInt. uid becomes touid, the key that selects the history, filters
     * incoming packets and addresses outgoing sends.
     */
    public LiveroomprivateletterDialog(@NonNull Context context, HashMap privatemsgIndex, int themeResId) {
        super(context, themeResId);
        this.context = context;
        uface = DTH.getStr(privatemsgIndex.get("uface"));
        nickname = DTH.getStr(privatemsgIndex.get("nickname"));
        touid = DTH.getInt(privatemsgIndex.get("uid"));
        vipLevel = DTH.getInt(privatemsgIndex.get("vipLevel"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_private_letter);
        // Docks the window to the bottom at full width with no dim, and removes the decor padding
        // so the layout reaches the screen edges.
        getWindow().setGravity(Gravity.BOTTOM);
        //宽
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 除去遮罩背景色
        getWindow().setDimAmount(0f);
        //点击空白处弹窗消失
        setCanceledOnTouchOutside(true);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        etInput = findViewById(R.id.et_letter_input);
        tvNickname = findViewById(R.id.tv_letter_nickname);
        btnSend = findViewById(R.id.btn_letter_send);
        ivBack = findViewById(R.id.iv_letter_back);
        ivChatdetails = findViewById(R.id.iv_letter_chatdetails);

        LinearLayout laySifen = findViewById(R.id.lay_privateletter);
        laySifen.setBackground(context.getDrawable(R.drawable.btn_circlecorner_10top_bg_shallowwhite_nostroke));

        // The adapter is handed this list, and later appends to msgBoxes are followed by
        // notifyDataSetChanged.
        msgBoxes = SqliteUtil.queryChatuid(context, touid);
        tvNickname.setText(nickname);
        msgAdapter = new MsgAdapter(context, msgBoxes, uface, touid);
        rlLetter = findViewById(R.id.rl_private_letter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rlLetter.setLayoutManager(layoutManager);
        rlLetter.setAdapter(msgAdapter);

        // Opens the chat on the newest message.
        rlLetter.scrollToPosition(msgBoxes.size() - 1);

        //注册一个布局变化的监听器
        rlLetter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Only a growing bottom edge triggers the jump, for example bottom going from 900
                // to 1400 when the soft keyboard closes. Shrinking or unchanged layouts keep the
                // user's scroll position.
                if (bottom > oldBottom) {
                    rlLetter.scrollToPosition(msgBoxes.size() - 1);//滚动到最底部


                }
            }
        });

        btnSend.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The chat-details icon just closes the dialog, the same as the back icon.
        ivChatdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        // Registered last, after the adapter and RecyclerView exist, because the callback appends
        // to msgBoxes and then refreshes them.
        chatUdpListener();

    }

    public void chatUdpListener() {
        //UDP监听器
        ChatServiceUDP.setPrivateMsgListener(new ChatServiceUDP.PrivateMsgListener() {
            @Override
            public void onMsgPrivate(ResponseMsg resp, int sender) {

                String doType = resp.getDotype();
                // The data string is parsed for every packet before the type is checked. Only
                // "c_p_c2c_msg" is acted on, and any other dotype falls through the switch with no
                // effect.
                JSONObject jsonObject  = JSON.parseObject(resp.getData());
                switch (doType) {
                    case "c_p_c2c_msg":
                        //接收单聊信息(接收通过Token确认的私聊——谁给我聊天)
                        String body = jsonObject.getString("body");
                        // getIntValue yields 0 when "uid" is missing, so such packets match only
                        // if touid is also 0.
                        int uid = jsonObject.getIntValue("uid");
                        if (uid == touid) {//保证聊天人是当前选择人
                            if (!("".equals(body)) && body != null) {//防空
                                HashMap csb = new HashMap();
                                csb.put("sign", 1);
                                csb.put("type", 1);
                                csb.put("body", body);
                                msgBoxes.add(csb);
                            }
                            // Runs for every packet from touid, even when the body was empty and
                            // nothing was appended.
                            receiveMsg();
                        }
                        break;
                }
            }
        });
    }

    public void sendMsg() {

        // The text is not trimmed, so input made only of spaces is still sent; only the empty
        // string is skipped.
        String inputStr = etInput.getText().toString();
        if (!("".equals(inputStr)) && inputStr != null) {//防空
            // Success is read straight from the returned ResultMsg. Nothing is added to the list
            // unless the server reports success.
            ResultMsg resultMsg = RequestConnectionUtil.sendMsgToServer(touid, 1, inputStr);
            if (resultMsg.success) {
                HashMap csb = new HashMap();
                csb.put("sign", 0);
                csb.put("type", 1);
                csb.put("body", inputStr);
                msgBoxes.add(csb);
                msgAdapter.notifyDataSetChanged();

                // Records the sent text in the local chat index for touid with the peer's uface,
                // nickname and vipLevel. The other numeric arguments are fixed at 0, 0 and 1 for
                // every send.
                SqliteUtil.putChatIndex(context, touid, uface, nickname, 0, inputStr, 0, vipLevel,1);
                rlLetter.scrollToPosition(msgBoxes.size() - 1);
                // The input is cleared only on success. On failure a toast shows resultMsg.msg and
                // the typed text stays for a retry.
                etInput.setText("");
            } else {
                DialogUtil.showToast(context, resultMsg.msg);
                return;
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the send button and the back icon are routed here; the chat-details icon has its
        // own listener.
        switch (view.getId()) {

            //发送
            case R.id.btn_letter_send:
                sendMsg();
                break;

            //回退
            case R.id.iv_letter_back:
                dismiss();
                break;

        }
    }

    /**
     * Adapter notifications and scroll requests are posted through this Handler so the
     * RecyclerView is touched on the thread that created it. msg.what 1 is the only value acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                msgAdapter.notifyDataSetChanged();
                rlLetter.scrollToPosition(msgBoxes.size() - 1);//滚动到最底部
            }
        }
    };

    /**
     * Starts a thread only to post what=1 to handler; the notification and scroll run in
     * handleMessage.
     */
    public void receiveMsg() {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    //解决EditText失去焦点 软键盘不收缩的问题
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN. The event is then always handed to super,
        // so taps still reach the input box and buttons.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewGroup mainRela = (ViewGroup) findViewById(R.id.lay_letter);//注意：这里是弹窗的根布局ID
            if (KeyBoardUtil.isShouldHideKeyboard(mainRela, ev)) {  //判断用户点击的是否是输入框以外的区域
                KeyBoardUtil.closeKeyboard(mainRela);   //收起键盘
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        // Back, the chat-details icon and an outside-touch cancel all end here. So "dialog" is
        // passed to NoDoubleClickUtils.removeCmdId on every close.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
