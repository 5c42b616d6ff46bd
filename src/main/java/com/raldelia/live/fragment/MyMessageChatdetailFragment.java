/*
 * Chat settings screen for one other user, identified by touid. It offers a block switch, two
 * switches that only show a toast, a report entry and a delete-friend button. initData fetches
 * that user's record to learn whether they are a friend and whether they are blocked. It uses
 * these to show or hide the delete button and to preset the block switch before initClick attaches
 * the listeners. The isblack and isfriend fields are then kept in step by the listeners after
 * server calls succeed. Leaving through the back icon, or destroying the fragment, resets the UDP
 * chat heartbeat timer.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MyMessageActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.dialog.MsgIOSConfirmCancelDialog;

import java.util.Map;

/**
 * 聊天详情
 */
public class MyMessageChatdetailFragment extends Fragment {

    private View rootView;
    private Context context;
    /**
     * Passed in by the two-argument constructor, kept in the arguments and used in every request
     * here. A fragment the system recreates through the no-argument constructor reads it back.
     */
    private int touid; // 对方用户ID
    private Switch swNoMessage,swTopChat,swBlack;
    private ImageView ivReturn;
    private LinearLayout layReport;
    private Button btnBreakFriend;
    /**
     * Boxed Booleans that start false. They are overwritten from the server in initData and after
     * successful block or unfriend calls.
     */
    private Boolean isblack = false;
    private Boolean isfriend = false;

    public MyMessageChatdetailFragment() {
    }

    public MyMessageChatdetailFragment(Context context, int touid) {
        super();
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
        if (getArguments() != null) touid = getArguments().getInt("touid");
        rootView = inflater.inflate(R.layout.fragment_my_message_chatdetails, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }


    public void initView() {
        // switch按钮：消息免打扰，置顶聊天，拉黑  button：删除好友  LinearLayout：举报
        ivReturn = rootView.findViewById(R.id.iv_my_message_return);
        swNoMessage = rootView.findViewById(R.id.switch_chatdetails_nomessage);
        swTopChat = rootView.findViewById(R.id.switch_chatdetails_topchat);
        swBlack = rootView.findViewById(R.id.switch_chatdetails_black);
        layReport = rootView.findViewById(R.id.layout_chatdetails_report);
        btnBreakFriend = rootView.findViewById(R.id.btn_chatdetails_breakfriend);

    }

    public void initData() {
        // 查看用户信息：isfriend(是否好友) isblack(是否黑名单)
        ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(touid);
        if (resultMsg.success) {
            Map map = DTH.getMap(resultMsg.getContent());
            if (map == null) {
                return;
            }
            // 是否为好友
            isfriend = DTH.getBool(map.get("isfriend"));

            // 是否是黑名单用户
            isblack = DTH.getBool(map.get("isblack"));

            // The two ifs set the button to VISIBLE for a friend and GONE otherwise. If the
            // request fails, the button keeps its layout visibility.
            if (isfriend) {
                btnBreakFriend.setVisibility(View.VISIBLE);
            }
            if (!isfriend){
                btnBreakFriend.setVisibility(View.GONE);
            }
            // Done in initData, before initClick registers the checked-change listener, so
            // presetting the switch from the server does not fire a blackUser request.
            swBlack.setChecked(isblack);
        }
    }

    public void initClick() {
        // 获取父布局
        MyMessageActivity myMessageActivity = (MyMessageActivity) getActivity();
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the heartbeat timer before finishing; onDestroy repeats the reset for
                // exits that do not use this button.
                ChatServiceUDP.resetHeartbeatTimer(true);
                myMessageActivity.finish();
            }
        });
        // 消息免打扰
        swNoMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows a toast; tapping the switch toggles its checked state without any
                // request.
                DialogUtil.showToastTop(context, "消息免打扰");

            }
        });
        // 置顶聊天
        swTopChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showToastTop(context, "置顶聊天");

            }
        });
        // 拉黑
        swBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the switch's current state, which equals the b argument. The second
                // argument of blackUser is 1 to block and 0 to unblock, and isblack changes only
                // on success.
                if (swBlack.isChecked()) {
                    ResultMsg resultMsg = RequestConnectionUtil.blackUser(touid, 1);
                    if (resultMsg.success) {
                        isblack = true;
                        DialogUtil.showToastTop(context, "拉黑成功");
                    } else {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }
                } else {
                    ResultMsg resultMsg = RequestConnectionUtil.blackUser(touid, 0);
                    if (resultMsg.success) {
                        isblack = false;
                        DialogUtil.showToastTop(context, "解除拉黑成功");
                    } else {
                        // When unblocking fails, the server's msg text is shown to the user.
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }
                }
            }
        });
        // 举报
        layReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到 举报
                myMessageActivity.setFragment(3, touid, null, null, 0);
            }
        });
        // 删除好友
        btnBreakFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除好友确认弹框
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    DialogUtil.showIOSMsgConfirmCancelDialog(context, "取消", "删除好友");
                    // The button listener is registered on DialogUtil right after the dialog is
                    // shown, and its callbacks receive that dialog instance.
                    DialogUtil.setIOSClickBtnListener(new DialogUtil.msgIOSClickBtnListener() {
                        @Override
                        public void onCancelClick(MsgIOSConfirmCancelDialog msgIOSConfirmCancelDialog) {
                            msgIOSConfirmCancelDialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(MsgIOSConfirmCancelDialog msgIOSConfirmCancelDialog) {
                            // The isfriend guard means that once a deletion succeeds and the flag
                            // is cleared, a later confirmation makes no request.
                            if (isfriend){
                                ResultMsg resultMsg = RequestConnectionUtil.breakFriends(touid);
                                if (resultMsg.success) {
                                    DialogUtil.showToastTop(context,"删除好友成功");
                                    isfriend = false;
                                    btnBreakFriend.setVisibility(View.GONE);
                                }
                            }
                            msgIOSConfirmCancelDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whenever the fragment is destroyed, covering exits such as system back that skip
        // the return icon.
        ChatServiceUDP.resetHeartbeatTimer(true);
    }
}
