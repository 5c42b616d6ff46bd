/*
 * Shows a three-tab message centre: conversations from the local chat index with an
 * official-notice row, link-mic applications for a live room, and friend applications. onCreate
 * binds views, loads the messages tab and then wires clicks. That order is required because
 * initClick attaches the item listener to the adapter that getMsg creates. Every tab switch first
 * resets all tabs through changePriMesView, then highlights its own title, fills its list, or
 * shows an empty-state view. Opening a conversation or the settings dialog closes this one; both
 * paths are gated by the "dialog" id that every dismiss here removes.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.adapter.DialogMicListAdapter;
import com.raldelia.live.adapter.DialogPrivateMsglistAdapter;
import com.raldelia.live.adapter.MsgApplyfriendListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.SqliteUtil;
import com.raldelia.live.view.ViewNullTitle;

import java.util.HashMap;
import java.util.List;

public class LiveroomPrivateMessageDialog extends Dialog {

    /**
     * Static, so it holds whichever Dialog the last show(Context, View) call created on any
     * instance.
     */
    private static Dialog dialog;
    private Context context;

    private TextView tvAllMsgTitle;    //消息
    private TextView tvMicTitle;       //连麦申请
    private TextView tvFriendApplicationTitle;  //好友申请
    private ImageView ivOther;                 //工具（三个点符号）

    private LinearLayout layOfficalNotice;   //官方通知
    private TextView tvOfficalNoticeNum;   //未读官方通知

    private ListView lvAnchorMsg;            //所有消息列表
    private ListView lvMicApply;              //连麦申请列表
    private ListView lvFriendApply;           //好友申请列表

    private ViewNullTitle vntNoAllMsg;
    private ViewNullTitle vntNoMic;
    private ViewNullTitle vntNoFriendAppliction;


    //数据
    private List chatiIndexList;
    /**
     * Set only when getMicList succeeds, then handed to DialogMicListAdapter together with liveid
     * and state.
     */
    private List MicList;
    /**
     * Set only when applyFriendsList succeeds. It is not tied to liveid.
     */
    private List applyFriendList;
    /**
     * 0 means no live room. In that case initData leaves the mic and friend titles at their layout
     * visibility.
     */
    private int liveid = 0;
    /**
     * Only forwarded to DialogMicListAdapter; not read anywhere else in this class.
     */
    private int state;

    /**
     * Created by getMsg, which must run before initClick registers the item listener on it.
     */
    private DialogPrivateMsglistAdapter PrivateMessageadapter;
    private DialogPrivateMsglistAdapter.OnItemClickListener itemClickListener;

    public LiveroomPrivateMessageDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public LiveroomPrivateMessageDialog(@NonNull Context context, int liveid, int state, int theme) {
        super(context, theme);
        this.context = context;
        this.liveid = liveid;
        this.state = state;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_pmsg_anchor);
        //定位底部显示
        getWindow().setGravity(Gravity.BOTTOM);
        //宽度充满屏幕，高度包裹内容
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对话框外界是否变暗
        getWindow().setDimAmount(0.0f);
        //点外部是否关闭dialog
        setCanceledOnTouchOutside(true);

        // Clears the decor view's padding so the full-width layout reaches the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // initClick calls a method on PrivateMessageadapter, which exists only after initData has
        // run getMsg. Swapping these calls would throw a NullPointerException.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        tvAllMsgTitle = findViewById(R.id.tv_anchormsg_allmsg_title);
        tvMicTitle = findViewById(R.id.tv_anchormsg_mic_title);
        tvFriendApplicationTitle = findViewById(R.id.tv_anchormsg_friendapplication_title);
        ivOther = findViewById(R.id.iv_anchormsg_other);

        layOfficalNotice = findViewById(R.id.layout_anchormsg_officalnotice);
        tvOfficalNoticeNum = findViewById(R.id.tv_anchormsg_officalnotice_num);

        lvAnchorMsg = findViewById(R.id.lv_anchormsg);
        lvMicApply = findViewById(R.id.lv_micapply);
        lvFriendApply = findViewById(R.id.lv_friendapply);

        vntNoAllMsg = findViewById(R.id.vnt_anchormsg_noallmsg);
        vntNoMic = findViewById(R.id.vnt_anchormsg_nomic);
        vntNoFriendAppliction = findViewById(R.id.vnt_anchormsg_nofriendappliction);
    }

    private void initData() {
        //初始化首先显示 消息
        getMsg();
        //如果liveid不等于0，显示连麦申请和好友申请
        if (liveid!=0){
            tvMicTitle.setVisibility(View.VISIBLE);
            tvFriendApplicationTitle.setVisibility(View.VISIBLE);
        }

    }

    private void initClick() {

        tvAllMsgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsg();
            }
        });

        tvFriendApplicationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApplyFriendMsg();
            }
        });


        tvMicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMicMsg();
            }
        });

        ivOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog opens only if the "dialog" id passes the double-click check.
                // Closing this dialog right after removes that id.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    new LiveroomMorePmsgSetDialog(context, R.style.gift_dialog_style).show();
                    dismiss();
                }
            }
        });

        layOfficalNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses its own "noticeIntent" id, and this dialog stays open behind the started
                // activity.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("noticeIntent")) {
                    Intent intent = new Intent(context, MySystemNoticeActivity.class);
                    context.startActivity(intent);
                }
            }
        });


        PrivateMessageadapter.setOnItemClickListener(itemClickListener = new DialogPrivateMsglistAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    // position indexes chatiIndexList, the same list this adapter was built from.
                    // Each row is a HashMap passed whole to LiveroomprivateletterDialog.
                    HashMap map = (HashMap) chatiIndexList.get(position);
                    new LiveroomprivateletterDialog(context, map, R.style.gift_dialog_style).show();
                    dismiss();
                }
            }
        });
    }


    //获取消息
    private void getMsg() {
        // Resets every tab first so that only this tab's views end up visible.
        changePriMesView();
        tvAllMsgTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        tvAllMsgTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        chatiIndexList = SqliteUtil.queryChatIndex(context);
        PrivateMessageadapter = new DialogPrivateMsglistAdapter(context, chatiIndexList);
        if (itemClickListener != null) {
            PrivateMessageadapter.setOnItemClickListener(itemClickListener);
        }
        lvAnchorMsg.setAdapter(PrivateMessageadapter);

        //查询新的系统消息并存入本地
        ResultMsg systemMsg = RequestConnectionUtil.systemMsg(SqliteUtil.querySystemMsgMaxId(context));
        if(systemMsg.success){
            List systemMsgList = DTH.getList(systemMsg.getContent());
            SqliteUtil.putSystemMsg(context, systemMsgList);
        }

        List<HashMap> queryAllSysMsg = SqliteUtil.querySystemMsg(context);
        // Example cases: 0 chats and 0 notices shows the "no messages" view. 0 chats with some
        // notices shows the notice row alone. 3 chats and 0 notices shows the list without the
        // notice row. Chats plus notices shows both.
        if (queryAllSysMsg.size() != 0) {
            layOfficalNotice.setVisibility(View.VISIBLE);
        }
        if (chatiIndexList == null || chatiIndexList.size() == 0) {
            if (queryAllSysMsg.size() == 0) {
                vntNoAllMsg.setVisibility(View.VISIBLE);
                vntNoAllMsg.setNullTitle("暂无消息");
            }
        } else {
            lvAnchorMsg.setVisibility(View.VISIBLE);
        }
    }

    //获取连麦申请消息
    private void getMicMsg() {
        changePriMesView();
        tvMicTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        tvMicTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);


        // A new adapter is built on every tap, using the current liveid and state.
        ResultMsg mMic = RequestConnectionUtil.getMicList(liveid);
        if (mMic.success) {
            MicList = DTH.getList(mMic.getContent());
            DialogMicListAdapter adapter = new DialogMicListAdapter(context, MicList, liveid, state);
            lvMicApply.setAdapter(adapter);
            // Covers both a null list and an empty one from DTH.getList.
            if (MicList == null || MicList.size() == 0) {
                vntNoMic.setVisibility(View.VISIBLE);
                vntNoMic.setNullTitle("暂无连麦申请");
            } else {
                lvMicApply.setVisibility(View.VISIBLE);
            }
        } else {
            // On failure only the server message is toasted. The reset above leaves the list and
            // empty view hidden.
            DialogUtil.showToastTop(context, mMic.msg);
        }
    }

    //获取好友申请数据
    private void getApplyFriendMsg() {
        changePriMesView();
        tvFriendApplicationTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        tvFriendApplicationTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);

        // Fetched without any id, so the result is the same whatever liveid is.
        ResultMsg applyFriendsList = RequestConnectionUtil.applyFriendsList();
        if (applyFriendsList.success) {
            applyFriendList = DTH.getList(applyFriendsList.getContent());
            MsgApplyfriendListAdapter adapter = new MsgApplyfriendListAdapter(context, applyFriendList);
            lvFriendApply.setAdapter(adapter);

            // Same empty-state handling as the mic tab: null or empty shows the placeholder,
            // otherwise the list.
            if (applyFriendList == null || applyFriendList.size() == 0) {
                vntNoFriendAppliction.setVisibility(View.VISIBLE);
                vntNoFriendAppliction.setNullTitle("暂无好友申请");
            } else {
                lvFriendApply.setVisibility(View.VISIBLE);
            }

        } else {
            DialogUtil.showToastTop(context, applyFriendsList.msg);
        }
    }


    /**
     * Creates an independent gift_dialog_style Dialog around the given view, keeps it in the
     * static field and shows it at the bottom with no dim.
     */
    public void show(Context context, View view) {

        dialog = new Dialog(context, R.style.gift_dialog_style);
        Window window = dialog.getWindow();

        window.setContentView(view);
        //设置窗口宽度为充满全屏，高度为包裹内容
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);

        //背景是否透明 0f   0.3f   1f
        window.setDimAmount(0f);

        dialog.show();
    }

    /**
     * Returns all three titles to gray size-14 text and hides every list, empty view and the
     * notice row. Each tab method then re-shows only its own views.
     */
    private void changePriMesView() {
        tvMicTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvFriendApplicationTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvAllMsgTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));

        tvMicTitle.setTextAppearance(context, R.style.textSize14_styleNo);
        tvFriendApplicationTitle.setTextAppearance(context, R.style.textSize14_styleNo);
        tvAllMsgTitle.setTextAppearance(context, R.style.textSize14_styleNo);

        vntNoAllMsg.setVisibility(View.GONE);
        vntNoMic.setVisibility(View.GONE);
        vntNoFriendAppliction.setVisibility(View.GONE);

        layOfficalNotice.setVisibility(View.GONE);

        lvAnchorMsg.setVisibility(View.GONE);
        lvFriendApply.setVisibility(View.GONE);
        lvMicApply.setVisibility(View.GONE);
    }


    /**
     * Also removes the "dialog" command id that the settings and conversation clicks above check
     * before opening a child dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

}
