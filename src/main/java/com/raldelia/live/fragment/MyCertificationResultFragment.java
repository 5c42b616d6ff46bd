/*
 * Shows the signed-in user's real-name certification state. onCreateView always loads the avatar
 * and nickname from UserInfo, then branches on isCert. When isCert is true, it fetches the user's
 * certificate and shows a masked name and ID number. When it is false, it shows the not-certified
 * layout, whose button asks the host MyRealNameActivity to switch fragments. Either way, scrip
 * 17's body text fills tvBody.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.IDCardUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.view.FaceVipView;

import java.util.Map;

public class MyCertificationResultFragment extends Fragment {
    private Context context;
    private int stype;
    /**
     * Defaults to false, so the not-certified layout shows unless true is passed in.
     */
    private boolean isCert = false;

    public MyCertificationResultFragment() {
    }

    /**
     * The context, stype and isCert live only in fields. After re-creation with the empty
     * constructor, isCert is false.
     */
    public MyCertificationResultFragment(Context context, int stype, boolean isCert) {
        this.context = context;
        this.stype = stype;
        this.isCert = isCert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_certification_result, container, false);
        ImageView back = view.findViewById(R.id.iv_result_back);
        ImageView face = view.findViewById(R.id.iv_realname_face);
        TextView nickname = view.findViewById(R.id.tv_realname_nickname);
        FaceVipView fvvFace = view.findViewById(R.id.fvv_realname_face);
        // Looks up the same id as nickname, so both names refer to one view, and in the
        // not-certified branch its text is set from UserInfo.nickname twice.
        TextView tvNickname = view.findViewById(R.id.tv_realname_nickname);
        TextView tvOk = view.findViewById(R.id.tv_realname_ok);
        TextView tvBody = view.findViewById(R.id.tv_realname_body);
        Button tvTo = view.findViewById(R.id.btn_realname_to);
        LinearLayout llSuccess = view.findViewById(R.id.ll_realname_success);
        LinearLayout llLoser = view.findViewById(R.id.ll_realname_loser);
        TextView tvRealname = view.findViewById(R.id.tv_realname_realname);
        TextView tvCardId = view.findViewById(R.id.tv_realname_cardid);

        // The cast requires MyRealNameActivity as the host, and both click handlers rely on it.
        MyRealNameActivity myRealNameActivity = (MyRealNameActivity) getActivity();
        //设置头像
        ImageCacheHelper.showImageByThread(face, ImageCacheHelper.getUserFaceKey(UserInfo.uid), UserInfo.uface, 2, Constants.DefaultUserFace);
        nickname.setText(UserInfo.nickname);

        if (isCert) {
            tvOk.setText("您已完成实名");
            // Only status 1 in the reply fills tvRealname and tvCardId, and even then only in
            // masked form through IDCardUtil.
            ResultMsg msg0 = RequestConnectionUtil.getUserCert(0);
            if (msg0.success) {
                Map map = DTH.getMap(msg0.getContent());
                int status = DTH.getInt(map.get("status"));
                String realname = DTH.getStr(map.get("realname"));
                String cardid = DTH.getStr(map.get("cardid"));

                if (status == 1) {
                    tvRealname.setText(IDCardUtil.getDesensitizedNameXingCenter(realname));
                    tvCardId.setText(IDCardUtil.getDesensitizedCardIdXingCenter(cardid));
                }
                // Any other status, such as 0 when the user was certified another way, leaves
                // the details empty, as a failed request does.
            }
        } else {
            // Visibility changes only here. In the certified branch, llSuccess and llLoser keep
            // whatever visibility the layout gives them.
            llLoser.setVisibility(View.VISIBLE);
            llSuccess.setVisibility(View.GONE);

            fvvFace.setUserFace(UserInfo.uid, UserInfo.uface, 120.0F);
            fvvFace.setHeadFrame(UserInfo.vip_level);
            tvNickname.setText(UserInfo.nickname);
            tvTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same setFragment(1,0) call the authentication fragment's back arrow makes.
                    myRealNameActivity.setFragment(1,0);
                }
            });
        }

        // The same scrip 17 that the authentication fragment uses. Here its sbody text is shown,
        // and if the request fails tvBody keeps its layout text.
        ResultMsg msg = RequestConnectionUtil.scripGet(UserInfo.token, 17);
        if (msg.success) {
            Map map = DTH.getMap(msg.getContent());
            tvBody.setText(DTH.getStr(map.get("sbody")));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is left to the activity's own back handling rather than choosing a fragment
                // here.
                myRealNameActivity.onBackPressed();
            }
        });



        return view;
    }
}
