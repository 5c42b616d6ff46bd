/*
 * Builds the main settings page: after inflation it looks up the views, fills them from stored
 * preferences, the youth-mode flag in UserInfo and the current cache size, then wires every row,
 * switch and button. Row taps hand navigation to the hosting MySystemSettingsActivity by page
 * index. The switches write their new state back to SpUtil under the same keys initData reads, and
 * two of them also push the change to the server. Clearing the cache and logging out each go
 * through a confirm dialog whose listener is registered on DialogUtil right after the dialog is
 * shown.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.activity.StartUpActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.connect.udp.ChatServiceUDP;
import com.raldelia.live.util.AutoUpdateUtil;
import com.raldelia.live.util.CacheDataManager;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.SpUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgIOSConfirmCancelDialog;

/**
 * 作用：设置页面主要Fragment
 */

public class MySystemSettingsFragment extends Fragment {
    /**
     * Kept as a field because initView looks up every child from it after onCreateView has
     * inflated it.
     */
    private View rootView;
    private ImageView ivReturn;
    private Button btnLogout;
    private TextView isyoung;
    private TextView tvUpdate;
    private TextView cacheCount;
    private RelativeLayout rlAccountSecurity, rlYouthMode, rlPrivacy, rlCheckUpDates, rlClearCache, rlAboutus;
    private Switch swNoWifiRemind, swSound, swVibrator, swNoMsg, swStrangerPmsg;

    /**
     * Set either by the one-argument constructor or, when the no-argument one leaves it null, from
     * the host activity in onCreateView; every SpUtil, dialog and toast call in this class uses
     * it.
     */
    private Context context;

    public MySystemSettingsFragment(Context context) {
        this.context = context;
    }

    public MySystemSettingsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_my_sysset, container, false);
        // The three steps must run in this order: initData and initClick dereference the view
        // fields that initView assigns, so running them first would hit null fields.
        initView();//初始化View
        initData();//初始化数据
        initClick();//初始化监听
        return rootView;
    }

    private void initView() {
        ivReturn = rootView.findViewById(R.id.iv_sysset_return);
        btnLogout = rootView.findViewById(R.id.btn_sysset_logout);
        isyoung = rootView.findViewById(R.id.tv_system_isyoung);
        tvUpdate = rootView.findViewById(R.id.tv_syset_update);
        cacheCount = rootView.findViewById(R.id.cacheCount);
        swSound = rootView.findViewById(R.id.sw_sysset_sound);
        swVibrator = rootView.findViewById(R.id.sw_sysset_vibrator);
        swNoMsg = rootView.findViewById(R.id.sw_ss_nomessage);
        swStrangerPmsg = rootView.findViewById(R.id.sw_ss_strangerpmsg);
        swNoWifiRemind = rootView.findViewById(R.id.sw_sysset_wifi);
        rlPrivacy = rootView.findViewById(R.id.rlayout_privacy);
        rlYouthMode = rootView.findViewById(R.id.rlayout_youthmode);
        rlCheckUpDates = rootView.findViewById(R.id.rlayout_checkupdates);
        rlClearCache = rootView.findViewById(R.id.rlayout_clearcache);
        rlAboutus = rootView.findViewById(R.id.rlayout_aboutus);
        rlAccountSecurity = rootView.findViewById(R.id.rlayout_account_security);

    }

    private void initData() {
        String versionName = AutoUpdateUtil.getVersionName(context);
        tvUpdate.setText(versionName);
        // Only the strings "0" and "1" change the youth-mode label; any other value leaves the
        // text the layout set, and isyouth must be non-null for the equals call.
        if (UserInfo.isyouth.equals("0")) {
            isyoung.setText("未开启");
        } else if (UserInfo.isyouth.equals("1")) {
            isyoung.setText("已开启");
        }
        // A failure while measuring the cache is printed and swallowed, so the label keeps its
        // layout text and the page still opens.
        try {
            cacheCount.setText(CacheDataManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each switch is seeded from SpUtil with the default passed in: sound, vibration and the
        // non-WiFi reminder fall back to on, do-not-disturb and stranger messages to off. These
        // keys must match the ones the click listeners below write.
        Boolean isSound = DTH.getBool(SpUtil.get(context, "isSound", true), true);
        swSound.setChecked(isSound);
        Boolean isVibrator = DTH.getBool(SpUtil.get(context, "isVibrator", true), true);
        swVibrator.setChecked(isVibrator);
        Boolean isNoMsg = DTH.getBool(SpUtil.get(context, "isNoMsg", false));
        swNoMsg.setChecked(isNoMsg);
        Boolean isStrangerPmsg = DTH.getBool(SpUtil.get(context, "isStrangerPmsg", false));
        swStrangerPmsg.setChecked(isStrangerPmsg);
        Boolean isNoWifiRemind = DTH.getBool(SpUtil.get(context, "isNoWifiRemind", true), true);
        swNoWifiRemind.setChecked(isNoWifiRemind);

    }

    private void initClick() {
        // The cast requires the host to be MySystemSettingsActivity; any other host throws
        // ClassCastException here, before any listener is attached. Every listener below captures
        // this one reference.
        MySystemSettingsActivity mySystemSettingsActivity = (MySystemSettingsActivity) getActivity();
        //用户设置页面返回按钮监听
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySystemSettingsActivity.finish();
            }
        });
        //隐私设置跳转页面按钮监听
        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setFragment receives the activity's page index; the privacy fragment's back
                // button returns here with index 1.
                mySystemSettingsActivity.setFragment(2, 0, 0);
            }
        });
        //青少年模式跳转页面按钮监听
        rlYouthMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mySystemSettingsActivity.setFragment(3, 0, 0);
            }
        });
        //检查更新按钮监听
        rlCheckUpDates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoUpdateUtil.isUpdateApp(context, mySystemSettingsActivity, 2);
            }
        });
        //更换账号与安全跳转按钮监听
        rlAccountSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mySystemSettingsActivity.setFragment(8, 0, 0);
            }
        });
        //关于我们跳转按钮监听
        rlAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mySystemSettingsActivity.setFragment(4, 0, 0);
            }
        });
        //清除缓存按钮监听
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set on DialogUtil after the dialog is shown, and both callbacks
                // dismiss the dialog themselves.
                DialogUtil.showMsgConfirmCancelDialog(context, "是否要清除缓存数据", "确认", "取消");
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {
                        try {
                            if (CacheDataManager.getTotalCacheSize(context).equals("0.0M")) {
                                DialogUtil.showToastTop(context, "尚未缓存数据");
                            } else {
                                CacheDataManager.clearAllCache(context);
                                DialogUtil.showToastTop(context, "缓存已清除");
                                // Its own try keeps a failure in re-measuring the cache separate
                                // from the clear itself; in every path dismiss still runs
                                // afterwards.
                                try {
                                    cacheCount.setText(CacheDataManager.getTotalCacheSize(context));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //音效按钮监听
        swSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click listener on a Switch fires after it has toggled, so isChecked already
                // holds the new state that gets stored.
                SpUtil.put(context, "isSound", swSound.isChecked());
            }
        });
        //振动按钮监听
        swVibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtil.put(context, "isVibrator", swVibrator.isChecked());
            }
        });
        //消息免打扰按钮监听
        swNoMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtil.put(context, "isNoMsg", swNoMsg.isChecked());
                // Besides the local key, do-not-disturb is sent to the server as setting id "4"
                // with "1" for on and "0" for off; the stranger-message switch below does the same
                // with id "1".
                RequestConnectionUtil.usersettingEdit("4", swNoMsg.isChecked() ? "1" : "0");
            }
        });
        //陌生人私信按钮监听
        swStrangerPmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtil.put(context, "isStrangerPmsg", swStrangerPmsg.isChecked());
                RequestConnectionUtil.usersettingEdit("1", swStrangerPmsg.isChecked() ? "1" : "0");
            }
        });
        //非WIFI提醒按钮监听
        swNoWifiRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This key lives only in SpUtil; unlike the two message switches it is not sent to
                // the server.
                SpUtil.put(context, "isNoWifiRemind", swNoWifiRemind.isChecked());
            }
        });
        //退出登录监听
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showIOSMsgConfirmCancelDialog(context, "取消", "退出登录");
                DialogUtil.setIOSClickBtnListener(new DialogUtil.msgIOSClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgIOSConfirmCancelDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(MsgIOSConfirmCancelDialog dialog) {
                        // loginOut is called directly in the click handler and its success flag
                        // decides everything: on failure nothing is cleared and only the dialog
                        // closes.
                        ResultMsg res = RequestConnectionUtil.loginOut();
                        if (res.success) {
                            // Both the saved token and the in-memory UserInfo.token are cleared,
                            // so neither copy still holds the old value.
                            SpUtil.remove(context, "userToken");
                            UserInfo.token = "";
                            Intent intent = new Intent(context, StartUpActivity.class);
                            // CLEAR_TASK only takes effect together with NEW_TASK; the pair
                            // removes this settings screen and everything beneath it, so Back from
                            // StartUpActivity cannot return to the logged-in pages.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // startActivity does not block, so the UDP timer is stopped and the
                            // dialog dismissed in this same click handler.
                            ChatServiceUDP.stopUdpTimer();
                        }
                        dialog.dismiss();
                    }
                });

            }
        });

    }

}
