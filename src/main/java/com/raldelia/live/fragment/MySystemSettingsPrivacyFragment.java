/*
 * Shows the privacy page: on creation it synchronously fetches server settings 8 to 11 and keeps
 * them as strings, then attaches listeners so the back arrow returns to settings page 1 and each
 * of the five permission rows calls NotificationUtil.jumpNotificationSettingsPage. setSwitch maps
 * a "1" or any other string onto a Switch state.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NotificationUtil;

import java.util.Map;

/**
 * 作用：隐私设置Fragment
 */

public class MySystemSettingsPrivacyFragment extends Fragment {
    /**
     * Despite the sw prefix these are RelativeLayout rows, and each one acts only as a click
     * target.
     */
    private RelativeLayout swLocation,swTellPhone,swCamera,swMicroPhone,swFileStorageAccess;
    private ImageView back;
    /**
     * Hold the server values for setting ids 8, 9, 10 and 11 in that order; they stay null when
     * the request fails or the content does not parse to a map. The microphone row has no matching
     * id.
     */
    private String islocationinformation,istelinformation,iscamera,isfilestorageaccess;

    private Context context;

    public MySystemSettingsPrivacyFragment(Context context) {
        this.context =context;
    }

    /**
     * The no-argument constructor leaves context null until the view is built, which then takes the
     * activity for the toasts and settings jumps below.
     */
    public MySystemSettingsPrivacyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_my_sysset_privacy,container,false);
        back = rootView.findViewById(R.id.iv_privacy_back);
        swLocation= rootView.findViewById(R.id.switch_privacy_locationinformation);
        swTellPhone= rootView.findViewById(R.id.switch_privacy_telinformation);
        swCamera= rootView.findViewById(R.id.switch_privacy_camera);
        swMicroPhone= rootView.findViewById(R.id.switch_privacy_microphone);
        swFileStorageAccess= rootView.findViewById(R.id.switch_privacy_filestorageaccess);
        //获取隐私设置项
        ResultMsg res = RequestConnectionUtil.usersettingGet("8,9,10,11");
        // On a failed request or an unparsable body, the values stay unset but listeners are still
        // attached, so back and every row keep working.
        if (!res.success) {
            DialogUtil.showToastTop(context, res.msg);
        } else {
            Map map = DTH.getMap(res.getContent());
            if (map != null) {
                islocationinformation = DTH.getStr(map.get("8"));
                istelinformation = DTH.getStr(map.get("9"));
                iscamera = DTH.getStr(map.get("10"));
                isfilestorageaccess = DTH.getStr(map.get("11"));
            }
        }

        // The cast is needed for setFragment; a host of any other activity type throws here.
        MySystemSettingsActivity mySystemSettingsActivity = (MySystemSettingsActivity) getActivity();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySystemSettingsActivity.setFragment(1, 0, 0);
            }
        });

        // All five rows call the same jump with this fragment's context, so they differ only in
        // which row was tapped, not in where they lead.
        swLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.jumpNotificationSettingsPage(context);
            }
        });
        swTellPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.jumpNotificationSettingsPage(context);
            }
        });

        swCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.jumpNotificationSettingsPage(context);
            }
        });

        swMicroPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.jumpNotificationSettingsPage(context);
            }
        });

        swFileStorageAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationUtil.jumpNotificationSettingsPage(context);
            }
        });
        return rootView;
    }

    /**
     * Only the exact string "1" checks the switch; "0", an empty string or any other value
     * unchecks it. bl must be non-null, since equals is called on it.
     */
    public void setSwitch(Switch sw,String bl){
        if (bl.equals("1")){
            sw.setChecked(true);
        }else {
            sw.setChecked(false);
        }
    }
}
