/*
 * Shows a membership screen with two panels that the user switches between by tapping their
 * titles. The VIP panel pages through five tier fragments in a ViewPager tied to a TabLayout and
 * repaints its background for the current tier. The number-market panel loads categories from the
 * server as tabs, lists the numbers of the chosen category in a grid, and offers search,
 * custom-number requests and a purchase dialog. onCreateView runs initView, initData and initClick
 * in that order, because each step uses views or state set up by the one before it. Category tab
 * positions map to gnumberClassList indexes, and goodNumbersList feeds the grid adapter.
 */
package com.raldelia.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyMallActivity;
import com.raldelia.live.adapter.TopTabNavPagerAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.VipBuyBeautifulNumDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the selection listener for the top tier tabs, registered on topTabLayout in initView, so
 * each tab tap moves the tier pager and swaps the tier background.
 */
public class MyVipFragment extends Fragment implements TabLayout.OnTabSelectedListener{
    private View rootView;
    private ViewPager viewPager;
    private TopTabNavPagerAdapter adapter;
    private Context context;
    private Activity activity;
    private TabLayout topTabLayout;
    private ImageView back;
    private RelativeLayout rlVipMarketTitle,rlBeautifulMarketTitle;
    /**
     * Picks the panel shown first: 0 shows the VIP panel and 1 shows the number market; with any
     * other value both branches in initView are skipped and the layout's own visibility stays.
     */
    private int stype;
    private TextView tvVipMarket,tvBeautifulMarket,tvCopy;
    private ImageView ivVipLine,ivBeautifulLine;
    private LinearLayout layoutVipInfoMarket,layoutBeautifulNumMarket;
    private LinearLayout layVip;
    private EditText etSearchBeautifulNum;
    private ImageView ivSearchBeauNum;
    private TabLayout tabBeautifulNum;
    private ViewPager viewPager_beautifulnum;
    private GridView gvBeautifulNum;
    private Button btnCustomization;
    private LinearLayout layCustomization;
    private EditText etCustomization;

    private int vipL = 1; //会员等级,默认第1级

    /**
     * The five tier pages are added to the adapter in this order, which matches titleList and the
     * positions handled by changeBackground.
     */
    private VipOneFragment vipOneFragment;
    private VipTwoFragment vipTwoFragment;
    private VipThreeFragment vipThreeFragment;
    private VipFourFragment vipFourFragment;
    private VipFiveFragment vipFiveFragment;
    private BaseAdapter baseAdapter;
    /**
     * Holds one map per server category, and index i matches number tab i. It starts empty so the
     * size checks in the tab listener still work when the category request fails.
     */
    private List gnumberClassList = new ArrayList();
    /**
     * Stays null until the first successful fetch, and the adapter counts null as zero rows. Each
     * category tab selection replaces it.
     */
    private List goodNumbersList;
    /**
     * Gives the labels for the five tier tabs; getTabView reads it by tab index, so the pager must
     * not have more pages than this array has entries.
     */
    private String[] titleList = {"子爵","伯爵","侯爵","公爵","君王"};
    /**
     * Stores context and activity as given; onCreateView replaces them from the host only when
     * context is null.
     */
    public MyVipFragment(Context context,Activity activity, int stype) {
        this.context = context;
        this.activity = activity;
        this.stype = stype;
    }
    /**
     * With this constructor stype stays 0, and context and activity are taken from the host in
     * onCreateView.
     */
    public MyVipFragment() {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the tapped tier, then repaints layVip for that tier, e.g. tab 2 gives
        // layout_bg_vip_3_nostroke.
        int position = tab.getPosition();
        viewPager.setCurrentItem(position);
        if (tab.getCustomView() != null && tab != null){
            changeBackground(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_vip, container, false);
        // activity is replaced only together with context, so a non-null context passed to the
        // constructor keeps the constructor's activity.
        if (context == null) {
            context = getContext();
            activity = getActivity();
        }
        // initData fills tabBeautifulNum and gvBeautifulNum found here, and initClick attaches
        // listeners that need baseAdapter and the category list from initData.
        initView();
        initData();
        initClick();
        return rootView;
    }

    private void initView() {
        back = (ImageView) rootView.findViewById(R.id.iv_vip_back);
        layVip = (LinearLayout) rootView.findViewById(R.id.layout_vip);

        tvVipMarket = (TextView) rootView.findViewById(R.id.tv_vip_vipmarket);
        tvBeautifulMarket = (TextView) rootView.findViewById(R.id.tv_vip_beautifulmarket);
        ivVipLine = (ImageView) rootView.findViewById(R.id.iv_vip_vipline);
        ivBeautifulLine = (ImageView) rootView.findViewById(R.id.iv_vip_beautifulline);

        rlVipMarketTitle = (RelativeLayout) rootView.findViewById(R.id.rl_vip_vipmarket_title);
        rlBeautifulMarketTitle = (RelativeLayout) rootView.findViewById(R.id.rl_vip_beautifulmarket_title);

        layoutVipInfoMarket = (LinearLayout) rootView.findViewById(R.id.ll_vip_info_markrt);
        layoutBeautifulNumMarket = (LinearLayout) rootView.findViewById(R.id.ll_beautifulnum_market);
        etSearchBeautifulNum = (EditText)rootView.findViewById(R.id.et_beautifulnum_search);
        ivSearchBeauNum = (ImageView)rootView.findViewById(R.id.iv_beautifulnum_search);
        tabBeautifulNum = (TabLayout)rootView.findViewById(R.id.tab_beautifulnum);
        gvBeautifulNum = (GridView)rootView.findViewById(R.id.gv_beautifulnum_list);
        btnCustomization = (Button)rootView.findViewById(R.id.btn_beautifulnum_customization);
        layCustomization = (LinearLayout)rootView.findViewById(R.id.ll_beautifulnum_customization);
        etCustomization = (EditText)rootView.findViewById(R.id.et_beautifulnum_customization);

        tvCopy = (TextView)rootView.findViewById(R.id.tv_wechatnum_copy);

        // Starting in the VIP panel: the VIP title is emphasized, its underline shown and the
        // white back icon used.
        if (stype == 0){
            changeVIPTitle();
            tvVipMarket.setTextColor(getResources().getColor(R.color.white));
            tvVipMarket.setTextAppearance(context, R.style.textSize20_fontFamilyMedium);
            tvBeautifulMarket.setTextColor(getResources().getColor(R.color.colorWhite69));
            tvBeautifulMarket.setTextAppearance(context, R.style.textSize18_styleNormal);
            ivVipLine.setVisibility(View.VISIBLE);
            layoutVipInfoMarket.setVisibility(View.VISIBLE);
            layoutBeautifulNumMarket.setVisibility(View.GONE);
            back.setImageDrawable(getResources().getDrawable(R.drawable.svg_houtui_smallwhite));
        }
        // Starting in the number market: its title is emphasized, layVip turns white and the back
        // icon switches to the black one.
        if (stype == 1){
            changeVIPTitle();
            tvBeautifulMarket.setTextColor(getResources().getColor(R.color.colorBlackGongGao));
            tvBeautifulMarket.setTextAppearance(context, R.style.textSize20_fontFamilyMedium);
            tvVipMarket.setTextColor(getResources().getColor(R.color.colorQianjinGray70));
            tvVipMarket.setTextAppearance(context, R.style.textSize18_styleNormal);
            ivBeautifulLine.setVisibility(View.VISIBLE);
            layoutVipInfoMarket.setVisibility(View.GONE);
            layoutBeautifulNumMarket.setVisibility(View.VISIBLE);
            layVip .setBackgroundColor(context.getResources().getColor(R.color.white));
            back.setImageDrawable(getResources().getDrawable(R.drawable.svg_houtui_smallblack));


        }
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager_vip);
        // Uses the child fragment manager so the tier pages belong to this fragment's lifecycle.
        adapter = new TopTabNavPagerAdapter(getChildFragmentManager(),getContext(),1);
        adapter.setList(titleList);
        vipOneFragment = new VipOneFragment(getContext());
        vipTwoFragment = new VipTwoFragment(getContext());
        vipThreeFragment = new VipThreeFragment(getContext());
        vipFourFragment = new VipFourFragment(getContext());
        vipFiveFragment = new VipFiveFragment(getContext());
        adapter.addFragment(vipOneFragment);
        adapter.addFragment(vipTwoFragment);
        adapter.addFragment(vipThreeFragment);
        adapter.addFragment(vipFourFragment);
        adapter.addFragment(vipFiveFragment);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(topTabLayout));


        // The limit ends up as 5 after setupWithViewPager, which covers all five tier pages so
        // none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(1);
        topTabLayout = (TabLayout)rootView.findViewById(R.id.tablayout_vip);
        // setupWithViewPager then builds one tab per adapter page, and this fragment receives
        // their selections.
        topTabLayout.setOnTabSelectedListener(this);
        topTabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(5);


        // Replaces each generated tab's view with the layout from getTabView, labelled with
        // titleList at the same index.
        for (int i = 0; i < topTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = topTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
            }
        }
    }

    /**
     * Uses each request result as soon as it is returned: first the user's tier, then the number
     * categories and the first page of numbers.
     */
    private void initData(){
        //获取用户vip信息
        ResultMsg resultMsg = RequestConnectionUtil.vipInfo(UserInfo.uid);
        // A failed request shows the server message, while a success with a nonzero code silently
        // leaves vipL at its default of 1.
        if (resultMsg.success) {
            if (resultMsg.getCode() == 0){
                Map map = DTH.getMap(resultMsg.getContent());
                vipL = DTH.getInt(map.get("vip_level"));
            }
        } else {
            DialogUtil.showToastTop(context, resultMsg.msg);
        }

        //获取靓号分类
        ResultMsg resultMsgClass = RequestConnectionUtil.gnumberClass();
        if (resultMsgClass.success){
            // Adds one tab per category at index i, so tab order follows list order.
            gnumberClassList = DTH.getList(resultMsgClass.getContent());
            String sname = "";
            for (int i = 0;i<gnumberClassList.size();i++){
                Map map = DTH.getMap(gnumberClassList.get(i));
                sname = DTH.getStr(map.get("sname"));
                TabLayout.Tab newtab = tabBeautifulNum.newTab();
                newtab.setText(sname);
                tabBeautifulNum.addTab(newtab,i);
            }
            // Appends the custom-number tab after the categories, e.g. with 3 categories the tabs
            // 0–2 are categories and tab 3 is custom.
            TabLayout.Tab newtab = tabBeautifulNum.newTab();
            newtab.setText("定制靓号");
            tabBeautifulNum.addTab(newtab,gnumberClassList.size());
            // The grid is first filled from category id 2, not from the id of the first category
            // tab.
            int id = 2;
            ResultMsg goodGnumberMsg = RequestConnectionUtil.goodNumbers(id);
            if (goodGnumberMsg.success){
                goodNumbersList = DTH.getList(goodGnumberMsg.getContent());
            }
                // Built only when the category request succeeds. The tab listener calls
                // notifyDataSetChanged only when a category exists at the tapped position, and
                // that can happen only after this branch ran.
                baseAdapter = new BaseAdapter() {
                    private LayoutInflater mInflater = LayoutInflater.from(context);
                    @Override
                    public int getCount() {
                        if (goodNumbersList == null)
                            return 0;
                        return goodNumbersList.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        if (goodNumbersList == null)
                            return 0;
                        return goodNumbersList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A fresh row is inflated on every call, and each row's buy listener
                        // captures the map of its own position.
                        convertView = mInflater.inflate(R.layout.item_beautifulnum_list, parent, false);
                        TextView tvNum = convertView.findViewById(R.id.tv_beautifulnum_num);
                        TextView tvPrice = convertView.findViewById(R.id.tv_beautifulnum_price);
                        TextView tvScore = convertView.findViewById(R.id.tv_beautifulnum_rebate);
                        TextView tvBuy = convertView.findViewById(R.id.tv_beautifulnum_buy);
                        Map map = DTH.getMap(goodNumbersList.get(position));
                        String num = DTH.getStr(map.get("gnumber"));
                        String price = DTH.getStr(map.get("price"));
                        String score = DTH.getStr(map.get("points"));
                        tvNum.setText(num);
                        // Price and points are passed through StringUtil.delZeroEnd before being
                        // prefixed.
                        tvPrice.setText("¥"+ StringUtil.delZeroEnd(price));
                        tvScore.setText("返币"+StringUtil.delZeroEnd(score));
                        tvBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The search button uses the same "dialog" command id, so both
                                // purchase paths share one double-click guard.
                                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                                    new VipBuyBeautifulNumDialog(context,activity,map,
                                            R.style.gift_dialog_style).show();
                                }
                            }
                        });
                        return convertView;
                    }
                };
                gvBeautifulNum.setAdapter(baseAdapter);
                // A transparent selector removes the grid's tap highlight.
                gvBeautifulNum.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initClick(){
        // Casts the host to MyMallActivity; any other host makes this throw ClassCastException.
        MyMallActivity myMallActivity = (MyMallActivity)getActivity();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myMallActivity.finish();
            }
        });

        // Switches to the VIP panel. changeBackground restores the current tier's background
        // because the number panel sets layVip to plain white.
        rlVipMarketTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVIPTitle();
                tvVipMarket.setTextColor(getResources().getColor(R.color.white));
                tvVipMarket.setTextAppearance(context, R.style.textSize20_fontFamilyMedium);
                tvBeautifulMarket.setTextColor(getResources().getColor(R.color.colorWhite69));
                ivVipLine.setVisibility(View.VISIBLE);
                layoutVipInfoMarket.setVisibility(View.VISIBLE);
                layoutBeautifulNumMarket.setVisibility(View.GONE);
                back.setImageDrawable(getResources().getDrawable(R.drawable.svg_houtui_smallwhite));
                changeBackground(viewPager.getCurrentItem());
            }
        });
        // Switches to the number market and paints layVip white.
        rlBeautifulMarketTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVIPTitle();
                tvBeautifulMarket.setTextColor(getResources().getColor(R.color.colorBlackGongGao));
                tvBeautifulMarket.setTextAppearance(context, R.style.textSize20_fontFamilyMedium);
                tvVipMarket.setTextColor(getResources().getColor(R.color.colorQianjinGray70));
                ivBeautifulLine.setVisibility(View.VISIBLE);
                layoutVipInfoMarket.setVisibility(View.GONE);
                layoutBeautifulNumMarket.setVisibility(View.VISIBLE);
                layVip .setBackgroundColor(context.getResources().getColor(R.color.white));
                back.setImageDrawable(getResources().getDrawable(R.drawable.svg_houtui_smallblack));
            }
        });
        btnCustomization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 5 to 7 characters, e.g. "12345" passes while "1234" or "12345678" shows
                // the toast. An empty string is already caught by the length check.
                String num = etCustomization.getText().toString();
                if (num.length()<5 || num.equals("")||num.length()>7){
                    DialogUtil.showToastTop(context, "请输入5~7位靓号");
                    return;
                }
                ResultMsg resultMsg = RequestConnectionUtil.searchDiyGnumber(num);
                // The server's message is shown in the dialog whatever the result of the request.
                DialogUtil.showMsgOkDialog(context, "温馨提示", resultMsg.msg,"好的");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        msgOkDialog.dismiss();
                    }
                });
            }
        });

        // Colors from just after the first ':' through the first ')', covering the WeChat id and
        // the bracketed hint that follows it.
        String outString = "请联系星河直播官方微信:" + Constants.WEIXIN_KF + "(点击可一键复制)，进行购买。";
        SpannableStringBuilder builder=new SpannableStringBuilder();
        builder.append(outString);
        int send_index = outString.indexOf(":");
        int send_last_index = outString.indexOf(")");
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBottomMain)), send_index+1, send_last_index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCopy.setText(builder);
        // The dialog's button copies the WeChat id to the clipboard and closes.
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信：" + Constants.WEIXIN_KF,"一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        msgOkDialog.dismiss();
                    }
                });
            }
        });
        // Registered after initData has added the tabs, so TabLayout's automatic selection of the
        // first added tab does not reach this listener; that is why initData loads an initial list
        // itself.
        tabBeautifulNum.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // A category position scrolls the grid to the top over 300 ms, then forces
                // position 0 at 350 ms. After that it loads that category's numbers by its "id";
                // if that fetch fails, the previous list stays.
                if (gnumberClassList.size()>position) {
                    gvBeautifulNum.setVisibility(View.VISIBLE);
                    gvBeautifulNum.smoothScrollToPositionFromTop(0, 0, 300);
                    gvBeautifulNum.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gvBeautifulNum.setSelection(0);
                        }
                    }, 350);
                    Map map = DTH.getMap(gnumberClassList.get(position));
                    int index = DTH.getInt(map.get("id"));


                    ResultMsg goodGnumberMsg = RequestConnectionUtil.goodNumbers(index);
                    if (goodGnumberMsg.success) {
                        goodNumbersList = DTH.getList(goodGnumberMsg.getContent());
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                // The position equal to the category count is the custom-number tab, which hides
                // the grid.
                if (gnumberClassList.size()==tab.getPosition()){
                    gvBeautifulNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // An empty search shows a toast. A found number opens the purchase dialog with the
        // returned map, and a failure shows the server message.
        ivSearchBeauNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearchBeautifulNum.getText().toString()==null || etSearchBeautifulNum.getText().toString().equals("")){
                    DialogUtil.showToastTop(context, "请填写要购买的靓号");
                    return;
                }
                ResultMsg resultMsg = RequestConnectionUtil.searchBuyGnumber(etSearchBeautifulNum.getText().toString());
                if (resultMsg.success){
                    Map map = DTH.getMap(resultMsg.getContent());
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                        new VipBuyBeautifulNumDialog(context, activity, map,
                                R.style.gift_dialog_style).show();
                    }
                }else {
                    DialogUtil.showToastTop(context, resultMsg.msg);
                    return;
                }
            }
        });
    }

    /**
     * Resets both titles to the normal style and hides both underlines, leaving colors to the
     * caller, which then emphasizes one title.
     */
    private void changeVIPTitle(){

        tvVipMarket.setTextAppearance(context, R.style.textSize18_styleNormal);
        tvBeautifulMarket.setTextAppearance(context, R.style.textSize18_styleNormal);
        ivVipLine.setVisibility(View.INVISIBLE);
        ivBeautifulLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 获得自定义Tab的View
     * @return View
     */
    private View getTabView(int currentPosition) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_toptitle, null);
        TextView tabTitle =(TextView) v.findViewById(R.id.tv_label_item);
        // currentPosition must be within 0–4, the range of titleList.
        tabTitle.setText(titleList[currentPosition]);
        return v;
    }

    /**
     * Positions 0–4 map to tier backgrounds 1–5, e.g. 4 gives layout_bg_vip_5_nostroke, and any
     * other position falls back to the tier 1 background.
     */
    private void changeBackground(int position){

        if (position == 0 ) {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_1_nostroke));
        } else if (position == 1) {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_2_nostroke));
        } else if (position == 2) {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_3_nostroke));
        } else if (position == 3) {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_4_nostroke));
        } else if (position == 4) {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_5_nostroke));
        }else {
            layVip.setBackground(getResources().getDrawable(R.drawable.layout_bg_vip_1_nostroke));
        }
    }
}
