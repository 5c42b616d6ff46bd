/*
 * Shows a bottom-anchored dialog with one live room's standing on the charm ranking: the anchor's
 * face, nickname, gender, charm and anchor level, time and income for this session and for the
 * current ranking period, and either a rank panel or an unranked panel. onCreate binds the views
 * and then calls initData. initData requests the data by liveId, fills the views and passes the
 * raw result map to the host activity's updateSuperList so the room's own list shows the same
 * data. The refresh icon reruns initData, the rank link opens a web page and closes the dialog,
 * and the help button hands its click to the listener. dismiss clears the "dialog" command id used
 * by NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.activity.StartLiveActivity;
import com.raldelia.live.activity.StartLiveTencentActivity;
import com.raldelia.live.activity.WebByTokenActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;

import java.util.Map;

//直播间魅力榜弹窗
public class LiveroomCharmListDialog extends Dialog {

    /**
     * Context is used for toasts, fonts and drawables; activity is used to start pages and to
     * receive updateSuperList.
     */
    private Context context;
    private Activity activity;

    private ImageView ivRefresh;
    private FaceVipView fvvUface;
    private TextView tvNickname;
    private ImageView ivGender;
    private TextView tvThisTime;
    private TextView tvThisIncome;
    private TextView tvDayIncome;
    private TextView tvDayTime;
    private TextView tvLookRank;
    private TextView tvGiftHelp;
    private RelativeLayout rlDown;
    private RelativeLayout rlUp;
    private TextView tvUpRank;
    private TextView tvUpFile;
    private TextView tvTitle;
    private LevelCharmView lcvCharmLevel;
    private ImageView ivAnchorLevelImg;

    private int liveId;
    /**
     * A uid of 0 hides the help button in onCreate and makes its click handler return early.
     */
    private int uid = 0;
    /**
     * Comes from the caller and only drives the anchor level image, so a refresh never changes
     * that image.
     */
    private int anchorLevel = 0;
    /**
     * Set only by the seven-argument constructor and invoked only from the help button.
     */
    private LiveroomCharmListDialogListener listener;

    public LiveroomCharmListDialog(Context context, Activity activity, int liveId, int uid, int anchorLevel, int themeResId) {
        super(context, themeResId);

        this.context = context;
        this.activity = activity;
        this.liveId = liveId;
        this.uid = uid;
        this.anchorLevel = anchorLevel;
    }

    public LiveroomCharmListDialog(Context context, Activity activity, int liveId, int uid, int anchorLevel, int themeResId, LiveroomCharmListDialogListener listener) {
        super(context, themeResId);

        this.context = context;
        this.activity = activity;
        this.liveId = liveId;
        this.uid = uid;
        this.anchorLevel = anchorLevel;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_liveroom_charmlist);

        // The dialog closes on an outside tap and sits at the bottom of the screen.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);

        ivRefresh = findViewById(R.id.iv_superrank_refresh);
        fvvUface = findViewById(R.id.fvv_superrank_charmface);
        tvNickname = findViewById(R.id.tv_superrank_charmnickname);
        ivGender = findViewById(R.id.iv_superrank_charmgender);
        tvThisTime = findViewById(R.id.tv_superrank_thistime);
        tvThisIncome = findViewById(R.id.tv_superrank_thisincome);
        tvDayIncome = findViewById(R.id.tv_superrank_dayincome);
        tvDayTime = findViewById(R.id.tv_superrank_daytime);
        tvLookRank = findViewById(R.id.tv_superrank_lookrank);
        tvGiftHelp = findViewById(R.id.btn_superrank_gifthelp);
        rlDown = findViewById(R.id.rl_superrank_down);
        rlUp = findViewById(R.id.rl_superrank_up);
        tvUpRank = findViewById(R.id.tv_superrank_uprank);
        tvUpFile = findViewById(R.id.tv_superrank_upfile);
        tvTitle = findViewById(R.id.tv_superrank_title);
        lcvCharmLevel = findViewById(R.id.lcv_superrank_charmlevel);
        ivAnchorLevelImg = findViewById(R.id.iv_superrank_anchorlevel);

        // The request returns its ResultMsg directly, so the views are filled before the click
        // listeners below are attached.
        initData();

        if (uid==0) {
            tvGiftHelp.setVisibility(View.GONE);
        }

        //刷新
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh repeats the full request and redraw, and also pushes the new data to the
                // host activity again.
                initData();
                DialogUtil.showToastTop(context, "正在刷新...");
            }
        });

        //查看魅力榜
        tvLookRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebByTokenActivity.class);
                intent.putExtra("url", Constants.LIVE_PLATFORM_TOP_URL);
                activity.startActivity(intent);
                // The dialog closes once the web page has been started, so it does not stay open
                // behind that page.
                dismiss();
            }
        });

        //帮助他
        tvGiftHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when NoDoubleClickUtils reports a repeat under the "dialog" id;
                // dismiss removes that id again.
                if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    return;
                }
                // Checked again here even though the button is hidden when uid is 0.
                if (uid==0) {
                    return;
                }
                listener.onClick(view);
                dismiss();
            }
        });
    }

    private void initData() {
        // When msg.success is false, nothing is shown, not even a toast, and the views keep their
        // earlier content.
        ResultMsg msg = RequestConnectionUtil.platformAnchorTopAnchorInfo(liveId);
        if (msg.success) {
            Map resultMap = DTH.getMap(msg.getContent());
            // A null or empty content map only shows the "failed to get user info" toast; the
            // views are left untouched.
            if (resultMap!=null && resultMap.size()!=0) {
                // Reads the anchor's fields from a nested "anchor" map, while timing, income and
                // rank come from the top-level map.
                Map anchorMap = DTH.getMap(resultMap.get("anchor"));
                int aUid = DTH.getInt(anchorMap.get("uid"));
                String aUface = DTH.getStr(anchorMap.get("uface"));
                String aNickname = DTH.getStr(anchorMap.get("nickname"));
                boolean aUsex = DTH.getBool(anchorMap.get("usex"));
                int aVipLevel = DTH.getInt(anchorMap.get("vip_level"));
                int aCharmLevel = DTH.getInt(anchorMap.get("charm_level"));
                int durationTime = DTH.getInt(resultMap.get("duration_time"));
                String anchorIncome = DTH.getStr(resultMap.get("anchor_income"));
                int durationCurTop = DTH.getInt(resultMap.get("duration_curtop"));
                String anchorIncomeCurTop = DTH.getStr(resultMap.get("anchor_income_curtop"));
                int topIndex = DTH.getInt(resultMap.get("anchor_topindex"));
                int topLevel = DTH.getInt(resultMap.get("anchor_toplevel"));
                String top_title = DTH.getStr(resultMap.get("top_title"));
                // A topIndex of 0 shows the unranked panel and a positive one shows the rank
                // panel; a negative value changes neither panel, so the earlier visibility stays.
                if (topIndex==0) {
                    rlDown.setVisibility(View.VISIBLE);
                    rlUp.setVisibility(View.GONE);
                }
                if (topIndex>0) {
                    rlUp.setVisibility(View.VISIBLE);
                    rlDown.setVisibility(View.GONE);
                    // For example, topIndex 3 and topLevel 2 give "第3名" and "第2档"; a topLevel of 0
                    // leaves the previous tier text in place.
                    tvUpRank.setText("第"+topIndex+"名");
                    if (topLevel!=0) {
                        tvUpFile.setText("第"+topLevel+"档");
                    }
                }
                // Both durations go through TimeUtil.formatTimeS: one for this session and one for
                // the current ranking period.
                String tvThisTimeText = TimeUtil.formatTimeS(durationTime);
                String tvDayTimeText = TimeUtil.formatTimeS(durationCurTop);
                tvTitle.setText(top_title);

                // The title font is loaded from the assets on every initData call, so each refresh
                // creates a new Typeface.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/biaotihei.ttf");
                tvTitle.setTypeface(typeface);

                fvvUface.setUserFace(aUid, aUface, 106.0F);
                fvvUface.setHeadFrame(aVipLevel);
                tvNickname.setText(aNickname);
                ivGender.setImageDrawable(ImageUtil.judgeSex(context, aUsex));
                lcvCharmLevel.setLevelCharmNum(aCharmLevel, 13);
                // Uses the constructor's anchorLevel and not a value from the response.
                ivAnchorLevelImg.setImageDrawable(ImageUtil.getAnchorLevelImage(context, anchorLevel));
                tvThisTime.setText(tvThisTimeText);
                tvThisIncome.setText(StringUtil.moneyToString(anchorIncome));
                tvDayIncome.setText(StringUtil.moneyToString(anchorIncomeCurTop));
                tvDayTime.setText(tvDayTimeText);

                //刷新列表
                if (Constants.LIVE_SDK_TYPE == 1) {
                    if (activity instanceof LiveTencentActivity)
                        ((LiveTencentActivity) activity).updateSuperList(resultMap);
                    if (activity instanceof StartLiveTencentActivity)
                        ((StartLiveTencentActivity) activity).updateSuperList(resultMap);
                }
                if (Constants.LIVE_SDK_TYPE == 2) {
                    if (activity instanceof LiveAudienceActivity)
                        ((LiveAudienceActivity) activity).updateSuperList(resultMap);
                    if (activity instanceof StartLiveActivity)
                        ((StartLiveActivity) activity).updateSuperList(resultMap);
                }
            } else {
                DialogUtil.showToastTop(context, "获取用户资料失败");
            }
        }
    }

    /**
     * Implemented by the caller to act on the help button's click before the dialog closes.
     */
    public interface LiveroomCharmListDialogListener {
        void onClick(View v);
    }

    @Override
    public void dismiss() {
        // The "dialog" id is removed after every close, however the dialog was closed, so the next
        // dialog's guarded click is not blocked.
        super.dismiss();

        //移除正在执行的命令
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
