/*
 * Shows a bottom dialog with three tabs of PK content: live friends, recommended rooms and the
 * user's own PK history. One ListView is shared by all three, and each tab swaps in its own
 * adapter. Every tab loader first calls changePKListView to grey out all titles and hide the empty
 * views and the user header. It then highlights its own title and requests its data, showing its
 * empty view when the data is missing. onCreate must run initView before initData and initClick,
 * because both use the fields it assigns. The friend tab loads by default.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.adapter.PkHistoryAdapter;
import com.raldelia.live.adapter.PkListViewAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.LevelCharmView;
import com.raldelia.live.view.ViewNullTitle;

import java.util.List;
import java.util.Map;

/*************************************
 * 功能描述：PK弹窗 列表类型弹窗
 ***********************************/
public class PkListDialog extends Dialog {
    //上下文 申请直播间ID
    private Context context;
    /**
     * Live room id passed to each PkListViewAdapter and to LiveroomPkListSetDialog.
     */
    private int applyLiveid;
    
    public PkListDialog(Context context, int applyLiveid, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.applyLiveid = applyLiveid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_pklist);
        setCanceledOnTouchOutside(true);
        getWindow().setDimAmount(0);
        getWindow().setGravity(Gravity.BOTTOM);
        //初始化视图 初始化数据 初始化监听事件
        initView();
        initData();
        initClick();
    }

    /**
     * 定义视图
     */
    private TextView tvFriendTitle; //好友标题文本
    private TextView tvTuiJianTitle; //推荐标题文本
    private TextView tvHistoryTitle; //历史标题文本
    private ImageView ivOther; //其他图标
    /**
     * The header row and tvHistory are visible only on the history tab when the log is non-empty
     * and the user info request succeeds.
     */
    private RelativeLayout rlayUserInfo; //用户信息栏
    private ImageView ivUface; //用户头像
    private TextView tvNickname; //用户昵称
    private LevelCharmView lcvCharmLevel; //用户魅力等级
    private ProgressBar pbAllWin; //胜率总进度
    private TextView tvWins; //总胜场
    private TextView tvAllBalances; //总收益
    private TextView tvHistory; //历史文本
    private ListView lvPkList; //内容列表
    private ViewNullTitle vntNoFriendLiving; //暂无好友正在直播
    private ViewNullTitle vntNoTuiJianLiving; //暂无推荐
    private ViewNullTitle vntNoHistoryLived; //暂无历史战绩

    /**
     * 初始化pk列表视图
     */
    private void initView(){
        //声明对象
        tvFriendTitle = findViewById(R.id.tv_pklist_friend_title); //好友标题文本
        tvTuiJianTitle = findViewById(R.id.tv_pklist_tuijian_title); //推荐标题文本
        tvHistoryTitle = findViewById(R.id.tv_pklist_history_title); //历史标题文本
        ivOther = findViewById(R.id.iv_pklist_other); //其他图标
        rlayUserInfo = findViewById(R.id.rlayout_pklist_userinfo); //用户信息栏
        ivUface = findViewById(R.id.iv_pklist_uface); //用户头像
        tvNickname = findViewById(R.id.tv_pklist_nickname); //用户昵称
        lcvCharmLevel = findViewById(R.id.lcv_pklist_charmlevel); //用户魅力等级
        pbAllWin = findViewById(R.id.pb_pklist_allwin); //胜率总进度
        tvWins = findViewById(R.id.tv_pklist_wins); //总胜场
        tvAllBalances = findViewById(R.id.tv_pklist_allbalances); //总收益
        tvHistory = findViewById(R.id.tv_pklist_history); //历史文本
        lvPkList = findViewById(R.id.lv_pklist); //内容列表
        //声明空布局
        vntNoFriendLiving = findViewById(R.id.vnt_pklist_nofriendliving); //暂无好友正在直播
        vntNoTuiJianLiving = findViewById(R.id.vnt_pklist_notuijianliving); //暂无推荐
        vntNoHistoryLived = findViewById(R.id.vnt_pklist_nohistorylived); //暂无历史战绩
        //设置点击item不要背景色
        lvPkList.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 初始化数据 默认显示好友直播
     */
    private void initData() {
        // The friend tab is the one shown when the dialog opens.
        getFriendData(); //好友直播数据
    }

    /**
     * 获取好友直播数据，同时改高亮文本和调整默认布局
     */
    public void getFriendData() {
        //重设视图
        changePKListView();
        //变默认布局
        tvFriendTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        // The reset must come first. The highlight is then applied only to this title, so exactly
        // one tab looks selected.
        tvFriendTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        //请求数据
        ResultMsg resultMsg = RequestConnectionUtil.getPkList(2);
        // 获取数据
        if (resultMsg.success) {
            // The friend tab asks getPkList for argument 2, and the recommended tab asks for
            // argument 0.
            List list = DTH.getList(resultMsg.getContent());
            // The adapter is set even when list is null or empty; on a failed request the list is
            // cleared.
            PkListViewAdapter adapter = new PkListViewAdapter(context, list, applyLiveid);
            lvPkList.setAdapter(adapter);
            // 列表为空时显示空布局,否则隐藏空布局
            if (list == null || list.size() == 0) {
                vntNoFriendLiving.setVisibility(View.VISIBLE);
                vntNoFriendLiving.setNullTitle("暂无好友正在直播");
            } else {
                vntNoFriendLiving.setVisibility(View.GONE);
            }
        } else {
            // Clearing the adapter removes the rows left by the previously shown tab before the
            // empty view appears.
            lvPkList.setAdapter(null);
            vntNoFriendLiving.setVisibility(View.VISIBLE);
            vntNoFriendLiving.setNullTitle("暂无好友正在直播");
        }
    }

    /**
     * 获取推荐数据，同时改高亮文本和调整默认布局
     */
    public void getTuiJianData() {
        //重设视图
        changePKListView();
        //变默认布局
        tvTuiJianTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        tvTuiJianTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        //请求数据
        ResultMsg resultMsg = RequestConnectionUtil.getPkList(0);
        // 获取数据
        if (resultMsg.success) {
            List list = DTH.getList(resultMsg.getContent());
            // Follows the same flow as getFriendData, but uses the recommended request and its own
            // empty view.
            PkListViewAdapter adapter = new PkListViewAdapter(getContext(), list, applyLiveid);
            lvPkList.setAdapter(adapter);
            // 列表为空时显示空布局,否则隐藏空布局
            if (list == null || list.size() == 0) {
                vntNoTuiJianLiving.setVisibility(View.VISIBLE);
                vntNoTuiJianLiving.setNullTitle("暂无推荐");
            } else {
                vntNoTuiJianLiving.setVisibility(View.GONE);
            }
        } else {
            lvPkList.setAdapter(null);
            vntNoTuiJianLiving.setVisibility(View.VISIBLE);
            vntNoTuiJianLiving.setNullTitle("暂无推荐");
        }
    }

    /**
     * 获取历史数据，同时改高亮文本和调整默认布局
     */
    public void getHistoryData() {
        //重设视图
        changePKListView();
        //变默认布局
        tvHistoryTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
        tvHistoryTitle.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
        //请求战绩数据
        ResultMsg scoreResultMsg = RequestConnectionUtil.pkScore();
        // 获取数据
        if (scoreResultMsg.success) {
            //获取并处理返回数据
            Map map = DTH.getMap(scoreResultMsg.getContent());
            // allcount, wincount and income come from the score map. If the score request fails,
            // these views keep whatever they last showed.
            int allcount = DTH.getInt(map.get("allcount"));
            int wincount = DTH.getInt(map.get("wincount"));
            String balances = DTH.getStr(map.get("income"));
            //赋值
            tvWins.setText("胜场: " + wincount + "/" + allcount);
            tvAllBalances.setText(StringUtil.moneyToString(balances));
            // The win rate is computed in float percent, for example 3 wins of 4 gives 75.0, and
            // DTH.getInt turns it into the bar's progress.
            pbAllWin.setProgress(DTH.getInt(Float.valueOf(wincount * 100.0F / allcount)));
        }
        //请求历史列表数据
        ResultMsg listResultMsg = RequestConnectionUtil.pkLog();
        //获取数据
        if (listResultMsg.success) {
            List list = DTH.getList(listResultMsg.getContent());
            PkHistoryAdapter adapter = new PkHistoryAdapter(getContext(), list);
            // The history adapter replaces the current one before the empty check, as in the other
            // tabs.
            lvPkList.setAdapter(adapter);
            // 列表为空时显示空布局,否则显示用户信息
            if (list == null || list.size() == 0) {
                vntNoHistoryLived.setVisibility(View.VISIBLE);
                vntNoHistoryLived.setNullTitle("暂无历史战绩");
            } else {
                //请求自己信息
                ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
                // The user's own info is requested only when the history log has entries. Its
                // charm map supplies the level shown in the header.
                if (resultMsg.success) {
                    Map map = DTH.getMap(resultMsg.getContent());
                    // A null info map returns early. changePKListView has already hidden both the
                    // header and the empty view, so only the list is visible.
                    if (map == null) {
                        return;
                    }
                    Map charm = DTH.getMap(map.get("charm"));
                    int slevel = DTH.getInt(charm.get("slevel"));
                    //显示信息
                    vntNoHistoryLived.setVisibility(View.GONE);
                    rlayUserInfo.setVisibility(View.VISIBLE);
                    tvHistory.setVisibility(View.VISIBLE);
                    //用户头像
                    ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(UserInfo.uid)
                            , UserInfo.uface, 3, Constants.DefaultUserFace);
                    //文本赋值
                    tvNickname.setText(UserInfo.nickname);
                    lcvCharmLevel.setLevelCharmNum(slevel, 13);
                }
            }

        } else {
            // A failed log request clears the list and shows the history empty view, even when the
            // score views were just filled.
            lvPkList.setAdapter(null);
            vntNoHistoryLived.setVisibility(View.VISIBLE);
            vntNoHistoryLived.setNullTitle("暂无历史战绩");
        }
    }

    /**
     * 监听事件
     */
    private void initClick(){
        //好友标题文本
        tvFriendTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载好友数据
                getFriendData();
            }
        });
        //推荐标题文本
        tvTuiJianTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载推荐数据
                getTuiJianData();
            }
        });
        //历史标题文本
        tvHistoryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载历史数据
                getHistoryData();
            }
        });
        //其他图标
        ivOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, which frees the "dialog" id. The guard is
                // checked after that, and only then is the settings dialog opened.
                dismiss();
                //点击过快 重复点击判断
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    new LiveroomPkListSetDialog(context, applyLiveid, R.style.gift_dialog_style).show();
                }
            }
        });
    }

    /**
     * 重置标题样式并隐藏空布局和用户信息
     */
    private void changePKListView(){
        // Every title goes back to grey and the 14-size style. All three empty views, the header
        // and tvHistory are hidden, so each tab starts from the same base.
        tvFriendTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvTuiJianTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvHistoryTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvFriendTitle.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvTuiJianTitle.setTextAppearance(context, R.style.textSize14_styleNormal);
        tvHistoryTitle.setTextAppearance(context, R.style.textSize14_styleNormal);
        vntNoFriendLiving.setVisibility(View.GONE);
        vntNoTuiJianLiving.setVisibility(View.GONE);
        vntNoHistoryLived.setVisibility(View.GONE);
        rlayUserInfo.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing frees the shared "dialog" id, as in the other dialogs of this package.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
