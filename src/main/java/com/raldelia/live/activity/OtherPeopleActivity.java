/*
 * Shows another user's profile page for the uid passed in the launching Intent, and lets the
 * viewer follow, befriend, message, configure or watch that user. onCreate reads the uid, then
 * runs initView to bind every widget, initData to fetch the profile and fill those widgets, and
 * initClick to wire the buttons. The follow, friend and block flags that initData loads are kept
 * in fields. The follow and friend handlers change their flags only after the server call
 * succeeds. A rightward swipe anywhere on the screen closes the page.
 */
package com.raldelia.live.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.base.BaseActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.dialog.LiveroomprivateletterDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.OtherPeopleSetDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherPeopleActivity extends BaseActivity {

    private ImageView ivback;
    private TextView btnAddFollw;
    private TextView btnAddFriend;
    private TextView btnPrivateMsg;
    private ImageView ivOtherDialog;
    private CardView cvYinying;
    private ImageView ivUface;
    private TextView tvNickname;
    private TextView tvAttention;
    private TextView tvFans;
    private TextView tvUid;
    private RelativeLayout rlayLiangId;
    private TextView tvLiangId;
    private TextView tvBirth;
    private ImageView ivSex;
    private LevelRichesView irvRiches;
    private LevelCharmView icvCharm;
    private TextView tvDescribetxt;
    private TextView tvGnumber;
    private TextView tvArea;
    private TextView tvHostType;
    private CardView cvJoinLive;
    private TextView tvTaRoom;
    private ImageView ivRichesimg;
    private ImageView ivCharmimg;
    private TextView tvRiches;
    private TextView tvCharm;
    private TextView btnIdcopy;
    private LinearLayout layoutAnchorCertification;
    private TextView tvLabels2;
    private TextView tvFamily;
    private TextView tvLabels;
    private ImageView ivMedal;
    private RelativeLayout rlayJoinlive;
    private ImageView ivAnchorLevelBg;
    private ImageView ivAnchorLevelImg;
    private TextView tvLivingAchorNickname;
    private TextView tvAnchorLevelNum;
    private ImageView livingAnchorLevel;
    private LinearLayout layBottom;

    /**
     * Profile values are kept in fields after initData because the private-message dialog and the
     * click handlers read them later. A uid of 0 means the Intent carried no usable id.
     */
    private String nickname;
    private String uface;
    /**
     * Boxed flags taken from the profile response. isattention and isfriend are changed by the
     * follow and friend handlers only after the server reports success, so the button text keeps
     * matching the server. isblack is only handed to the settings dialog.
     */
    private Boolean isattention=false;
    private Boolean isblack=false;
    private Boolean isfriend=false;
    private int uid=0;
    /**
     * A gnumber_level above 0 switches the page from the plain id to the gnumber row, and the copy
     * button reads it to pick which id to copy.
     */
    private int vipLevel;
    private int gnumber_level;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, such as after a dialog or a launched activity closes, so the
        // guard entry stored under this activity's id is dropped before the next tap.
        if(hasFocus){
            NoDoubleClickUtils.removeCmdId("OtherPeopleActivity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_page);
        StatusBarTransparentUtil.setStatusBarFullTransparent(this);
        // Must follow setContentView, because setFitSystemWindow takes the first child of the
        // content frame, which exists only once the layout is set.
        setFitSystemWindow(true);
        this.uid=getIntent().getIntExtra("uid",0);
        // A missing or zero uid stops here with a toast. No views are bound and no listeners are
        // set, so the page stays on the bare layout.
        if (this.uid==0){
            DialogUtil.showToastTop(this,"获取主页失败");
            return;
        }
        // The three steps run in this order because initData writes into the views found by
        // initView, and initClick's handlers rely on the flags and values initData stores.
        initView();
        initData();
        initClick();
    }

    /**
     * Binds every widget field. It must run before initData and initClick, which use these fields
     * without null checks.
     */
    private void initView(){
        ivback=findViewById(R.id.iv_otherpage_back);
        btnAddFollw=findViewById(R.id.tv_otherpage_addfollw);
        btnAddFriend=findViewById(R.id.tv_otherpage_addfriend);
        btnPrivateMsg=findViewById(R.id.tv_otherpage_privatemsg);
        ivOtherDialog=findViewById(R.id.iv_otherpage_dialog);
        cvYinying=findViewById(R.id.cv_otherpage_uface);
        ivUface=findViewById(R.id.iv_otherpage_uface);
        tvNickname=findViewById(R.id.tv_otherpage_nickname);
        tvDescribetxt=findViewById(R.id.tv_otherpage_describetxt);
        tvAttention=findViewById(R.id.tv_otherpage_attention);
        tvFans=findViewById(R.id.tv_otherpage_fans);
        tvUid=findViewById(R.id.tv_otherpage_id);
        rlayLiangId=findViewById(R.id.rlayout_otherpage_liangid);
        tvLiangId=findViewById(R.id.tv_otherpage_liangid);
        tvBirth=findViewById(R.id.tv_otherpage_birth);
        ivSex=findViewById(R.id.iv_otherpage_gender);
        irvRiches=findViewById(R.id.iv_otherpage_riches);
        icvCharm=findViewById(R.id.iv_otherpage_charm);
        tvGnumber=findViewById(R.id.tv_otherpage_gnumber);
        tvArea=findViewById(R.id.tv_otherpage_area);
        tvHostType=findViewById(R.id.tv_otherpage_hosttype);
        cvJoinLive=findViewById(R.id.cv_otherpage_joinlive);
        tvTaRoom=findViewById(R.id.tv_otherpage_taroom);
        ivRichesimg=findViewById(R.id.iv_otherpage_richesimg);
        ivCharmimg=findViewById(R.id.iv_otherpage_charmimg);
        tvRiches=findViewById(R.id.tv_otherpage_riches);
        tvCharm=findViewById(R.id.tv_otherpage_charm);
        btnIdcopy=findViewById(R.id.tv_otherpage_idcopy);
        layoutAnchorCertification=findViewById(R.id.ll_otherpage_anchorcertification);///  认证主播标签
        tvFamily=findViewById(R.id.tv_otherpage_family);
        tvLabels=findViewById(R.id.tv_otherpage_labels);
        tvLabels2=findViewById(R.id.tv_otherpage_labels2);
        ivMedal=findViewById(R.id.iv_otherpage_medal);//勋章
        rlayJoinlive=findViewById(R.id.rlayout_otherpage_joinlive);//进入直播间
        ivAnchorLevelBg=findViewById(R.id.iv_anchorlevel_bg);
        ivAnchorLevelImg=findViewById(R.id.iv_otherpage_anchorlevel_img);
        tvLivingAchorNickname=findViewById(R.id.tv_otherpage_living_achornickname);
        tvAnchorLevelNum=findViewById(R.id.tv_otherpage_anchorlevel_num);
        livingAnchorLevel=findViewById(R.id.iv_living_otherpage_anchorlevel);
        layBottom=findViewById(R.id.layout_otherpage_bottom);
    }

    private void initData(){

        // The call returns its ResultMsg directly, so the profile is filled in during onCreate. On
        // failure the server message is shown, the widgets keep their layout defaults, and
        // initClick still wires the buttons.
        ResultMsg result = RequestConnectionUtil.viewUserInfo(uid);
        if (result.success == false){
            DialogUtil.showToastTop(this,result.msg);
            return;
        }

        // A null map after parsing also leaves every widget untouched.
        Map<String, Object> map = DTH.getMap(result.getContent());

        if (map == null) return;

        this.nickname=DTH.getStr(map.get("nickname"));
        String describetxt=DTH.getStr(map.get("describetxt"));
        this.uface=DTH.getStr(map.get("uface"));
        String attention=DTH.getStr(map.get("attention"));
        String follow=DTH.getStr(map.get("follow"));
        String birthday=DTH.getStr(map.get("birthday"));
        Boolean usex=DTH.getBool(map.get("usex"));
        String city=DTH.getStr(map.get("city"));
        String live_class_name=DTH.getStr(map.get("live_class_name"));
        Map<String, Object> riches=DTH.getMap(map.get("riches"));
        // riches and charm are nested maps, each holding a numeric slevel and a display name
        // slevel_name. The numbers drive the level views and badge images, and the names go into
        // tvRiches and tvCharm.
        int riches_slevel=DTH.getInt(riches.get("slevel"));
        String riches_slevel_name=DTH.getStr(riches.get("slevel_name"));
        Map<String, Object> charm=DTH.getMap(map.get("charm"));
        int charm_slevel=DTH.getInt(charm.get("slevel"));
        String charm_slevel_name=DTH.getStr(charm.get("slevel_name"));
        this.isattention=DTH.getBool(map.get("isattention"));
        this.isfriend=DTH.getBool(map.get("isfriend"));
        this.isblack=DTH.getBool(map.get("isblack"));
        this.vipLevel=DTH.getInt(map.get("vip_level"));
        String gnumber=DTH.getStr(map.get("gnumber"));
        this.gnumber_level=DTH.getInt(map.get("gnumber_level"));
        /// 主播标签
        //认证主播
        int anchor_liveid=DTH.getInt(map.get("anchor_liveid"));
        // An anchor_form of 0 hides the room card below, a non-zero anchor_level shows the
        // certification tag, and a non-zero anchor_liveid shows the join-live row.
        int anchor_form=DTH.getInt(map.get("anchor_form"));
        int anchor_level=DTH.getInt(map.get("anchor_level"));
        //公会
        String family_name=DTH.getStr(map.get("family_name"));
        //主播标签
        List<Object> anchor_tags=DTH.getList(map.get("anchor_tags"));
        // A non-empty family name reveals tvFamily; otherwise the view keeps the visibility set in
        // the layout.
        if (!family_name.equals("")){//有公会名
            tvFamily.setVisibility(View.VISIBLE);
            tvFamily.setText(family_name);
        }
        if (anchor_level!=0){//是认证主播
            layoutAnchorCertification.setVisibility(View.VISIBLE);
        }
        if (anchor_liveid!=0){//是直播中主播
            rlayJoinlive.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.living_white).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(livingAnchorLevel);
        }
        // The medal is hidden for vip level 0 and otherwise shows the drawable that
        // ImageUtil.getVipLevel returns for that level.
        if (vipLevel==0){
            ivMedal.setVisibility(View.GONE);
        }
        if (vipLevel!=0){
            ivMedal.setVisibility(View.VISIBLE);

            Drawable drawable = ImageUtil.getVipLevel(this,vipLevel);
            ivMedal.setImageDrawable(drawable);
        }
        // Each tag fills one of two label slots by tagid: 1 goes to tvLabels and 2 goes to
        // tvLabels2. Any other id or an empty name is ignored, and a later tag with the same id
        // overwrites the earlier text. A null entry ends the loop, so tags after it are not shown.
        for (int i=0;i<anchor_tags.size();i++){
            Map<String, Object> anchor_tags_i=DTH.getMap(anchor_tags.get(i));
            if (anchor_tags_i==null){
                break;
            }
            int tagid=DTH.getInt(anchor_tags_i.get("tagid"));
            String tagsname=DTH.getStr(anchor_tags_i.get("tagsname"));
            if (!tagsname.equals("")){
                if (tagid==1){
                    tvLabels.setVisibility(View.VISIBLE);
                    tvLabels.setText(tagsname);
                }
                if (tagid==2){
                    tvLabels2.setVisibility(View.VISIBLE);
                    tvLabels2.setText(tagsname);
                }
            }
        }
        ImageCacheHelper.Remove(ImageCacheHelper.getUserFaceKey(uid),2);//清除头像缓存
        ImageCacheHelper.Remove(ImageCacheHelper.getUserFaceKey(uid),9);//清除头像背景缓存

        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);    //获取手机的宽和高
        int width = dm.widthPixels; //宽度，像素
        // The avatar card is a square as wide as the screen less 40dp. On a 1080px-wide screen at
        // density 3, 40dp is 120px, which gives a 960 by 960 card centered horizontally.
        int cardwidth=width-ScaleUtils.dip2px(this,40);
        RelativeLayout.LayoutParams cardWidth = new RelativeLayout.LayoutParams(cardwidth,cardwidth);
        cardWidth.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.CENTER_VERTICAL);
        cvYinying.setLayoutParams(cardWidth);


        ImageCacheHelper.showImageByThread(ivUface,ImageCacheHelper.getUserFaceKey(uid),DTH.getStr(map.get("uface")),9,Constants.DefaultUserFace);

        // The margin is set on the same params object the card already holds, so the 20dp top
        // offset applies when the card is laid out after onCreate.
        cardWidth.setMargins(0,ScaleUtils.dip2px(this,20),0,0);
        ImageCacheHelper.showImageByThread(ivUface,ImageCacheHelper.getUserFaceKey(uid),this.uface,9,Constants.DefaultUserFace);
        // The anchor-level background loads the same face URL under the same cache key as the
        // avatar.
        ImageCacheHelper.showImageByThread(ivAnchorLevelBg,ImageCacheHelper.getUserFaceKey(uid),this.uface,9,Constants.DefaultUserFace);

        tvNickname.setText(nickname);
        // An empty signature is replaced with a default prompt before display.
        if (describetxt.equals("")||describetxt==null){
            describetxt="填写签名更容易获得关注哦";
        }
        tvDescribetxt.setText(""+describetxt);
        // The follow and fan counts pass through StringUtil.moneyToString before display.
        tvAttention.setText(StringUtil.moneyToString(attention));
        tvFans.setText(StringUtil.moneyToString(follow));
        tvUid.setText(""+this.uid);
        tvLiangId.setText(""+gnumber);
        // Exactly one id line shows: the gnumber row for a positive gnumber_level, otherwise the
        // plain uid.
        if (this.gnumber_level>0){//靓号
            rlayLiangId.setVisibility(View.VISIBLE);
            tvUid.setVisibility(View.GONE);
        }else {//非靓号
            rlayLiangId.setVisibility(View.GONE);
            tvUid.setVisibility(View.VISIBLE);
        }
        // Both level views get the raw slevel and a fixed 15. The badge images are then picked by
        // range in changeRichesMark and changeCharmMark.
        irvRiches.setLevelRicheNum(riches_slevel,15);
        icvCharm.setLevelCharmNum(charm_slevel,15);
        changeRichesMark(riches_slevel);//财富标签颜色处理
        changeCharmMark(charm_slevel);//魅力标签颜色处理
        // Expects birthday with the month at index 5-6 and the day at 8-9, as in "1999-03-07",
        // giving "03月07日"; a shorter or empty string leaves the layout's default text.
        if (birthday.length()>=10){
            tvBirth.setText(birthday.substring(5,7)+"月"+birthday.substring(8,10)+"日");
        }
        Drawable sexImg = ImageUtil.judgeSex(this,usex);
        ivSex.setImageDrawable(sexImg);
        // An empty city is replaced with a fixed placeholder.
        if (city.equals("")||city==null){
            city="在火星";
        }
        tvArea.setText(city);
        tvHostType.setText(live_class_name);

        tvRiches.setText(riches_slevel_name);
        tvCharm.setText(charm_slevel_name);

        tvLivingAchorNickname.setText(nickname);
        // The plain nickname and charm number set here are replaced below by spanned versions with
        // their fixed suffix and prefix.
        tvAnchorLevelNum.setText(""+charm_slevel);

        // The buttons start in their layout state and switch to the grey removal or followed look
        // only when the flags are true. The click handlers later switch them both ways.
        if (isfriend){
            btnAddFriend.setTextColor(getResources().getColor(R.color.colorQianjinGray));
            btnAddFriend.setText("删除好友");
        }
        if (isattention){
            btnAddFollw.setText("已关注");
            btnAddFollw.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        }
        if (anchor_form==0){
            tvTaRoom.setVisibility(View.GONE);
            cvJoinLive.setVisibility(View.GONE);
        }
        // Viewing one's own profile hides the settings icon and the whole bottom action bar, so
        // follow, friend and message are out of reach there.
        if (uid==UserInfo.uid){//是自己
            ivOtherDialog.setVisibility(View.GONE);//是自己就隐藏设置
            layBottom.setVisibility(View.GONE);//是自己就隐藏底部操作栏
        }


        //直播中主播  房间名末尾“的房间”设置字号
        String intoTheRoom = nickname+"的房间";
        // The 14dp span covers the last three characters, which are the fixed room suffix. For a
        // three-character nickname the text is six characters long and the span runs from 3 to 6,
        // leaving the nickname at the view's own size.
        SpannableStringBuilder TheRoom = new SpannableStringBuilder();
        TheRoom.append(intoTheRoom);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14,true);
        TheRoom.setSpan(absoluteSizeSpan, intoTheRoom.length()-3, intoTheRoom.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvLivingAchorNickname.setText(TheRoom);
        //认证主播 魅力等级处理，前四个字设置字号
        String chamrLevel = "魅力等级"+charm_slevel;
        // The same 14dp span object covers the first four characters, which are the fixed prefix,
        // with the level digits after it. A charm level of 12 gives a six-character string with
        // the span over 0 to 4.
        SpannableStringBuilder CharmLevel = new SpannableStringBuilder();
        CharmLevel.append(chamrLevel);
        CharmLevel.setSpan(absoluteSizeSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvAnchorLevelNum.setText(CharmLevel);

    }

    /**
     * Wires each button. Handlers that call the server do so on the click itself and update the
     * page only from the returned result.
     */
    private void initClick(){

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //复制id
        btnIdcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whichever id is on screen: the gnumber text when gnumber_level is
                // positive, otherwise the numeric uid as a string.
                if (gnumber_level>0){//靓号
                    KeyBoardUtil.copyContentToClipboard(OtherPeopleActivity.this,tvLiangId.getText().toString());
                }else {//非靓号
                    KeyBoardUtil.copyContentToClipboard(OtherPeopleActivity.this,OtherPeopleActivity.this.uid + "");
                }
            }
        });
        //个人设置弹窗
        ivOtherDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button and the private-message button both query NoDoubleClickUtils under
                // the same id, and the dialog opens only when that check returns false.
                if(NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    return;
                }else {
                    // The dialog receives the current isblack flag, and nothing here updates that
                    // flag afterwards.
                    new OtherPeopleSetDialog(OtherPeopleActivity.this,OtherPeopleActivity.this.uid,isblack,R.style.gift_dialog_style).show();
                }
            }
        });
        //直播中进入房间
        rlayJoinlive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live screen depends on Constants.LIVE_SDK_TYPE: 1 opens LiveTencentActivity,
                // 2 opens LiveAudienceActivity, and any other value does nothing. Both pass LIVEID
                // 0 and this profile's uid as ANCHORID, with request code 1002.
                if (Constants.LIVE_SDK_TYPE == 1) {//观看直播
                    Intent intent = new Intent(OtherPeopleActivity.this, LiveTencentActivity.class);
                    intent.putExtra("LIVEID", 0);
                    intent.putExtra("ANCHORID", OtherPeopleActivity.this.uid);
                    OtherPeopleActivity.this.startActivityForResult(intent, 1002);
                }

                if (Constants.LIVE_SDK_TYPE == 2) {//观看直播
                    Intent intent = new Intent(OtherPeopleActivity.this, LiveAudienceActivity.class);
                    intent.putExtra("LIVEID", 0);
                    intent.putExtra("ANCHORID", OtherPeopleActivity.this.uid);
                    OtherPeopleActivity.this.startActivityForResult(intent, 1002);
                }
            }
        });
        //添加关注
        btnAddFollw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server call comes first, and the button text, color and isattention change
                // only on success. A failed request leaves the page showing the old state along
                // with the server message.
                if (isattention==false){//未关注状态
                    ResultMsg result = RequestConnectionUtil.attentionUser(uid,true);
                    if (result.success == false){
                        DialogUtil.showToastTop(OtherPeopleActivity.this,result.msg);
                        return;
                    }
                    btnAddFollw.setText("已关注");
                    btnAddFollw.setTextColor(getResources().getColor(R.color.colorQianjinGray));
                    isattention=true;
                }else {//关注状态
                    ResultMsg result = RequestConnectionUtil.attentionUser(uid,false);
                    if (result.success == false){
                        DialogUtil.showToastTop(OtherPeopleActivity.this,result.msg);
                        return;
                    }
                    btnAddFollw.setText("+关注");
                    btnAddFollw.setTextColor(getResources().getColor(R.color.colorBottomMain));
                    isattention=false;
                }
            }
        });
        //添加好友
        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a friend asks for confirmation first. The listener is registered
                // through DialogUtil right after the dialog is shown, and its confirm path calls
                // breakFriends.
                if (isfriend){
                    DialogUtil.showMsgConfirmCancelDialog(OtherPeopleActivity.this,"是否删除好友","取消","确认");
                    DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                        @Override
                        public void onCancelClick(MsgConfirmCancelDialog alertDialog) {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onConfirmClick(MsgConfirmCancelDialog alertDialog) {
                            ResultMsg result = RequestConnectionUtil.breakFriends(uid);
                            // On failure nothing is shown and isfriend stays true; the dialog is
                            // dismissed in both cases.
                            if (result.success == true){
                                DialogUtil.showToastTop(OtherPeopleActivity.this,"删除好友成功");
                                btnAddFriend.setText("+好友");
                                btnAddFriend.setTextColor(getResources().getColor(R.color.colorBottomMain));
                                isfriend=false;
                            }
                            alertDialog.dismiss();
                        }
                    });
                }else {
                    // Adding only sends a request, so isfriend and the button stay unchanged even
                    // on success.
                    ResultMsg result = RequestConnectionUtil.applyAddFriends(uid);
                    if (result.success == true){
                        DialogUtil.showToastTop(OtherPeopleActivity.this,"申请好友添加成功，等待对方同意");
                    }else {
                        DialogUtil.showToastTop(OtherPeopleActivity.this,result.msg);
                    }
                }
            }
        });
        //私信
        btnPrivateMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    return;
                }else {
                    // The dialog gets the peer's face, nickname, uid and vip level in a raw
                    // HashMap under these string keys.
                    HashMap map = new HashMap();
                    map.put("uface",uface);
                    map.put("nickname",nickname);
                    map.put("uid",uid);
                    map.put("vipLevel",vipLevel);
                    new LiveroomprivateletterDialog(OtherPeopleActivity.this,map,R.style.gift_dialog_style).show();
                }
            }
        });
        //Ta的房间跳转
        cvJoinLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch logic as the join-live row above: the SDK type picks the activity,
                // and the anchor id is this profile's uid.
                if (Constants.LIVE_SDK_TYPE == 1) {//观看直播
                    Intent intent = new Intent(OtherPeopleActivity.this, LiveTencentActivity.class);
                    intent.putExtra("LIVEID", 0);
                    intent.putExtra("ANCHORID", OtherPeopleActivity.this.uid);
                    OtherPeopleActivity.this.startActivityForResult(intent, 1002);
                }

                if (Constants.LIVE_SDK_TYPE == 2) {//观看直播
                    Intent intent = new Intent(OtherPeopleActivity.this, LiveAudienceActivity.class);
                    intent.putExtra("LIVEID", 0);
                    intent.putExtra("ANCHORID", OtherPeopleActivity.this.uid);
                    OtherPeopleActivity.this.startActivityForResult(intent, 1002);
                }
            }
        });

    }

    //财富标签颜色处理
    private  void changeRichesMark(int levelNum){
        // Picks one of ten riches badges by tens: a level from 0 to 9 gives mark1, 25 gives mark3,
        // and anything from 90 up gives mark10. A negative level matches no branch and leaves the
        // current image.
        if  (levelNum>=0&&levelNum<10){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark1);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>9&&levelNum<20){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark2);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>19&&levelNum<30){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark3);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>29&&levelNum<40){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark4);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>39&&levelNum<50){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark5);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>49&&levelNum<60){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark6);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>59&&levelNum<70){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark7);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>69&&levelNum<80){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark8);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>79&&levelNum<90){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark9);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
        if  (levelNum>89){
            Drawable leftDrawable = getDrawable(R.drawable.riche_mark10);
            ivRichesimg.setImageDrawable(leftDrawable);
        }
    }
    //魅力标签颜色处理
    private  void changeCharmMark(int levelNum){
        // Charm uses five bands of ten, with 40 and above sharing mark5, so a level of 37 gives
        // mark4. Each branch sets the same drawable on the charm badge and on the certified-anchor
        // level image. A negative level sets neither.
        if  (levelNum>=0&&levelNum<10){
            Drawable leftDrawable = getDrawable(R.drawable.charm_mark1);
            ivCharmimg.setImageDrawable(leftDrawable);
            ivAnchorLevelImg.setImageDrawable(leftDrawable);//认证主播魅力等级处理
        }
        if  (levelNum>=10&&levelNum<20){
            Drawable leftDrawable = getDrawable(R.drawable.charm_mark2);
            ivCharmimg.setImageDrawable(leftDrawable);
            ivAnchorLevelImg.setImageDrawable(leftDrawable);//认证主播魅力等级处理
        }
        if  (levelNum>=20&&levelNum<30){
            Drawable leftDrawable = getDrawable(R.drawable.charm_mark3);
            ivCharmimg.setImageDrawable(leftDrawable);
            ivAnchorLevelImg.setImageDrawable(leftDrawable);//认证主播魅力等级处理
        }
        if  (levelNum>=30&&levelNum<40){
            Drawable leftDrawable = getDrawable(R.drawable.charm_mark4);
            ivCharmimg.setImageDrawable(leftDrawable);
            ivAnchorLevelImg.setImageDrawable(leftDrawable);//认证主播魅力等级处理
        }
        if  (levelNum>=40){
            Drawable leftDrawable = getDrawable(R.drawable.charm_mark5);
            ivCharmimg.setImageDrawable(leftDrawable);
            ivAnchorLevelImg.setImageDrawable(leftDrawable);//认证主播魅力等级处理
        }
    }

    /**
     * The touch start and end points are fields because ACTION_DOWN and ACTION_UP arrive in
     * separate dispatchTouchEvent calls.
     */
    float x1=0,x2=0,y1=0,y2=0;

    /**
     * Sees every touch before the views do. A down outside the focused input closes the keyboard,
     * and an up after a rightward swipe closes the page. The event is always passed on to super,
     * so taps still reach the buttons.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float curX = 0;
        float curY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:     //0 按下。
                x1 = event.getX();
                y1 = event.getY();
                //获得当前焦点View
                View v = getCurrentFocus();
                //判断用户点击的屏幕坐标是否落于非EditText区域
                if (KeyBoardUtil.isShouldHideKeyboard(v, event)) {
                    //关闭键盘
                    KeyBoardUtil.closeKeyboard(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:    // 2 移动
                curX = event.getX();
                curY = event.getY();
                break;
            case MotionEvent.ACTION_UP:    // 1 抬起
                x2 = event.getX();
                y2 = event.getY();
                if (Math.abs(x1 - x2) < 50) {
                    curX = event.getX();
                } else {
                    curX = x2 - x1;
                }
                if (Math.abs(y1 - y2) < 100) {
                    curY = event.getY();
                } else {
                    curY = y2 - y1;
                }
                //向右滑动幅度大于竖直方向时关闭页面
                if (x2 - x1 >= 50 && x2 - x1 > Math.abs(y2 - y1)) {
                    // The swipe must move right by at least 50px and more horizontally than
                    // vertically. Down at (100, 300) and up at (180, 330) gives 80 right against
                    // 30 vertical, so the page finishes; a 40px move or a 90 by 120 diagonal does
                    // not.
                    finish();
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private View contentViewGroup;
    /**
     * Caches the first child of the activity's content frame on the first call and sets
     * fitsSystemWindows on it. Calling it before setContentView would find no child.
     */
    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

}
