/*
 * Shows the live-room gift picker as a bottom-anchored dialog. It builds one GiftLuckyAllFragment
 * page for each gift group with showtype 1, and every page shares one TabGirdGroup that records
 * the current selection. sendGift reads that selection, calls GiftSendHelper.SendGift and
 * registers a listener that posts the outcome to mHandler2 on the main looper. There, what 2 plays
 * the effect on the host activity, refreshes the balance and may show the combo button; what 3
 * offers a recharge; what 4 shows the message. The combo button counts down from 5 seconds through
 * mHandler, and each tick queues the next until zero hides it.
 */
package com.raldelia.live.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.GiftSendHelper;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;
import com.raldelia.live.adapter.TopTabNavPagerAdapter;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.fragment.GiftLuckyAllFragment;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 房间-礼物
 */
public class LiveroomGiftDialog extends DialogFragment implements TabLayout.OnTabSelectedListener {
    /**
     * Kept from the constructor (from getActivity() once recreated) rather than taken from
     * getContext(), so click handlers and the tab styling use this reference even after the dialog
     * has been detached.
     */
    private Context context;
    /**
     * Host activity. In mHandler2 case 2 it is cast to LiveTencentActivity or
     * LiveAudienceActivity, depending on Constants.LIVE_SDK_TYPE.
     */
    private Activity activity;
    /**
     * All gift groups, but only those with showtype 1 become pages.
     */
    private List<GiftGroupBean> GiftGroupLists;

    private ViewPager VP_gifts;
    private TabLayout tableLayout;
    private TabLayout gift_tab;
    private TopTabNavPagerAdapter adapter;
    /**
     * Titles in page order, so title i belongs to tab i in getTabView.
     */
    List<String> ListTitle = new ArrayList<>();
    /**
     * Receiver uid, passed with liveId to GiftSendHelper.SendGift.
     */
    private int touid;
    private int liveId;
    /**
     * Shared with every page fragment: the pages write the selection and sendGift reads it. A
     * GiftId of 0 means nothing is selected.
     */
    private TabGirdGroup tabGirdGroup = new TabGirdGroup();

    private TextView tvSendGift;     //礼物
    private TextView tvWealth;       //财富
    private TextView tvFirstCharge;     //首充
    private TextView tvExchange;    //兑换

    /**
     * Replaces tvSendGift after a successful send when the selection's lian flag is true; each tap
     * on it sends again.
     */
    private View mBtnSendLian;  //连赠
    private TextView mLianText; //连赠文字
    protected static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();


     /**
      * Dialog fragment with a custom constructor. If the fragment manager recreates it, it comes
      * through the no-arg constructor and onCreateView takes these values from the activity, the
      * gift cache and the "uid" and "liveid" arguments.
      */
     public LiveroomGiftDialog(Context context, Activity activity,  List<GiftGroupBean> GiftGroupLists, int touid, int liveId) {
        this.context = context;
        this.activity = activity;
        this.GiftGroupLists = GiftGroupLists;
        this.touid = touid;
        this.liveId = liveId;
    }

    /**
     * Used on recreation; context stays null here, which is what onCreateView checks to reload its
     * state.
     */
    public LiveroomGiftDialog() {
    }

    /**
     * The gift pages are built anew in onCreateView with the list and the shared TabGirdGroup. The
     * saved pages (the child fragment manager's state under this key) would come back without
     * either, so they are dropped before they are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        //用于消除背景对话框后面的半透明的遮罩
        super.onStart();
        // The dialog and its window exist by onStart. Bottom gravity, full width and wrap height
        // make a bottom sheet, and the transparent drawable removes the default frame.
        Window window = getDialog().getWindow();
        window.setDimAmount(0.0f);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A null context means the no-arg constructor was used, so the values come from the
        // activity, the gift cache and the arguments.
        if (context == null) {
            context = activity = getActivity();
            GiftGroupLists = Gifts.GetgiftGroupLists();
            touid = getArguments().getInt("uid");
            liveId = getArguments().getInt("liveid");
        }
        View root = inflater.inflate(R.layout.dialog_gift, container);

        tvSendGift = (TextView) root.findViewById(R.id.tv_gift_send);
        tvWealth = (TextView) root.findViewById(R.id.tv_gift_wealth);
        tvFirstCharge = (TextView) root.findViewById(R.id.tv_gift_topup);
        tvExchange = (TextView) root.findViewById(R.id.tv_gift_exchange);
        gift_tab = (TabLayout) root.findViewById(R.id.gift_tab);

        mBtnSendLian = root.findViewById(R.id.btn_send_lian);
        mLianText = (TextView) root.findViewById(R.id.lian_text);
        VP_gifts = (ViewPager) root.findViewById(R.id.VP_gifts);
        tableLayout = (TabLayout) root.findViewById(R.id.tab);

        // The child fragment manager ties the gift pages to this dialog rather than to the
        // activity.
        adapter = new TopTabNavPagerAdapter(getChildFragmentManager(), context);
        // Pages and titles are added together, so their indexes match. With showtypes [1, 2, 1],
        // two pages are built, for groups 0 and 2.
        for (int y = 0;   y < GiftGroupLists.size(); y++) {
            GiftGroupBean giftGroupBean = GiftGroupLists.get(y);
            if(giftGroupBean.getShowtype()==1){
                GiftLuckyAllFragment giftLuckyAllFragment = new GiftLuckyAllFragment(context,giftGroupBean.getGifts(), this,tabGirdGroup);
                adapter.addFragment(giftLuckyAllFragment);
                ListTitle.add(giftGroupBean.getSname());

            }
        }

        adapter.setList(ListTitle.toArray(new String[ListTitle.size()]));
        //TabLayout 和 ViewPager 关联后，原始tab会被自动移除添加的数据
        tableLayout.setVisibility(View.GONE);
        VP_gifts.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views further
        // down must be set after this call.
        gift_tab.setupWithViewPager(VP_gifts);
        gift_tab.setVisibility(View.VISIBLE);
        gift_tab.setOnTabSelectedListener(this);

        // Keeps the tab selection in step when the user swipes pages.
        VP_gifts.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(gift_tab));
        // Keeps one page on each side of the current page alive.
        VP_gifts.setOffscreenPageLimit(1);

        // The tab count comes from the adapter, so getTabView(i) looks up title i.
        for (int i = 0; i < gift_tab.getTabCount(); i++) {
            //给每一个 tab 设置视图内容,在onTabSelected中得到响应
            TabLayout.Tab tab = gift_tab.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
            }
        }


        // The result is used directly, so the balance is fetched before the view is returned. On
        // failure the wealth label keeps its layout text.
        ResultMsg resultMsg = RequestConnectionUtil.getBalance();

        if (resultMsg.isSuccess()) {

            String balance = resultMsg.getContent().toString();
            tvWealth.setText(StringUtil.getThousandth(balance));

        }

        tvFirstCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces on the shared "dialog" id; dismiss() removes that id again.
                if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    return;
                }
                // This dialog closes before the first-charge dialog opens, so the two are never
                // shown at once.
                dismiss();
                new GiftFirstChargeDialog(context, activity,R.style.gift_dialog_style).show();

            }
        });

        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                    return;
                }
                dismiss();
                new GiftExchangeDialog(context, R.style.gift_dialog_style).show();
            }
        });


      tvSendGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGift();
                }
            });
        mBtnSendLian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the previous animation lets rapid taps restart it from the beginning.
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
                animation = AnimationUtils.loadAnimation(context, R.anim.anim_keep_send_gifts);
                mBtnSendLian.startAnimation(animation);
                sendGift();
            }
        });



        return root;

    }

  /**
   * Forwards changePosition to every gift page in the adapter.
   */
  public void  changePosition() {


         List<Fragment> listFragment = adapter.getFragmentList();
         for (int i = 0; i < listFragment.size(); i++) {
             Fragment fragment_vip = listFragment.get(i);
             if (fragment_vip instanceof GiftLuckyAllFragment) {
                 ((GiftLuckyAllFragment) fragment_vip).changePosition();
             }
         }

     }

    /**
     * Sends the selected gift with its count. The result is posted to mHandler2, so the UI work
     * runs on the main looper whichever thread delivers it.
     */
    public void sendGift() {

        // No gift chosen yet: only a toast is shown and nothing is sent.
        if (tabGirdGroup.getGiftId() == 0) {
            DialogUtil.showToastTop(context, "请选择要发送的礼物");
            return;
        }


        try {

            GiftSendHelper.SendGift(liveId, touid, tabGirdGroup.getGiftId(), tabGirdGroup.getGirdGiftCount());

            GiftSendHelper.setDataListener(new GiftSendHelper.DataListener() {
                @Override
                public void onMsgReceived(ResultMsg msg) {

                    Message msg2 = new Message();

                    // Success is acted on only when the host is one of the two live activities; a
                    // result whose content is not a map is dropped.
                    if (msg.success) {

                        if (activity instanceof LiveTencentActivity || activity instanceof LiveAudienceActivity) {

                            Map map = DTH.getMap(msg.getContent());
                            if (map == null) {
                                return;
                            }
                            msg2.obj = map;
                            msg2.what = 2;
                            mHandler2.sendMessage(msg2);

                        }

                    } else {

                        // Code 9 leads to the recharge prompt (what 3); any other failure code
                        // shows its message (what 4).
                        int code = DTH.getInt(msg.getCode());
                        if (code == 9) {

                            msg2.obj = msg.msg;
                            msg2.what = 3;
                            mHandler2.sendMessage(msg2);

                        } else {

                            msg2.obj = msg.msg;
                            msg2.what = 4;
                            mHandler2.sendMessage(msg2);
                        }

                    }

                }
            });


        } catch (Exception e) {
            // Exceptions from sending or from registering the listener are only logged; the user
            // sees nothing.
            MyLog.e("Liveroom_sendGift", "run:" + e.getMessage());
        }

    }


    /**
     * The last combo-button animation, kept so the next tap can cancel it.
     */
    Animation animation;

    /**
     * Set while the combo button shows, so showLianBtn does not restart the countdown.
     */
    private boolean mShowLianBtn;
    /**
     * Seconds left before the combo button hides.
     */
    private int mLianCountDownCount;
    /**
     * Message id for the countdown ticks on mHandler.
     */
    private static final int WHAT_LIAN = 100;


    //隐藏连赠按钮
    private void hideLianBtn() {
        // Pending ticks are removed first, so no later tick can fire after the button is hidden.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_LIAN);
        }
        if (mBtnSendLian != null && mBtnSendLian.getVisibility() == View.VISIBLE) {
            mBtnSendLian.setVisibility(View.GONE);
            tvSendGift.setVisibility(View.VISIBLE);
            mShowLianBtn = false;
        }
    }

    //显示连赠按钮
    private void showLianBtn() {
        // Repeated sends during the countdown return here, so they do not extend it.
        if (mShowLianBtn) {
            return;
        }
        if (mLianText != null) {
            mLianText.setText("5s");
        }
        // The first tick comes after 1000 ms. The count goes 5, 4, 3, 2, 1, and at about 5 s it
        // reaches 0 and hides the button.
        mLianCountDownCount = 5;
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_LIAN);
            mHandler.sendEmptyMessageDelayed(WHAT_LIAN, 1000);
        }
        if (mBtnSendLian.getVisibility() == View.GONE) {
            tvSendGift.setVisibility(View.INVISIBLE);
        }
        // tvSendGift becomes INVISIBLE rather than GONE, so it keeps its space while the combo
        // button sits on top.
        if (mBtnSendLian != null && mBtnSendLian.getVisibility() == View.GONE) {
            mBtnSendLian.setVisibility(View.VISIBLE);
            mBtnSendLian.bringToFront();
            tvSendGift.setVisibility(View.INVISIBLE);
            mShowLianBtn = true;

        }
    }

    /**
     * Dispatches send results on the main looper: 1 is a countdown tick like mHandler's, 2 is
     * success, 3 is failure code 9, and 4 is any other failure.
     */
    Handler mHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLianCountDownCount--;
                    if (mLianCountDownCount == 0) {
                        hideLianBtn();
                    } else {
                        if (mLianText != null) {
                            mLianText.setText(mLianCountDownCount + "s");
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(WHAT_LIAN, 1000);
                            }
                        }
                    }
                    break;

                case 2:

                    Map msgGift = DTH.getMap(msg.obj);
                    if (msgGift == null) {
                        return;
                    }
                    // The new balance comes from the result map and is formatted the same way as
                    // in onCreateView.
                    String balance = DTH.getStr(msgGift.get("balance"));
                    // LIVE_SDK_TYPE decides which activity class the host is cast to; that class
                    // receives the gift map for its effect and its event call.
                    if (Constants.LIVE_SDK_TYPE == 1) {
                        ((LiveTencentActivity) activity).startSvga(msgGift);
                        ((LiveTencentActivity) activity).evenPoint(msgGift);


                    }
                    if (Constants.LIVE_SDK_TYPE == 2) {
                        ((LiveAudienceActivity) activity).startSvga(msgGift);
                        ((LiveAudienceActivity) activity).evenPoint(msgGift);


                    }

                    // getLian defaults to true, so the combo button shows unless the selection
                    // turned it off.
                    if (tabGirdGroup.getLian() == true) showLianBtn();
                    tvWealth.setText(StringUtil.getThousandth(balance));

                    break;


                case 3:

                    final String str = DTH.getStr(msg.obj);
                // Offers to close or to recharge. Recharging dismisses this dialog and opens the
                // first-charge dialog, guarded by the same debounce id.
                DialogUtil.showMsgConfirmCancelDialog(context, "发送失败," + str, "关闭", "去充值");
                DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                    @Override
                    public void onCancelClick(MsgConfirmCancelDialog dialog) {

                        dialog.dismiss();


                    }

                    @Override
                    public void onConfirmClick(MsgConfirmCancelDialog dialog) {

                        dialog.dismiss();

                        if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                            return;
                        }
                            dismiss();
                            new GiftFirstChargeDialog(context, activity,R.style.gift_dialog_style).show();


                    }
                });
                break;

            case 4:

                String str2 = DTH.getStr(msg.obj);
                // Shows the server's failure text in a single-button dialog.
                DialogUtil.showMsgOkDialog(context, "温馨提示", str2, "好的");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        dialog.dismiss();

                    }
                });
                break;
        }

    }


};

    /**
     * Treats every message as a tick whatever its what value: it decrements the count, hides the
     * button at zero, and otherwise updates the label and queues the next tick 1000 ms later.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mLianCountDownCount--;
            if (mLianCountDownCount == 0) {
                hideLianBtn();
            } else {
                // With a null label no next tick is queued, so the countdown stops where it is.
                if (mLianText != null) {
                    mLianText.setText(mLianCountDownCount + "s");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(WHAT_LIAN, 1000);
                    }
                }
            }
        }
    };

    /**
     * True only for a RelativeLayout whose on-screen box strictly contains the event point; points
     * on the edges count as outside.
     */
    private boolean isClickButton(View obj, MotionEvent motion) {
        if (obj != null && obj instanceof RelativeLayout) {
            int[] coords = new int[]{0, 0};
            obj.getLocationInWindow(coords);
            int left = coords[0];
            int top = coords[1];
            int bottom = top + obj.getHeight();
            int right = left + obj.getWidth();
            if (motion.getX() > left && motion.getX() < right && motion.getY() > top && motion.getY() < bottom) {
                return true;
            }
        }
        return false;
    }


    /**
     * Converts dp to px and truncates the result; for example, 10 dp at density 2.0 gives 20.
     */
    private static int convert(Context context, int unit) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, context.getResources().getDisplayMetrics());
    }

    /***
     * 礼物格子组
     */
    public static class TabGirdGroup {

        /**
         * Tab and cell of the current selection, as written by the pages.
         */
        private int TabPosition;
        private int GirdPosition;
        /**
         * 0 means no gift is selected, which sendGift checks before sending.
         */
        private int GiftId;
        /**
         * Number of gifts sent with a single send.
         */
        private int GirdGiftCount;
        /**
         * Boxed, so it must not be set to null: mHandler2 compares getLian() == true, which
         * unboxes it.
         */
        private Boolean isLian=true;

        public void setTabPosition(int TabPosition) {
            this.TabPosition = TabPosition;
        }

        public int getTabPosition() {
            return this.TabPosition;
        }


        public void setGirdPosition(int GirdPosition) {
            this.GirdPosition = GirdPosition;
        }

        public int getGirdPosition() {
            return this.GirdPosition;
        }

        public void setGiftId(int GiftId) {
            this.GiftId = GiftId;
        }

        public int getGiftId() {
            return this.GiftId;
        }


        //礼物个数
        public int getGirdGiftCount() {
            return this.GirdGiftCount;
        }

        public void setGirdGiftCount(int GirdGiftCount) {
            this.GirdGiftCount = GirdGiftCount;
        }


        public Boolean getLian()
        {
            return this.isLian;
        }


        public void setLian(Boolean isLian)
        {
            this.isLian=isLian;
        }

    }

    /**
     * Also clears the shared "dialog" debounce id, so the next click guarded by it is not blocked.
     */
    @Override
    public void dismiss() {

        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");

    }

    /**
     * 生成 tab 的自定义视图，第一个 tab 使用选中样式
     */
    private View getTabView(int i) {
        // Tab 0 gets the selected look because the pager starts on page 0.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_gift, null);
        TextView title = (TextView) view.findViewById(R.id.tv_label_item);
        title.setText(ListTitle.get(i) + "礼物");
        // The appearance is applied before the colour, because setTextAppearance can set a text
        // colour that setTextColor then overrides.
        title.setTextAppearance(context, R.style.textSize14_styleNormal);
        title.setTextColor(getResources().getColor(R.color.colorWhite60));
        if (i == 0) {
            title.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
            title.setTextColor(getResources().getColor(R.color.colorVIPGold));
        }
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //当Tab选中时，这个方法回调
        int i = tab.getPosition();
        // Lets a tab click switch the page as well as restyle the label.
        VP_gifts.setCurrentItem(i);
        //inflate 对tab颜色進行改變
        if (tab.getCustomView() != null && tab != null) {

            TextView label = (TextView) tab.getCustomView().findViewById(R.id.tv_label_item);

            // Matches the selected look that getTabView gives tab 0.
            label.setTextAppearance(context, R.style.textSize18_fontFamilyMedium);
            label.setTextColor(getResources().getColor(R.color.colorVIPGold));
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //当有Tab未选中的时候，这个方法被回调
        if (tab.getCustomView() != null && tab != null) {

            TextView label = (TextView) tab.getCustomView().findViewById(R.id.tv_label_item);
            // Restores the normal look that getTabView gives every tab except tab 0.
            label.setTextAppearance(context, R.style.textSize14_styleNormal);
            label.setTextColor(getResources().getColor(R.color.colorWhite60));
        }


    }

    /**
     * Reselecting a tab changes nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {


    }
}
