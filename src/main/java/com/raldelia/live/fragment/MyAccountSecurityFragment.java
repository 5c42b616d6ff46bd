/*
 * Shows the account security page: a masked copy of the account phone number, a description
 * fetched from the server, and three rows that switch the host activity's page. Everything is
 * built in onCreateView, and the request runs synchronously while the view is created.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;

import java.util.Map;

/**
 * 我的-账号安全界面
 * */
public class MyAccountSecurityFragment extends Fragment {

    private Context context;

    public MyAccountSecurityFragment(Context context){
        this.context=context;
    }

    /**
     * Leaves context null; onCreateView never reads it.
     */
    public MyAccountSecurityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_account_security,container,false);
        ImageView iBack = (ImageView)v.findViewById(R.id.iv_security_back);
        TextView tTellNumber = (TextView)v.findViewById(R.id.tv_security_telnumber);
        TextView tLogoutDescribe = (TextView)v.findViewById(R.id.tv_security_logout);
        RelativeLayout rANumber = (RelativeLayout) v.findViewById(R.id.rlayout_security_telnumber);
        RelativeLayout rALog = (RelativeLayout)v.findViewById(R.id.rlayout_security_logout);
        // The host must be MySystemSettingsActivity for this cast; the listeners call its
        // setFragment with page indices.
        MySystemSettingsActivity activity = (MySystemSettingsActivity)getActivity();

        /*加载内容*/
        String utell = UserInfo.utell;
        // An 11-character number keeps its first three and last four characters, so 13812345678
        // shows as 138****5678. A number of any other length is shown in full between two pairs of
        // asterisks.
        if(utell.length()==11){
            String tell = utell.substring(0,3)+"****"+utell.substring(7,utell.length());
            tTellNumber.setText(tell);
        }else{
            tTellNumber.setText("**"+UserInfo.utell+"**");
        }
        ResultMsg resultMsg = RequestConnectionUtil.scripGet(UserInfo.token, 8);
        // On failure the description keeps the layout's text. On success the content is read as a
        // map and its sbody entry is shown.
        if(resultMsg.success){
            Map r = DTH.getMap(resultMsg.getContent());
            tLogoutDescribe.setText(DTH.getStr(r.get("sbody")));
        }
        /*点击事件*/
        //返回我的界面
        iBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                activity.setFragment(1,0,0);
            }
        });
        //手机号码修改验证
        rANumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(9,0,0);
            }
        });
        //注销账号
        rALog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(6,0,0);
            }
        });

        return v;
    }
}
