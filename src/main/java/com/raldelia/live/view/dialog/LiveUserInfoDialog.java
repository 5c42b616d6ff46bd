/*
 * Shows a bottom-anchored, full-width, undimmed profile card for one user and lets the viewer act
 * on that user. onCreate builds it in a fixed order. initView binds views and applies the
 * permission and self-view rules. initData fetches the profile, using a plain user query when
 * liveid is 0 and a live-room status query otherwise, then fills text, level badges and flags.
 * initClick wires the action buttons, which read and flip the flags and profile values that
 * initData stored in fields. Handlers that open another dialog dismiss this one, and dismiss
 * releases the shared "dialog" double-click key.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.FaceVipView;

import java.util.HashMap;
import java.util.Map;

public class LiveUserInfoDialog extends Dialog {
    private Context context;
    /**
     * Forwarded unchanged to the administrators dialog; stays 0 with the three-argument
     * constructor, so initView never reveals the management entry in that case.
     */
    private int permissions;
    private TextView tvNickname;
    private ImageView ivSex;
    //财富值
    private TextView tvRichesLevel;
    private TextView tvRichesNum;
    private ImageView ivRichesMark;
    private RelativeLayout rlRiche;
    //魅力
    private RelativeLayout rlCharm;
    private TextView tvCharmLevel;
    private TextView tvCharmNum;
    private ImageView ivCharmMark;
    //vip
    private RelativeLayout rlVip;
    private TextView tvVipLevel;
    private ImageView ivVipMark;

    /**
     * User whose card is shown; compared with UserInfo.uid to detect the viewer opening their own
     * card, and sent with every request and extra.
     */
    private int uid;
    /**
     * 0 means no room: initData then calls viewUserInfo instead of userLiveStatus, and the @
     * button's handler does nothing.
     */
    private int liveid = 0;
    /**
     * Only passed through to the administrators dialog; it stays 0 unless the six-argument
     * constructor is used.
     */
    private int anchorId = 0;
    private int vipLevel;
    private String uface;
    private String nickname;
    /**
     * Boxed flags set from the response in initData; the follow and friend handlers change them
     * only after a successful request.
     */
    private Boolean isattention = false;
    private Boolean isfriend = false;
    private Boolean isblack = false;
    private TextView tvCity;
    private ImageView ivManagement;
    private TextView tvGnumber;
    private TextView tvUserId;
    private RelativeLayout rlGnumber;
    /**
     * Nonzero keeps the gnumber row and hides the plain ID line; 0 hides the gnumber row instead.
     */
    private int gnumberLevel;
    private TextView tvFollow;
    private TextView tvFans;
    private TextView tvAddFollow;
    private TextView tvPrivateMsg;
    private TextView tvAddFriend;
    private TextView tvAite;
    private RelativeLayout rlLayout;
    private FaceVipView ivFace;
    private TextView tvFamily;


    /**
     * Leaves permissions, liveid and anchorId at 0, so the profile is read without room data and
     * the management entry is never made visible.
     */
    public LiveUserInfoDialog(Context context, int uid, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.uid = uid;
    }

    public LiveUserInfoDialog(Context context, int uid, int permissions, int liveid, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.uid = uid;
        this.permissions = permissions;
        this.liveid = liveid;
    }

    /**
     * Only this constructor sets anchorId, which the management click hands to the administrators
     * dialog along with permissions and liveid.
     */
    public LiveUserInfoDialog(Context context, int uid, int permissions, int liveid, int anchorId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.uid = uid;
        this.permissions = permissions;
        this.liveid = liveid;
        this.anchorId = anchorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_user_info);

        // Anchors the card to the bottom edge at full width and content height; a dim amount of 0
        // keeps whatever is behind the dialog undarkened.
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(true);
        window.setDimAmount(0f);
        // Order matters: initData writes into views that initView looks up, and the handlers from
        // initClick read the flags and values initData sets.
        initView();
        initData();
        initClick();
    }

    private void initView() {
        rlLayout = (RelativeLayout) findViewById(R.id.rl_userinfo_layout);
        ivManagement = (ImageView) findViewById(R.id.iv_userinfo_management);
        tvNickname = (TextView) findViewById(R.id.tv_userinfo_nickname);
        ivSex = (ImageView) findViewById(R.id.iv_userinfo_sex);
        rlGnumber = (RelativeLayout) findViewById(R.id.rl_userinfo_gnumber);
        tvGnumber = (TextView) findViewById(R.id.tv_userinfo_gnumber);
        tvFamily = (TextView) findViewById(R.id.tv_userinfo_family);
        tvUserId = (TextView) findViewById(R.id.tv_userinfo_id);
        tvCity = (TextView) findViewById(R.id.tv_userinfo_city);
        tvFollow = (TextView) findViewById(R.id.tv_userinfo_follow);
        tvFans = (TextView) findViewById(R.id.tv_userinfo_fans);
        tvCharmNum = (TextView) findViewById(R.id.tv_userinfo_charm);
        tvRichesNum = (TextView) findViewById(R.id.tv_userinfo_riches);
        rlRiche = (RelativeLayout) findViewById(R.id.rl_userinfo_riche);
        tvRichesLevel = (TextView) findViewById(R.id.tv_userinfo_riches_level);
        ivRichesMark = (ImageView) findViewById(R.id.iv_userinfo_riches_mark);
        rlCharm = (RelativeLayout) findViewById(R.id.rl_userinfo_charm);
        tvCharmLevel = (TextView) findViewById(R.id.tv_userinfo_charm_level);
        ivCharmMark = (ImageView) findViewById(R.id.iv_userinfo_charm_mark);
        rlVip = (RelativeLayout) findViewById(R.id.rl_userinfo_vip);
        tvVipLevel = (TextView) findViewById(R.id.tv_userinfo_vip_level);
        ivVipMark = (ImageView) findViewById(R.id.iv_userinfo_vip_mark);
        tvAddFollow = (TextView) findViewById(R.id.tv_userinfo_add_follow);
        tvPrivateMsg = (TextView) findViewById(R.id.tv_userinfo_privatemsg);
        tvAddFriend = (TextView) findViewById(R.id.tv_userinfo_add_friend);
        tvAite = (TextView) findViewById(R.id.tv_userinfo_aite);
        ivFace = (FaceVipView) findViewById(R.id.iv_userinfo_face);

        // Permission values 1 to 3 (anchor, room admin, super admin) reveal the management entry.
        // The self check below and the "isleft" check in initData can still hide it.
        if (permissions == 1 || permissions == 2 || permissions == 3) {
          ivManagement.setVisibility(View.VISIBLE);
        }

        // Viewing one's own card hides management and disables and greys all four actions,
        // overriding the permission check above; disabled views do not deliver clicks, so their
        // listeners never run.
        if (uid == UserInfo.uid){
            ivManagement.setVisibility(View.GONE);
            tvAddFollow.setEnabled(false);
            tvPrivateMsg.setEnabled(false);
            tvAddFriend.setEnabled(false);
            tvAite.setEnabled(false);
            tvAddFollow.setTextColor(context.getResources().getColor(R.color.colorBlack30));
            tvPrivateMsg.setTextColor(context.getResources().getColor(R.color.colorBlack30));
            tvAddFriend.setTextColor(context.getResources().getColor(R.color.colorBlack30));
            tvAite.setTextColor(context.getResources().getColor(R.color.colorBlack30));
        }
    }


    private void initData() {
        Map<String, Object> map;
        // With liveid 0 the plain profile query is used; otherwise the room-scoped status query,
        // which takes both liveid and uid.
        if (liveid == 0) {
            ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(uid);
            // A failed request shows the server message and returns before any view is filled,
            // leaving the fields at their defaults for the click handlers.
            if (!resultMsg.success){
                DialogUtil.showToastTop(context,resultMsg.msg);
                return;
            }
            map = DTH.getMap(resultMsg.getContent());
        } else {
            ResultMsg resultMsg = RequestConnectionUtil.userLiveStatus(liveid,uid);
            if (!resultMsg.success){
                DialogUtil.showToastTop(context,resultMsg.msg);
                return;
            }
            map = DTH.getMap(resultMsg.getContent());
        }
        // A null map also leaves the card unfilled and the fields unset.
        if (map == null){
            return;
        }
        uface = DTH.getStr(map.get("uface"));
        Boolean usex = DTH.getBool(map.get("usex"));
        nickname = DTH.getStr(map.get("nickname"));
        vipLevel = DTH.getInt(map.get("vip_level"));
        String city = DTH.getStr(map.get("city"));
        String attention = DTH.getStr(map.get("attention"));
        String follow = DTH.getStr(map.get("follow"));
        Map<String, Object> richesMap = DTH.getMap(map.get("riches"));
        String svalue = DTH.getStr(richesMap.get("svalue"));
        int slevel = DTH.getInt(richesMap.get("slevel"));
        Map<String, Object> charmMap = DTH.getMap(map.get("charm"));
        String charmSvalue = DTH.getStr(charmMap.get("svalue"));
        int charmslevel = DTH.getInt(charmMap.get("slevel"));
        isattention = DTH.getBool(map.get("isattention"));
        isfriend = DTH.getBool(map.get("isfriend"));
        String gnumber = DTH.getStr(map.get("gnumber"));
        // isleft is read with 1 as the second argument; a value of 1 hides the management entry
        // below, regardless of permissions.
        int isLeft = DTH.getInt(map.get("isleft"),1);
        String familyName = DTH.getStr(map.get("family_name"));
        gnumberLevel = DTH.getInt(map.get("gnumber_level"));
        isblack = DTH.getBool(map.get("isblack"));

        tvNickname.setText(nickname + "");
        ivSex.setImageDrawable(ImageUtil.judgeSex(context, usex));
        // The gnumber text is only replaced when the value is non-empty, otherwise the layout's
        // text stays.
        if (gnumber != null && !gnumber.equals("")) {
            tvGnumber.setText(gnumber + "");
        }
        tvUserId.setText("ID:" + uid);

        if (!(familyName.equals(""))){
            tvFamily.setVisibility(View.VISIBLE);
            tvFamily.setText(familyName);
        }

        // An empty city is replaced with a fixed placeholder text before display.
        if (city.equals("") || city == null) {
            city = "在火星";
        }
        tvCity.setText(city);
        // Example: gnumber_level 3 keeps the gnumber row and hides "ID:<uid>"; gnumber_level 0
        // hides the gnumber row and leaves the ID visible.
        if (gnumberLevel != 0) {
            tvUserId.setVisibility(View.GONE);
        } else {
            rlGnumber.setVisibility(View.GONE);
        }
        // Follow and fan counts are formatted with moneyToString, while the charm and riches
        // values use moneyToStringWanJing.
        tvFollow.setText(StringUtil.moneyToString(attention));
        tvFans.setText(StringUtil.moneyToString(follow));
        tvCharmNum.setText(StringUtil.moneyToStringWanJing(charmSvalue));
        tvRichesNum.setText(StringUtil.moneyToStringWanJing(svalue));
        tvRichesLevel.setText("LV." + slevel);
        // Level text is set first, then the badge colours are chosen from the same level number.
        changeRicheStyle(slevel);
        tvCharmLevel.setText("LV." + charmslevel);
        changeCharmStyle(charmslevel);
        changeVipStyle();

        if (isLeft == 1){
            ivManagement.setVisibility(View.GONE);
        }

        // Already friends: the add-friend button is relabelled and greyed, then removed from the
        // layout with GONE.
        if (isfriend) {
            tvAddFriend.setTextColor(context.getResources().getColor(R.color.colorBlack30));
            tvAddFriend.setText("已为好友");
            tvAddFriend.setVisibility(View.GONE);
        }
        // Shows the followed label so that the first tap on the button sends an unfollow.
        if (isattention) {
            tvAddFollow.setText("已关注");
            tvAddFollow.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
        }
        // The avatar is drawn at size 130 and framed according to vipLevel, which is 0 if the
        // fetch failed.
        ivFace.setUserFace(uid, uface, 130f);
        ivFace.setHeadFrame(vipLevel);
    }


    private void initClick() {

        // Guarded by the "dialog" key shared with the private message button; opens the
        // administrators dialog with the current isblack flag, then closes this card, whose
        // dismiss clears that key.
        ivManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    LiveUserInfoAdministratorsDialog dialog = new LiveUserInfoAdministratorsDialog(context, uid, permissions, liveid, anchorId,isblack,R.style.gift_dialog_style);
                    dialog.show();
                    dismiss();
                }
            }
        });

        // Uses its own key, which dismiss does not clear, and leaves this card open while the
        // profile activity starts with the uid extra.
        ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")) {
                    Intent intent = new Intent(context, OtherPeopleActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }
            }
        });

        // No double-click guard; each tap sends the opposite of the current isattention state. On
        // failure the toast appears and label, colour and flag stay as they were; on success all
        // three change together.
        tvAddFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isattention) {
                  ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid,true);
                  if (!resultMsg.success){
                      DialogUtil.showToastTop(context,resultMsg.msg);
                      return;
                  }
                    tvAddFollow.setText("已关注");
                    tvAddFollow.setTextColor(context.getResources().getColor(R.color.colorBlack30));
                    isattention = true;
                } else {
                    ResultMsg resultMsg = RequestConnectionUtil.attentionUser(uid,false);
                    if (!resultMsg.success){
                        DialogUtil.showToastTop(context,resultMsg.msg);
                        return;
                    }
                    tvAddFollow.setText("+关注");
                    tvAddFollow.setTextColor(context.getResources().getColor(R.color.colorBottomMain));
                    isattention = false;
                }
            }
        });

        tvPrivateMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    // Passes the profile values captured in initData; if that fetch failed, uface
                    // and nickname are still null and vipLevel is 0.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("uface", uface);
                    map.put("nickname", nickname);
                    map.put("uid", uid);
                    map.put("vipLevel", vipLevel);
                    LiveroomprivateletterDialog dialog = new LiveroomprivateletterDialog(context, map, R.style.gift_dialog_style);
                    dialog.show();
                    dismiss();
                }
            }
        });

        tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already friends, a successful break resets the label and colour, and a
                // failed one changes nothing and shows no message. Otherwise only an application
                // is sent, so isfriend stays false and a toast reports the result.
                if (isfriend) {
                   ResultMsg resultMsg = RequestConnectionUtil.breakFriends(uid);
                   if (resultMsg.success){
                       isfriend = false;
                       tvAddFriend.setTextColor(context.getResources().getColor(R.color.black));
                       tvAddFriend.setText("+好友");
                   }
                } else { //申请加为好友
                    ResultMsg resultMsg = RequestConnectionUtil.applyAddFriends(uid);
                    if (resultMsg.success){
                        DialogUtil.showToastTop(context,"申请好友添加成功，等待对方同意");
                    }else {
                        DialogUtil.showToastTop(context,resultMsg.msg);
                    }
                }
            }
        });

        tvAite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: nickname "Amy" gives "@Amy " with a trailing space, handed to
                // EditInfoDialog together with liveid; with liveid 0 the tap does nothing and this
                // card stays open.
                String nickNameStr = "@" + nickname + " ";
                if (liveid != 0) {
                    final EditInfoDialog dialog = new EditInfoDialog(context, R.style.gift_quentity_style,liveid,nickNameStr);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    dismiss();
                }
            }
        });
    }

    /**
     * Tiers overlap at 9, 19, up to 89, and every if runs in order, so the later tier wins. So 0
     * to 8 gets mark1, 9 and 18 get mark2, 19 gets mark3, and 89 and above get mark10. Negative
     * levels match no branch and keep the layout's defaults.
     */
    private void changeRicheStyle(int slevel) {
        if (slevel >= 0 && slevel < 10) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark1));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_1));
        }
        if (slevel >= 9 && slevel < 20) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark2));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_2));
        }
        if (slevel >= 19 && slevel < 30) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark3));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_3));
        }
        if (slevel >= 29 && slevel < 40) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark4));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_4));
        }
        if (slevel >= 39 && slevel < 50) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark5));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_5));
        }
        if (slevel >= 49 && slevel < 60) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark6));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_6));
        }
        if (slevel >= 59 && slevel < 70) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark7));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_7));
        }
        if (slevel >= 69 && slevel < 80) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark8));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_8));
        }
        if (slevel >= 79 && slevel < 90) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark9));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_9));
        }
        if (slevel >= 89) {
            ivRichesMark.setImageDrawable(context.getDrawable(R.drawable.riche_mark10));
            rlRiche.setBackground(context.getDrawable(R.drawable.layout_riche_7dp_10));
        }
    }

    /**
     * Same overlap rule with five tiers: 0 to 8 gets charm_mark1, 9 to 18 mark2, 19 to 28 mark3,
     * 29 to 38 mark4, and 39 and up mark5. A negative level leaves the layout unchanged.
     */
    private void changeCharmStyle(int charmslevel) {
        if (charmslevel >= 0 && charmslevel < 10) {
            ivCharmMark.setImageDrawable(context.getDrawable(R.drawable.charm_mark1));
            rlCharm.setBackground(context.getDrawable(R.drawable.layout_charm_7dp_1));
        }
        if (charmslevel >= 9 && charmslevel < 20) {
            ivCharmMark.setImageDrawable(context.getDrawable(R.drawable.charm_mark2));
            rlCharm.setBackground(context.getDrawable(R.drawable.layout_charm_7dp_2));
        }
        if (charmslevel >= 19 && charmslevel < 30) {
            ivCharmMark.setImageDrawable(context.getDrawable(R.drawable.charm_mark3));
            rlCharm.setBackground(context.getDrawable(R.drawable.layout_charm_7dp_3));
        }
        if (charmslevel >= 29 && charmslevel < 40) {
            ivCharmMark.setImageDrawable(context.getDrawable(R.drawable.charm_mark4));
            rlCharm.setBackground(context.getDrawable(R.drawable.layout_charm_7dp_4));
        }
        if (charmslevel >= 39) {
            ivCharmMark.setImageDrawable(context.getDrawable(R.drawable.charm_mark5));
            rlCharm.setBackground(context.getDrawable(R.drawable.layout_charm_7dp_5));
        }
    }

    /**
     * Only exact values 0 through 5 match. Each sets the level label, mark, badge background and
     * the whole card's background, so any other vipLevel leaves all four as the layout defines
     * them.
     */
    private void changeVipStyle() {
        if (vipLevel == 0) {
            tvVipLevel.setText("暂无");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.vip_zanwu));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_0));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp0));
        }

        if (vipLevel == 1) {
            tvVipLevel.setText("子爵");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo1));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_1));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp1));
        }

        if (vipLevel == 2) {
            tvVipLevel.setText("伯爵");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo2));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_2));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp2));
        }

        if (vipLevel == 3) {
            tvVipLevel.setText("侯爵");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo3));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_3));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp3));
        }

        if (vipLevel == 4) {
            tvVipLevel.setText("公爵");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo4));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_4));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp4));
        }

        if (vipLevel == 5) {
            tvVipLevel.setText("君王");
            ivVipMark.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo5));
            rlVip.setBackground(context.getDrawable(R.drawable.layout_vip_7dp_5));
            rlLayout.setBackground(context.getDrawable(R.drawable.layout_vipbackground_15dp5));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
