/*
 * Shows the bound phone number from UserInfo.utell, partly masked, and offers two navigations
 * through MySystemSettingsActivity: back to page 8 and on to page 10 to change the number.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;

/**
 * 作用：手机号页面
 */

public class MyTellNumberFragment extends Fragment {
    private Context context;

    public MyTellNumberFragment() {
    }

    public MyTellNumberFragment(Context context) {
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_tellnumber, container, false);
        ImageView iv_return = rootView.findViewById(R.id.iv_tellnumber_back);
        TextView tell_number = rootView.findViewById(R.id.tv_tellnumber);
        Button btn_update_tellnumber = rootView.findViewById(R.id.btn_tellnumber);

        // The cast ties this page to MySystemSettingsActivity as its host; any other activity
        // throws here.
        MySystemSettingsActivity mySystemSettingsActivity = (MySystemSettingsActivity) getActivity();
        //获取绑定的手机号码并隐藏部分号码
        String utell = UserInfo.utell;
        // An 11-digit number keeps its first three and last four digits, so "12345678901" becomes
        // "+86 123****8901". Any other length is shown whole between "**" markers, so "12345"
        // becomes "+86 **12345**". utell must be non-null for length().
        if (utell.length() == 11) {
            tell_number.setText("+86 " + utell.substring(0, 3) + "****" + utell.substring(7, utell.length()));
        } else {
            tell_number.setText("+86 " + "**" + UserInfo.utell + "**");
        }

        //返回按钮监听
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySystemSettingsActivity.setFragment(8, 0, 0);
            }
        });
        //更换绑定号码监听
        btn_update_tellnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySystemSettingsActivity.setFragment(10, 0, 0);
            }
        });
        return rootView;
    }
}
