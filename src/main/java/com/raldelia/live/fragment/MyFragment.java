/*
 * Shows the signed-in user's profile page and routes taps on its rows to other screens. initView
 * binds the widgets from the inherited view, then calls initData and initClick. initData fetches
 * the record for UserInfo.uid and fills the avatar, nickname, ID or special number, level badges
 * and counts. It also writes the avatar and nickname back into the shared UserInfo fields.
 * initClick opens an activity for each row, blocks several rows with a toast while
 * UserInfo.isyouth is "1", and sets up pull-to-refresh so that a pull runs initData again.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyBeautySettingActivity;
import com.raldelia.live.activity.MyEditingActivity;
import com.raldelia.live.activity.MyHelpActivity;
import com.raldelia.live.activity.MyLevelActivity;
import com.raldelia.live.activity.MyMallActivity;
import com.raldelia.live.activity.MyMessageMaillistActivity;
import com.raldelia.live.activity.MyPackageActivity;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.LevelRichesView;
import com.raldelia.live.view.SVGARefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Map;

public class MyFragment extends BaseLazyFragment {
    /**
     * Set back to 0 on every pull-to-refresh, together with loadOrRefresh.
     */
    int LastVisiblePosition = 0;
    /**
     * Chooses how initData ends the gesture: 1 calls finishLoadMore, and any other value calls
     * finishRefresh(300). The refresh listener sets it to 0 before reloading.
     */
    int loadOrRefresh = 0;
    /**
     * Every click handler that starts an activity returns early while this is null, so a tap does
     * nothing until a context is known.
     */
    private Context context;
    private RefreshLayout refreshMy;

    private FaceVipView fvvUface;//头像框
    private TextView tvNickname;// 用户昵称
    private TextView tvUid;// 用户id
    private RelativeLayout rlayLiangId;//靓号背景
    private TextView tvLiangId;//靓号

    private LevelCharmView lcvCharmLevel;//魅力等级
    private LevelRichesView lrvRichesLevel;//财富等级
    private ImageView ivVipLevel;//vip等级
    private RelativeLayout rlayEditing; //信息编辑

    /**
     * Kept from the last successful initData so the ID-copy handler can decide later what to copy.
     * A value above 0 means the special number is shown in place of the plain ID.
     */
    private int gnumber_level = 0;

    private TextView tvAttention; // 关注人数
    private TextView tvfollow; // 粉丝人数
    private LinearLayout layAttention;// 关注 - 添加点击事件
    private LinearLayout layFollow; // 粉丝 - 添加点击事件

    private TextView tvIdCopy;// id复制点击事件

    private LinearLayout layWallet;// 钱包
    private LinearLayout layVip;// vip商店

    private LinearLayout layPackage;// 背包
    private LinearLayout layRealname;// 个人实名认证
    private LinearLayout layAnchorRealname;// 主播实名认证

    private LinearLayout layLevel;// 等级

    private LinearLayout layoutLive;// 我的直播
    private LinearLayout layoutFamily; // 我的家族
    private LinearLayout layoutBeauty; // 美颜设置
    private LinearLayout laySystemsettings; // 系统设置

    private LinearLayout layHelp;// 帮助与反馈
    private LinearLayout layAppMgr; //应用管理


    /**
     * With this constructor context starts as null and is filled by getMyView.
     */
    public MyFragment() {
        super();
    }

    /**
     * The Intents in every click handler are built from this context. When the system recreates
     * the page through the no-argument constructor, the context is taken from its activity.
     */
    public MyFragment(Context context) {
        super();
        this.context = context;
    }

    /**
     * Inflates with attachToRoot false, so the fragment machinery adds the view itself. Filling
     * context first means the handlers set up later in initClick already have it.
     */
    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    /**
     * Adds nothing, so returning to this page does not reload the profile; only initView and a
     * pull-to-refresh do.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every widget is looked up before initData and initClick run, because both use these fields
     * directly.
     */
    @Override
    void initView() {
        fvvUface = view.findViewById(R.id.fvv_my_face);
        tvNickname = view.findViewById(R.id.tv_my_nickname);
        tvUid = view.findViewById(R.id.tv_my_uid);
        rlayLiangId = view.findViewById(R.id.rlayout_my_liangid);
        tvLiangId = view.findViewById(R.id.tv_my_liangid);
        lcvCharmLevel = view.findViewById(R.id.lcv_my_charmlevel);
        lrvRichesLevel = view.findViewById(R.id.lrv_my_richeslevel);
        ivVipLevel = view.findViewById(R.id.iv_my_viplevel);
        rlayEditing = view.findViewById(R.id.rlayout_user_main_info);

        tvAttention = view.findViewById(R.id.tv_my_attention); // 关注人数
        tvfollow = view.findViewById(R.id.tv_my_follow); // 粉丝人数
        layAttention = view.findViewById(R.id.ll_my_attention);// 关注 - 添加点击事件
        layFollow = view.findViewById(R.id.ll_my_follow); // 粉丝 - 添加点击事件

        tvIdCopy = view.findViewById(R.id.tv_my_idcopy);// id复制点击事件

        layWallet = view.findViewById(R.id.layout_my_wallet);// 钱包
        layVip = view.findViewById(R.id.layout_my_mall);// vip商店

        layPackage = view.findViewById(R.id.layout_my_package);// 背包
        layRealname = view.findViewById(R.id.layout_my_realname);// 实名认证
        layAnchorRealname = view.findViewById(R.id.layout_my_anchorrealname);// 主播实名认证
        layLevel = view.findViewById(R.id.layout_my_level);// 等级

        layoutLive = view.findViewById(R.id.layout_my_live);// 我的直播
        layoutFamily = view.findViewById(R.id.layout_my_family); // 我的家族
        layoutBeauty= view.findViewById(R.id.layout_my_beautyss);// 美颜设置
        laySystemsettings = view.findViewById(R.id.layout_my_systemsettings);// 系统设置
        layHelp= view.findViewById(R.id.layout_my_help);// 帮助与反馈

        layAppMgr = view.findViewById(R.id.layout_my_appmgr); //应用管理

        refreshMy= view.findViewById(R.id.refreshLayout_my);

        // Only a superman value of exactly 1 makes the app-management row visible; any other value
        // leaves the visibility set by the layout.
        if (UserInfo.superman==1){
            layAppMgr.setVisibility(View.VISIBLE);
        }

        // initData touches the text views and refreshMy, and initClick attaches listeners to the
        // rows, so both must come after the lookups above.
        initData();
        initClick();
    }

    /**
     * Takes the ResultMsg straight from viewUserInfo and updates the widgets within the same call,
     * then ends the pull-to-refresh gesture.
     */
    public void initData() {
        ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        if (resultMsg.success) {
            Map map = DTH.getMap(resultMsg.getContent());
            // Returns before the finish calls further down, so on this path the refresh indicator
            // is not ended here.
            if (map == null) {
                return;
            }

            String attention = DTH.getStr(map.get("attention"));
            String follow = DTH.getStr(map.get("follow"));
            String nickname = DTH.getStr(map.get("nickname"));
            String uface = DTH.getStr(map.get("uface"));
            String gnumber = DTH.getStr(map.get("gnumber"));

            // Stored in the field rather than a local, because the ID-copy handler reads it after
            // this method returns.
            gnumber_level = DTH.getInt(map.get("gnumber_level"));

            int vipLevel = DTH.getInt(map.get("vip_level"));

            // riches and charm are nested maps, and each gives its slevel as the level shown on
            // its badge.
            Map richesMap = DTH.getMap(map.get("riches"));
            int richesLevel = DTH.getInt(richesMap.get("slevel"));

            Map charmMap = DTH.getMap(map.get("charm"));
            int charmLevel = DTH.getInt(charmMap.get("slevel"));

            // The plain ID text is always built from UserInfo.uid rather than from the response.
            tvUid.setText("ID："+ UserInfo.uid);
            tvLiangId.setText(""+gnumber);
            // For example, gnumber_level 2 shows the special-number block and hides the plain ID;
            // 0 or a negative value does the reverse.
            if (gnumber_level>0){
                rlayLiangId.setVisibility(View.VISIBLE);
                tvUid.setVisibility(View.GONE);
            }else {
                rlayLiangId.setVisibility(View.GONE);
                tvUid.setVisibility(View.VISIBLE);
            }

            // An empty uface from the server draws the avatar from the cached UserInfo.uface, then
            // stores the empty string in that cache.
            if (uface.equals("")){
                fvvUface.setUserFace( UserInfo.uid, UserInfo.uface, 95); //设置用户头像
                fvvUface.setHeadFrame(vipLevel); // 设置头像框
                UserInfo.uface=uface;
            }

            // A non-empty uface replaces both the shown avatar and the cached value. In both
            // branches the frame follows vipLevel and the size argument is 95.
            if (!uface.equals("")){
                fvvUface.setUserFace( UserInfo.uid, uface, 95); //设置用户头像
                fvvUface.setHeadFrame(vipLevel); // 设置头像框
                UserInfo.uface=uface;
            }

            // An empty nickname leaves both the shown text and UserInfo.nickname as they were.
            if (!nickname.equals("")){
                tvNickname.setText(nickname);// 用户名
                UserInfo.nickname=nickname;
            }


            // vipLevel 0 hides the badge. Any other value, negative included, shows the drawable
            // that ImageUtil.getVipLevel returns for it.
            if(vipLevel==0){
                ivVipLevel.setVisibility(View.GONE);
            }

            if (vipLevel!=0) {
                ivVipLevel.setVisibility(View.VISIBLE);
                ivVipLevel.setImageDrawable(ImageUtil.getVipLevel(context, vipLevel));
            }

            // Both badge views get the level from their nested map and the same second argument,
            // 15.
            lrvRichesLevel.setLevelRicheNum(richesLevel,15);//等级
            lcvCharmLevel.setLevelCharmNum(charmLevel,15);

            // The counts arrive as strings and are formatted by StringUtil.moneyToString before
            // display.
            tvAttention.setText(StringUtil.moneyToString(attention));// 关注人数
            tvfollow.setText(StringUtil.moneyToString(follow));// 粉丝人数

            if (loadOrRefresh==1){
                refreshMy.finishLoadMore();
            }else {
                refreshMy.finishRefresh(300);
            }
        }
        else {
            // When the request fails, only the refresh is ended, with the same 300 argument, and
            // the widgets keep the values they had.
            refreshMy.finishRefresh(300);
        }
    }

    /**
     * Has no body; this page loads its data from initView and the refresh listener instead.
     */
    @Override
    void loadData() {

    }

    /**
     * All handlers except the beauty and ID-copy ones begin with the shared "MyFragment" check. A
     * tap is dropped whenever NoDoubleClickUtils reports it as a double click for that key.
     */
    public void initClick() {
        rlayEditing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyEditingActivity.class);
                startActivity(intent);
            }
        });

        // Fans and follows open the same list activity; stype 1 here and 2 on the next row pick
        // which list it shows.
        layAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyMessageMaillistActivity.class);
                intent.putExtra("stype", 1);
                startActivity(intent);
            }
        });

        layFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyMessageMaillistActivity.class);
                intent.putExtra("stype", 2);
                startActivity(intent);
            }
        });

        layWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                // isyouth is compared only with "0" and "1", so any other value makes the tap do
                // nothing. On the blocked path removeCmdId is called with the key used by the
                // check above before the toast is shown.
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, MyWalletActivity.class);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }

            }
        });

        // Same youth-mode gate and key handling as the wallet row, leading to the mall activity.
        layVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, MyMallActivity.class);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }
            }
        });

        // Same youth-mode gate as the wallet row, leading to the backpack activity.
        layPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, MyPackageActivity.class);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }
            }
        });

        // Shares MyRealNameActivity with the anchor row; stype 0 here and 1 there pick the
        // personal or anchor form.
        layRealname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyRealNameActivity.class);
                intent.putExtra("stype", 0);
                startActivity(intent);
            }
        });

        // Same youth-mode gate as the wallet row, leading to the level page.
        layLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, MyLevelActivity.class);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }

            }
        });

        layAnchorRealname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyRealNameActivity.class);
                intent.putExtra("stype", 1);
                startActivity(intent);
            }
        });

        // WebByTokenActivity serves this row, the family row and app management. Only the
        // Constants URL passed as the "url" extra differs between them.
        layoutLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, WebByTokenActivity.class);
                    intent.putExtra("url", Constants.MYLIVE_URL);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }
            }
        });

        layoutFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (UserInfo.isyouth.equals("0")) {
                    if (context == null) return;
                    Intent intent = new Intent(context, WebByTokenActivity.class);
                    intent.putExtra("url", Constants.MYFAMILY_URL);
                    startActivity(intent);
                } else if (UserInfo.isyouth.equals("1")) {
                    NoDoubleClickUtils.removeCmdId("MyFragment");
                    DialogUtil.showToastTop(context, "青少年模式开启中,本功能暂不可用");
                }
            }
        });

        // The youth check runs before the debounce check, and the debounce check runs only after
        // PermissionUtil.checkPermission passes. A blocked tap or a failed check therefore never
        // reaches the "MyFragment" key.
        layoutBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.isyouth.equals("1")){
                    DialogUtil.showToastTop(context,"青少年模式开启中，本功能暂不可用");
                    return;
                }
                if (PermissionUtil.checkPermission(getActivity())) {
                    if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                    if (context == null) return;
                    Intent intent = new Intent(context, MyBeautySettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Settings and help are not gated by youth mode; they only need the debounce check and a
        // context.
        laySystemsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MySystemSettingsActivity.class);
                startActivity(intent);
            }
        });

        layHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, MyHelpActivity.class);
                startActivity(intent);
            }
        });

        // Reached only through the row that initView shows when superman is 1, and not gated by
        // youth mode.
        layAppMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("MyFragment")) return;
                if (context == null) return;
                Intent intent = new Intent(context, WebByTokenActivity.class);
                intent.putExtra("url", Constants.APP_MGR_URL);
                startActivity(intent);
            }
        });

        // Copies whatever the header shows, with no debounce check. For example, gnumber_level 1
        // copies tvLiangId's text, while 0 copies UserInfo.uid turned into a string.
        tvIdCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnumber_level>0){
                    KeyBoardUtil.copyContentToClipboard(context,tvLiangId.getText().toString());
                }else {
                    KeyBoardUtil.copyContentToClipboard(context, ""+ UserInfo.uid);
                }
            }
        });


        //设置 Header 为 SVGARefreshHeader
        refreshMy.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refreshMy.isRefreshing();
        //刷新时禁止内容操作
        refreshMy.setDisableContentWhenRefresh(true);
        //加载时禁止内容操作
        refreshMy.setDisableContentWhenLoading(true);


        // A pull sets loadOrRefresh to 0 so that initData ends with finishRefresh(300). It also
        // clears LastVisiblePosition and calls autoRefresh before reloading.
        refreshMy.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadOrRefresh = 0;
                LastVisiblePosition = 0;
                refreshMy.autoRefresh();
                initData();
            }
        });
    }
}
