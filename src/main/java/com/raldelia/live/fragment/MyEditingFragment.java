/*
 * Shows the signed-in user's profile: nickname, signature, follow counts, IDs, birthday, city,
 * level badges, tags and family, all read from RequestConnectionUtil.viewUserInfo(UserInfo.uid).
 * onCreateView runs initView, initData and initClick in that order. initData writes into the views
 * that initView looks up, and the copy handler set in initClick reads gnumber_level, which
 * initData stores. Pull-to-refresh calls initData again, and initData closes the refresh or
 * load-more state on refreshLayEditing at its end. The cast in initClick means the host must be a
 * MyEditingActivity.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyEditingActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

public class MyEditingFragment extends Fragment {
    private Context context;

    private View rootView;
    private RefreshLayout refreshLayEditing;
    /**
     * Tells initData which finish call to make. Only the refresh listener assigns it here, and it
     * sets the value to 0.
     */
    int loadOrRefresh = 0; //0刷新，1加载

    private ImageView back;
    private CardView cvYinying;
    private ImageView ivUface;
    private TextView tvNickname,tvDescribetxt;
    private TextView tvAttention,tvFans;
    private ImageView ivGender;
    private LevelRichesView irvRiches;
    private LevelCharmView icvCharm;
    private TextView tvGnumber;
    private TextView tvUid,tvIdCopy;
    private TextView tvLiangId;
    private TextView tvBirth;
    private TextView tvArea;
    private TextView tvHostType;
    private ImageView ivRichesimg,ivCharmimg;
    private TextView tvRichesNum,tvCharmNum;
    private TextView tvEditor;
    private LinearLayout layoutAnchorCertification;
    private ImageView ivMedal;
    private TextView tvLabels;
    private TextView tvLabels2;
    private TextView tvFamily;
    private RelativeLayout rlayLiangId;

    /**
     * Kept as a field so the copy button, tapped later, can pick the same ID that initData chose
     * to display.
     */
    private int gnumber_level;

    public MyEditingFragment(){

    }
    /**
     * The no-argument constructor leaves context null until the view is built, which then takes
     * the activity for the drawable and dialog calls below.
     */
    public MyEditingFragment(Context context){
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Falls back to the activity when the no-argument constructor was used, before any code
        // below needs a Context for drawables, dialogs or the clipboard.
        if (context == null) context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_my_editing,container,false);
        // The order is required: initData calls methods on the view fields, which are null until
        // initView has filled them.
        initView();
        initData();
        initClick();
        return rootView;
    }

    private void initView(){
        refreshLayEditing = rootView.findViewById(R.id.refreshLayout_editing);
        back = rootView.findViewById(R.id.iv_editing_back);
        cvYinying = rootView.findViewById(R.id.cv_editing_uface);
        ivUface = rootView.findViewById(R.id.iv_editing_uface);
        tvNickname = rootView.findViewById(R.id.tv_editing_nickname);
        tvDescribetxt = rootView.findViewById(R.id.tv_editing_describetxt);
        tvAttention = rootView.findViewById(R.id.tv_editing_attention);
        tvFans = rootView.findViewById(R.id.tv_editing_fans);
        ivGender = rootView.findViewById(R.id.iv_editing_gender);
        irvRiches = rootView.findViewById(R.id.iv_editing_riches);
        icvCharm = rootView.findViewById(R.id.iv_editing_charm);
        tvGnumber = rootView.findViewById(R.id.tv_editing_gnumber);
        tvUid = rootView.findViewById(R.id.tv_editing_id);
        rlayLiangId = rootView.findViewById(R.id.rlayout_editing_liangid);
        tvLiangId = rootView.findViewById(R.id.tv_editing_liangid);
        tvBirth = rootView.findViewById(R.id.tv_editing_birth);
        tvArea = rootView.findViewById(R.id.tv_editing_area);
        tvHostType = rootView.findViewById(R.id.tv_editing_hosttype);
        ivRichesimg = rootView.findViewById(R.id.iv_editing_richesimg);
        ivCharmimg = rootView.findViewById(R.id.iv_editing_charmimg);
        tvRichesNum = rootView.findViewById(R.id.tv_editing_riches);
        tvCharmNum = rootView.findViewById(R.id.tv_editing_charm);
        tvEditor = rootView.findViewById(R.id.tv_editing_editor);
        tvIdCopy = rootView.findViewById(R.id.tv_editing_idcopy);
        layoutAnchorCertification = rootView.findViewById(R.id.ll_editing_anchorcertification);
        tvFamily = rootView.findViewById(R.id.tv_editing_family);
        tvLabels = rootView.findViewById(R.id.tv_editing_labels);
        tvLabels2 = rootView.findViewById(R.id.tv_editing_labels2);
        ivMedal = rootView.findViewById(R.id.iv_editing_medal);
    }

    private void initData(){
        ResultMsg msg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        if(msg.success){
            // Riches and charm come as nested maps, and each supplies a numeric slevel for the
            // badge and a slevel_name for the text.
            Map m = DTH.getMap(msg.getContent());

            String mNickname = DTH.getStr(m.get("nickname"));
            String mDescribetxt = DTH.getStr(m.get("describetxt"));
            String mAttention = DTH.getStr(m.get("attention"));
            String mFans = DTH.getStr(m.get("follow"));

            int mUid = DTH.getInt(m.get("uid"));
            String mBirth = DTH.getStr(m.get("birthday"));
            Boolean mUsex = DTH.getBool(m.get("usex"));
            String mCity = DTH.getStr(m.get("city"));
            String mLiveClassName = DTH.getStr(m.get("live_class_name"));

            //财富等级
            Map mRiches = DTH.getMap(m.get("riches"));
            int mRichesSlvl = DTH.getInt(mRiches.get("slevel"));
            String mRichesSlvlName = DTH.getStr(mRiches.get("slevel_name"));
            //魅力等级
            Map mCharm = DTH.getMap(m.get("charm"));
            int mCharmSlvl = DTH.getInt(mCharm.get("slevel"));
            String mCharmSlvlName = DTH.getStr(mCharm.get("slevel_name"));

            String mGnumber = DTH.getStr(m.get("gnumber"));
            gnumber_level = DTH.getInt(m.get("gnumber_level"));
            int mVipLevel = DTH.getInt(m.get("vip_level"));
            int mAnchorLevel = DTH.getInt(m.get("anchor_level"));
            String family_name = DTH.getStr(m.get("family_name"));
            List mLabels = DTH.getList(m.get("anchor_tags"));
            // Tag id 1 fills the first label and tag id 2 the second. Other ids and empty names
            // are skipped, and a repeated id overwrites the earlier text. Nothing here hides a
            // label again, so once shown it stays visible across refreshes.
            for (int i = 0; i < mLabels.size(); i++) {
                Map mA = DTH.getMap(mLabels.get(i));
                int tagsid = DTH.getInt(mA.get("tagid"));
                String tagsname = DTH.getStr(mA.get("tagsname"));
                if(!tagsname.equals("")){
                    switch (tagsid){
                        case 1:
                            tvLabels.setVisibility(View.VISIBLE);
                            tvLabels.setText(tagsname);
                            break;
                        case 2:
                            tvLabels2.setVisibility(View.VISIBLE);
                            tvLabels2.setText(tagsname);
                            break;
                    }
                }
            }
            // The family view is only ever made visible here; an empty name leaves it as it was.
            if(!family_name.equals("")){
                tvFamily.setVisibility(View.VISIBLE);
                tvFamily.setText(family_name);
            }

            // As with the family view, the anchor certification row is only shown, never hidden
            // again, in this method.
            if(mAnchorLevel!=0){ layoutAnchorCertification.setVisibility(View.VISIBLE); }

            // A VIP level of 0 hides the medal; any other level shows the drawable that ImageUtil
            // picks for that level.
            if(mVipLevel==0) { ivMedal.setVisibility(View.GONE); }
            if(mVipLevel!=0){
                ivMedal.setVisibility(View.VISIBLE);
                ivMedal.setImageDrawable(ImageUtil.getVipLevel(context,mVipLevel));
            }

            // Makes the avatar card a square whose side is the screen width minus
            // ScaleUtils.dip2px(context, 40). If that returns 120 on a 1080-pixel-wide screen, the
            // card is 960 by 960.
            DisplayMetrics dm = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthUface = dm.widthPixels-ScaleUtils.dip2px(context,40);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthUface,widthUface);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.CENTER_VERTICAL);
            cvYinying.setLayoutParams(layoutParams);
            // The image cache key comes from the uid in the response. When uface is empty, the
            // image falls back to Constants.DefaultUserFace.
            ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(mUid), DTH.getStr(m.get("uface")), 9, Constants.DefaultUserFace);
            layoutParams.setMargins(0,ScaleUtils.dip2px(context,20),0,0);

            // An empty signature is replaced by a prompt asking the user to fill one in.
            if(mDescribetxt.equals("") || mDescribetxt==null){ mDescribetxt = "填写签名更容易获得关注哦";}
            tvNickname.setText(mNickname);
            tvDescribetxt.setText(mDescribetxt+"");
            tvAttention.setText(StringUtil.moneyToString(mAttention));
            tvFans.setText(StringUtil.moneyToString(mFans));
            // The ID shown and copied comes from UserInfo.uid, not from the uid field of the
            // response.
            tvUid.setText(UserInfo.uid+"");
            tvLiangId.setText(mGnumber+"");
            // A positive gnumber_level shows the gnumber row and hides the plain uid. The copy
            // handler in initClick applies the same test, so it copies whichever ID is on screen.
            if(gnumber_level>0){
                rlayLiangId.setVisibility(View.VISIBLE);
                tvUid.setVisibility(View.GONE);
            }else{
                rlayLiangId.setVisibility(View.GONE);
                tvUid.setVisibility(View.VISIBLE);
            }
            // Expects birthday in a yyyy-MM-dd-like layout: "1999-03-08" shows as 03月08日. A string
            // shorter than 10 characters leaves the layout's default text.
            if (mBirth.length()>=10){
                tvBirth.setText(mBirth.substring(5,7)+"月"+mBirth.substring(8,10)+"日");
            }

            ivGender.setImageDrawable(ImageUtil.judgeSex(context,mUsex));
            irvRiches.setLevelRicheNum(mRichesSlvl,15);
            icvCharm.setLevelCharmNum(mCharmSlvl,15);

            // Badge images are chosen from the numeric levels, not from the level names shown
            // beside them.
            changeRichesMark(mRichesSlvl);
            changeCharmMark(mCharmSlvl);

            // An empty city is shown as a placeholder phrase instead.
            if(mCity.equals("") || mCity==null){ mCity = "在火星"; }
            tvArea.setText(mCity);
            tvHostType.setText(mLiveClassName);
            tvRichesNum.setText(mRichesSlvlName);
            tvCharmNum.setText(mCharmSlvlName);

        }else{
            // On failure only a toast appears; every view keeps what the last successful load put
            // there.
            DialogUtil.showToastTop(context, msg.msg);
        }

        // Completion must match the action that started it, also when the request failed; a
        // refresh finishes after a 300 ms delay.
        if(loadOrRefresh==1){
            refreshLayEditing.finishLoadMore();
        }else{
            refreshLayEditing.finishRefresh(300);
        }

    }

    private void initClick(){
        MyEditingActivity activity = (MyEditingActivity) getActivity();
        refreshLayEditing.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refreshLayEditing.isRefreshing();
        // User input on the content is blocked while a refresh or load-more runs, until initData
        // calls the matching finish method.
        refreshLayEditing.setDisableContentWhenRefresh(true);
        refreshLayEditing.setDisableContentWhenLoading(true);
        // Each pull sets refresh mode and reloads synchronously through initData, which then
        // finishes the refresh it started.
        refreshLayEditing.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrRefresh = 0; //刷新
                refreshLayout.autoRefresh();
                initData();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        tvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the host activity switch to the fragment it maps to 2.
                activity.setFragment(2,null);
            }
        });
        tvIdCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the gnumber text already on screen when gnumber_level is positive, and
                // otherwise the uid from UserInfo.
                if(gnumber_level>0){
                    KeyBoardUtil.copyContentToClipboard(context,tvLiangId.getText().toString());
                }else{
                    KeyBoardUtil.copyContentToClipboard(context,UserInfo.uid+"");
                }
            }
        });
    }

    /**
     * The ranges overlap by one and all checks run in order, so the last match wins. Levels 0–8
     * get mark1, 9–18 mark2, 19–28 mark3 and so on, and 89 and up get mark10. For example, level
     * 19 matches both the second and third checks and ends on riche_mark3. A negative level
     * matches nothing and leaves the previous image.
     */
    private void changeRichesMark(int mRichesSlvl){
        if(mRichesSlvl>=0 && mRichesSlvl<10){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark1)); }
        if(mRichesSlvl>=9 && mRichesSlvl<20){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark2)); }
        if(mRichesSlvl>=19 && mRichesSlvl<30){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark3)); }
        if(mRichesSlvl>=29 && mRichesSlvl<40){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark4)); }
        if(mRichesSlvl>=39 && mRichesSlvl<50){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark5)); }
        if(mRichesSlvl>=49 && mRichesSlvl<60){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark6)); }
        if(mRichesSlvl>=59 && mRichesSlvl<70){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark7)); }
        if(mRichesSlvl>=69 && mRichesSlvl<80){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark8)); }
        if(mRichesSlvl>=79 && mRichesSlvl<90){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark9)); }
        if(mRichesSlvl>=89){ ivRichesimg.setImageDrawable(context.getDrawable(R.drawable.riche_mark10)); }
    }
    /**
     * Uses the same last-match-wins overlap as changeRichesMark but with five marks: 0–8 mark1,
     * 9–18 mark2, 19–28 mark3, 29–38 mark4, and 39 or more mark5. A negative level leaves the
     * image unchanged.
     */
    private void changeCharmMark(int mCharmSlvl){
        if(mCharmSlvl>=0 && mCharmSlvl<10){ ivCharmimg.setImageDrawable(context.getDrawable(R.drawable.charm_mark1)); }
        if(mCharmSlvl>=9 && mCharmSlvl<20){ ivCharmimg.setImageDrawable(context.getDrawable(R.drawable.charm_mark2)); }
        if(mCharmSlvl>=19 && mCharmSlvl<30){ ivCharmimg.setImageDrawable(context.getDrawable(R.drawable.charm_mark3)); }
        if(mCharmSlvl>=29 && mCharmSlvl<40){ ivCharmimg.setImageDrawable(context.getDrawable(R.drawable.charm_mark4)); }
        if(mCharmSlvl>=39) { ivCharmimg.setImageDrawable(context.getDrawable(R.drawable.charm_mark5)); }
    }
}
