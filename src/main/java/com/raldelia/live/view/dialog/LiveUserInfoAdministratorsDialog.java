/*
 * A bottom sheet of moderation actions on one user in a live room. The constructor fixes the
 * target uid, the room liveid, the viewer's permissions level, anchorId and whether the user is
 * already blocked. initView first hides all action rows through changeTitle, then shows the subset
 * for the permissions and anchorId combination. Each action calls RequestConnectionUtil and, on
 * success, either closes this dialog or opens a follow-up dialog. The management and report
 * dialogs are opened behind NoDoubleClickUtils guards keyed "dialog", and dismiss releases that
 * key.
 */
package com.raldelia.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

/**
 * 直播间用户信息：设置管理员
 */
public class LiveUserInfoAdministratorsDialog extends Dialog {
    private Context context;
    /**
     * uid is the target user for admin, kick, mute, block and report. liveid identifies the room.
     * anchorId is only compared with 0 to pick which actions show.
     */
    private int uid, permissions, liveid, anchorId;
    private TextView tvAdminI, tvAdminIManagement, tvAdminIKickout, tvAdminINowords, tvReport, tvAdminIBlack, tvCloseRoom, tvAdminICancel;
    /**
     * isblack is a Boolean that the if statements unbox, so the constructor must receive a
     * non-null value. It switches between block and unblock and is updated after each successful
     * call.
     */
    private Boolean isblack = false;

    public LiveUserInfoAdministratorsDialog(Context context, int uid, int permissions, int liveid, int anchorId, Boolean isblack, int theme) {
        super(context, theme);
        this.context = context;
        this.uid = uid;
        this.permissions = permissions;
        this.liveid = liveid;
        this.anchorId = anchorId;
        this.isblack = isblack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_live_administrators);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);// 设置对话框弹出位置
        window.setDimAmount(0f);// 设置背景灰色透明度
        initView();
    }

    private void initView() {
        tvAdminI = findViewById(R.id.tv_administrators);
        tvAdminIManagement = findViewById(R.id.tv_administrators_management);
        tvAdminIKickout = findViewById(R.id.tv_administrators_kickout);
        tvAdminINowords = findViewById(R.id.tv_administrators_nowords);
        tvAdminIBlack = findViewById(R.id.tv_administrators_black);
        tvAdminICancel = findViewById(R.id.tv_administrators_cancel);
        tvReport = findViewById(R.id.tv_administrators_reports);
        tvCloseRoom = findViewById(R.id.tv_administrators_closeroom);

        // 按权限和是否为主播显示可用的操作
        if (permissions == 0) {
            // changeTitle runs before each allowed set is shown so that only that set stays
            // visible. For example, with permissions 2 and anchorId 5, all seven rows are hidden
            // and then report and block are shown.
            changeTitle();
            tvReport.setVisibility(View.VISIBLE);
            tvAdminIBlack.setVisibility(View.VISIBLE);
        }
        // With permissions 1 and a nonzero anchorId, no branch matches, so every row keeps the
        // visibility set in the layout. The same holds for a permissions value outside 0 to 3.
        if (permissions == 1) {
            if (permissions == 1 && anchorId == 0) {
                changeTitle();
                tvAdminI.setVisibility(View.VISIBLE);
                tvAdminIManagement.setVisibility(View.VISIBLE);
                tvAdminIKickout.setVisibility(View.VISIBLE);
                tvAdminINowords.setVisibility(View.VISIBLE);// 禁言
                tvReport.setVisibility(View.VISIBLE);// 举报
                tvAdminIBlack.setVisibility(View.VISIBLE);// 拉黑
            }

        }
        // At level 2, anchorId 0 gives the full set, meaning set admin, manage, kick, mute, report
        // and block. A nonzero anchorId gives only report and block.
        if (permissions == 2) {
            if (permissions == 2 && anchorId == 0) {
                changeTitle();
                tvAdminI.setVisibility(View.VISIBLE);
                tvAdminIManagement.setVisibility(View.VISIBLE);
                tvAdminIKickout.setVisibility(View.VISIBLE);
                tvAdminINowords.setVisibility(View.VISIBLE);// 禁言
                tvReport.setVisibility(View.VISIBLE);// 举报
                tvAdminIBlack.setVisibility(View.VISIBLE);// 拉黑
            }
            if (permissions == 2 && anchorId != 0) {
                changeTitle();
                tvReport.setVisibility(View.VISIBLE);// 举报
                tvAdminIBlack.setVisibility(View.VISIBLE);// 拉黑
            }
        }

        // Level 3 with a nonzero anchorId shows close room and management. With anchorId 0 it
        // shows the same full set as level 2, without close room.
        if (permissions == 3 && anchorId != 0) {
            changeTitle();
            tvCloseRoom.setVisibility(View.VISIBLE);
            tvAdminIManagement.setVisibility(View.VISIBLE);
        }
        if (permissions == 3 && anchorId == 0) {
            changeTitle();
            tvAdminI.setVisibility(View.VISIBLE);
            tvAdminIManagement.setVisibility(View.VISIBLE);
            tvAdminIKickout.setVisibility(View.VISIBLE);
            tvAdminINowords.setVisibility(View.VISIBLE);// 禁言
            tvReport.setVisibility(View.VISIBLE);// 举报
            tvAdminIBlack.setVisibility(View.VISIBLE);// 拉黑
        }
        // The label only reflects the initial state. The block handler below updates it after each
        // successful call.
        if (isblack) {
            tvAdminIBlack.setText("已拉黑");
        }

        // 关闭直播间
        tvCloseRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press matches the current activity to the SDK type, LiveTencentActivity
                // for type 1 and LiveAudienceActivity for type 2. Any other pairing leaves the
                // activity open.
                ResultMsg result = RequestConnectionUtil.closeRoom(liveid);
                if (result.success) {
                    Activity activity = AppContext.getCurrentActivity();
                    if (Constants.LIVE_SDK_TYPE == 1 && activity instanceof LiveTencentActivity) {
                        ((LiveTencentActivity) activity).onBackPressed();
                    }
                    if (Constants.LIVE_SDK_TYPE == 2 && activity instanceof LiveAudienceActivity) {
                        ((LiveAudienceActivity) activity).onBackPressed();
                    }
                }
                // The dialog closes whether or not the close-room request succeeded, and a failure
                // shows no message.
                dismiss();
            }
        });
        // 设为管理员
        tvAdminI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 is sent. On failure the dialog stays open with the server message, and
                // the label is reset to the set-admin text.
                ResultMsg succsemsg = RequestConnectionUtil.setAdmin(liveid, uid, 1);
                if (!succsemsg.success) {
                    DialogUtil.showToastTop(context, succsemsg.msg);
                    tvAdminI.setText("设为管理员");
                    return;
                } else {
                    dismiss();
                }

            }
        });
        // 管理
        tvAdminIManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keyed "dialog" blocks a quick second tap from opening the dialog
                // twice. This dialog's dismiss then releases the key.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    // The management dialog receives the viewer's permissions and the room id but
                    // not the target uid.
                    LiveUserInfoManagementDialog dialog = new LiveUserInfoManagementDialog(context, permissions, liveid, R.style.gift_dialog_style);
                    dialog.show();
                    dismiss();
                }
            }
        });
        // 踢出
        tvAdminIKickout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is removed from the room with the flag true. Success shows a toast
                // and closes. Failure keeps the dialog open with the server message.
                ResultMsg kickmsg = RequestConnectionUtil.setLiveRemove(liveid, uid, true);
                if (!kickmsg.success) {
                    DialogUtil.showToastTop(context, kickmsg.msg);
                    return;
                } else {
                    DialogUtil.showToastTop(context, "踢出成功");
                    dismiss();
                }
            }
        });
        // 禁言
        tvAdminINowords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting sends flag 1. The row's text is set to the success text before dismiss,
                // and failure shows the server message and keeps the dialog.
                ResultMsg kickmsg = RequestConnectionUtil.setForbidmsg(liveid, uid, 1);
                if (!kickmsg.success) {
                    DialogUtil.showToastTop(context, kickmsg.msg);
                    return;
                } else {
                    tvAdminINowords.setText("禁言成功");
                    dismiss();
                }
            }
        });
        // 举报
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    // The report dialog gets only the target uid. This dialog closes as soon as
                    // the report dialog is shown.
                    LiveroomUserinfoReportDialog dialog = new LiveroomUserinfoReportDialog(context, uid, R.style.gift_dialog_style);
                    dialog.show();
                    dismiss();
                }
            }
        });
        tvAdminIBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblock sends 0 and block sends 1. State and label change only on success. A
                // failed request of either kind shows the returned message.
                if (isblack) {
                    ResultMsg kickmsg = RequestConnectionUtil.blackUser(uid, 0);
                    if (!kickmsg.success) {
                        DialogUtil.showToastTop(context, kickmsg.msg);
                        return;
                    } else {
                        isblack = false;
                        tvAdminIBlack.setText("拉黑");
                        DialogUtil.showToastTop(context, "解除拉黑成功");
                    }
                } else {
                    ResultMsg kickmsg = RequestConnectionUtil.blackUser(uid, 1);
                    if (kickmsg.success) {
                        isblack = true;
                        tvAdminIBlack.setText("已拉黑");
                        DialogUtil.showToastTop(context, "拉黑成功");
                    } else {
                        DialogUtil.showToastTop(context, kickmsg.msg);
                    }

                }


            }
        });

        // 取消
        tvAdminICancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Every action row except cancel is set to GONE, so rows that are not shown again leave no
     * gap.
     */
    public void changeTitle() {
        tvCloseRoom.setVisibility(View.GONE);
        tvAdminI.setVisibility(View.GONE);
        tvAdminIManagement.setVisibility(View.GONE);
        tvAdminIKickout.setVisibility(View.GONE);
        tvAdminINowords.setVisibility(View.GONE);
        tvReport.setVisibility(View.GONE);
        tvAdminIBlack.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // The "dialog" key is removed on every close path, including outside touch and cancel, so
        // a later guarded open does not stay blocked.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
