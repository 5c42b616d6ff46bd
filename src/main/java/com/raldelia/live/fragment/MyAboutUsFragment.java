/*
 * Builds the About Us menu of the system settings: it shows the app name and version and routes
 * each tap to the hosting MySystemSettingsActivity through setFragment. The back button passes 1,
 * and each document row passes 5 along with its own code, leaving the activity to show the
 * matching screen.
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

import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.util.AutoUpdateUtil;

public class MyAboutUsFragment extends Fragment {
    private Context context;
    public MyAboutUsFragment(Context context){
        this.context = context;
    }

    public MyAboutUsFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made with the no-arg constructor has no context, so the host activity is used
        // instead.
        if (context == null) context = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_sysset_aboutus, container ,false);
        ImageView ivBack = view.findViewById(R.id.iv_aboutus_back);
        RelativeLayout rlCommunityConvention = view.findViewById(R.id.rlayout_communityconvention);
        RelativeLayout rlPrivacypolicy = view.findViewById(R.id.rlayout_privacypolicy);
        RelativeLayout rlServiceAgreement = view.findViewById(R.id.rlayout_serviceagreement);
        RelativeLayout rlAnchorManagementStandard = view.findViewById(R.id.rlayout_anchormanagementstandard);
        RelativeLayout rlCommunityUserViolationManagementRules = view.findViewById(R.id.rlayout_communityuserviolationmanagementrules);
        RelativeLayout rlContactUs = view.findViewById(R.id.rlayout_contactus);
        TextView tvVersion = view.findViewById(R.id.tv_aboutus_update);
        String ver = AutoUpdateUtil.getVersionName(context);
        // The label joins the app name, the version name and "版", e.g. "App" and "2.0" give
        // "App2.0版".
        tvVersion.setText(context.getString(R.string.app_name) + ver + "版");
        // The cast needs the host to be MySystemSettingsActivity; every click handler below calls
        // into it.
        MySystemSettingsActivity activity = (MySystemSettingsActivity) getActivity();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks the activity for screen 1, with both extra arguments 0.
                activity.setFragment(1 , 0,0);
            }
        });
        rlCommunityConvention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stype=0文字 1图片地址 2网址
				/*
				社区公约  2
隐私政策    3
服务协议    4
主播管理规范   5
社区用户违规管理规则  6
联系我们    7
				 */
                activity.setFragment(5 , 2,0);
            }
        });
        rlPrivacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privacy policy row, code 3.
                activity.setFragment(5 , 3,0);
            }
        });
        rlServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Service agreement row, code 4.
                activity.setFragment(5 , 4,0);
            }
        });
        rlAnchorManagementStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchor management standard row, code 5.
                activity.setFragment(5 , 5,0);
            }
        });
        rlCommunityUserViolationManagementRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Community violation rules row, code 6.
                activity.setFragment(5 , 6,0);
            }
        });
        rlContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact-us row, code 7, the last in the list above.
                activity.setFragment(5 , 7,0);
            }
        });
        return view;
    }
}
