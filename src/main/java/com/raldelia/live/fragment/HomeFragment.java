/*
 * Hosts four live-list pages (hot, follow, rising, PK) in a ViewPager that is tied to a top
 * TabLayout with custom tab views. Setup runs in onActivityCreated, after initView has stored the
 * inflated root in rootView, and wires the pages, the tabs and the rank button from that root.
 * Selecting a tab restyles its custom view, repositions its top badge through the shared
 * layoutParams field and starts the hot page's timer; unselecting a tab undoes the style and stops
 * that timer. When the hot page reports its list loaded, the event goes on to the listener
 * registered through HomeFramentLoadFinishedListener.
 */
package com.raldelia.live.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.RankActivity;
import com.raldelia.live.adapter.TopTabNavPagerAdapter;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.SpUtil;
import com.google.android.material.tabs.TabLayout;

/**
 * 首页
 */

public class HomeFragment extends BaseLazyFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private View rootView;
    private TopTabNavPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout topTabLayout;
    private HotLiveFragment hotLiveFragment;
    private FollowLiveFragment followLiveFragment;
    private RisingLiveFragment risingLiveFragment;
    private PkLiveFragment pkLiveFragment;
    private ImageView ivRank;
    /**
     * A single params object used for tab badges; getTabView creates it for tab 0, and
     * clearnPostion replaces it on each selection.
     */
    private RelativeLayout.LayoutParams layoutParams ;
    /**
     * Titles are looked up by tab position in getTabView, so the pager must not have more pages
     * than there are entries here.
     */
    private String[] titleList = new String[]{"热门", "关注", "新秀", "PK"};
    /**
     * Must be set before the hot page reports its list loaded, because that callback calls it with
     * no null check.
     */
    onHomeFragmentLoadFinishedListener listener;

    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    void initView() {
        // view comes from the base class; rootView must be set here before init() runs in
        // onActivityCreated.
        rootView = view;
    }

    @Override
    void loadData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // Pages must be in the adapter before setupWithViewPager, which builds one tab per page.
        initViewPager();
        topTabLayout = rootView.findViewById(R.id.tablayout_top);
        topTabLayout.setOnTabSelectedListener(this);
        // 将viewPager 联系到 tabLayout
        topTabLayout.setupWithViewPager(viewPager);
        // 设置缓存
        viewPager.setOffscreenPageLimit(4);

        // Custom views are set after setupWithViewPager has created the tabs. Each starts
        // unselected except tab 0, which getTabView styles as selected.
        for (int i = 0; i < topTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = topTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getTabView(i));
            }
        }

        ivRank = (ImageView)rootView.findViewById(R.id.iv_rank);
        ivRank.setOnClickListener(this);

    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.viewPager_top);
        adapter = new TopTabNavPagerAdapter(getChildFragmentManager(), getContext(), 1);
        hotLiveFragment = new HotLiveFragment(getContext());
        followLiveFragment = new FollowLiveFragment(getContext());
        risingLiveFragment = new RisingLiveFragment(getContext());
        pkLiveFragment = new PkLiveFragment(getContext());

        adapter.addFragment(hotLiveFragment);
        adapter.addFragment(followLiveFragment);
        adapter.addFragment(risingLiveFragment);
        adapter.addFragment(pkLiveFragment);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(topTabLayout));
        // This limit of 1 is overwritten by the later call in init(), so 4 is the value that
        // holds.
        viewPager.setOffscreenPageLimit(1);

        // Passes the hot page's load-finished event on to this fragment's own listener.
        hotLiveFragment.LiveListLoadFinishedListener(new HotLiveFragment.onLiveListLoadFinishedListener() {
            @Override
            public void liveListLoadFinish() {
                listener.HomeFragmentLoadFinish();
            }
        });
    }

    public void refresh() {
        // Restores the token from the preferences key userToken when it is missing, so the page
        // refresh below runs with it.
        if (UserInfo.token == null) {
            UserInfo.token = (String) SpUtil.get(getActivity(), "userToken", null);
        }
        // Only the page the adapter currently shows is refreshed; each known type gets
        // externalRefresh, and its field is updated to that instance.
        Fragment fragment = adapter.getInstantFragment();
        if (fragment instanceof HotLiveFragment) {
            hotLiveFragment = (HotLiveFragment) fragment;
            hotLiveFragment.externalRefresh();
        } else if (fragment instanceof FollowLiveFragment) {
            followLiveFragment = (FollowLiveFragment) fragment;
            followLiveFragment.externalRefresh();
        } else if (fragment instanceof RisingLiveFragment) {
            risingLiveFragment = (RisingLiveFragment) fragment;
            risingLiveFragment.externalRefresh();
        } else if (fragment instanceof PkLiveFragment) {
            pkLiveFragment = (PkLiveFragment) fragment;
            pkLiveFragment.externalRefresh();
        }
    }

    /**
     * Inflated with no parent, then styled as unselected: 14sp, unselected colour, normal
     * typeface, no underline or badge. Position 0 then gets the selected style and its badge
     * anchored top-right of the label with 6dp top and 2dp right padding, the same as
     * onTabSelected uses for tab 0.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_toptitle, null);
        TextView textView = view.findViewById(R.id.tv_label_item);
        ImageView imageViewB = view.findViewById(R.id.iv_label_bottom);
        ImageView imageViewT = view.findViewById(R.id.iv_label_top);
        textView.setText(titleList[position]);
        imageViewB.setImageDrawable(null);
        imageViewT.setImageDrawable(null);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.colorTabTitleUnSelected));
        textView.setTypeface(Typeface.DEFAULT);
        if (position == 0) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageViewT.setPadding(0, ScaleUtils.dip2px(getContext(),6),ScaleUtils.dip2px(getContext(),2),0 );
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
            imageViewT.setLayoutParams(layoutParams);
            imageViewB.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tab_underline));
            imageViewT.setImageDrawable(getContext().getResources().getDrawable(R.drawable.circle_pink));
            textView.setTextSize(22);
            textView.setTextColor(getResources().getColor(R.color.colorTabTitleSelected));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Keeps the pager in step when the user taps a tab.
        viewPager.setCurrentItem(position);
        if (tab.getCustomView() != null) {
            if (tab == null)
                return;
            TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_label_item);
            ImageView imageViewB = tab.getCustomView().findViewById(R.id.iv_label_bottom);
            ImageView imageViewT = tab.getCustomView().findViewById(R.id.iv_label_top);

            // Each position anchors the top badge to the label differently: 0 top-right with
            // padding, 1 bottom-right, 2 bottom-left with 5dp left padding, 3 centred vertically
            // and left-aligned with 3dp padding, any other position top-aligned. Every branch
            // calls clearnPostion first, so rules from an earlier selection are dropped.
            if (tab.getPosition() == 0) {
                clearnPostion();// 清空先前布局位置对齐方式
                imageViewT.setPadding(0, ScaleUtils.dip2px(getContext(),6),ScaleUtils.dip2px(getContext(),2),0 );
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, tabTextView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tabTextView.getId());
            } else if (tab.getPosition() == 1) {
                clearnPostion();// 清空先前布局位置对齐方式
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tabTextView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tabTextView.getId());
            }else if(tab.getPosition() == 2){
                clearnPostion();
                imageViewT.setPadding(ScaleUtils.dip2px(getContext(),5), 0,  0, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tabTextView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tabTextView.getId());
            }else if(tab.getPosition() == 3){
                clearnPostion();
                imageViewT.setPadding(ScaleUtils.dip2px(getContext(),3), ScaleUtils.dip2px(getContext(),3), 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, tabTextView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tabTextView.getId());
            } else {
                imageViewT.setPadding(0, ScaleUtils.dip2px(getContext(),6),ScaleUtils.dip2px(getContext(),2),0 );
                clearnPostion();// 清空先前布局位置对齐方式
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, tabTextView.getId());
            }
            // The newly built params go onto this tab's badge, then the selected style is set:
            // underline, pink circle, 22sp bold, selected colour.
            imageViewT.setLayoutParams(layoutParams);
            imageViewB.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tab_underline));
            imageViewT.setImageDrawable(getContext().getResources().getDrawable(R.drawable.circle_pink));
            tabTextView.setTextSize(22);
            tabTextView.setTextColor(getResources().getColor(R.color.colorTabTitleSelected));
            tabTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }
        // Only the hot page has a timer here; selecting its tab starts the timer, and
        // onTabUnselected stops it.
        Fragment fragment = adapter.getItem(position);
        if (fragment instanceof HotLiveFragment) {
            hotLiveFragment = (HotLiveFragment) fragment;
            hotLiveFragment.startTimer();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (tab.getCustomView() != null) {
            if (tab == null)
                return;
            TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_label_item);
            ImageView imageViewB = tab.getCustomView().findViewById(R.id.iv_label_bottom);
            ImageView imageViewT = tab.getCustomView().findViewById(R.id.iv_label_top);
            // Restores the same unselected style that getTabView gives new tabs.
            imageViewB.setImageDrawable(null);
            imageViewT.setImageDrawable(null);
            tabTextView.setTextSize(14);
            tabTextView.setTextColor(getResources().getColor(R.color.colorTabTitleUnSelected));
            tabTextView.setTypeface(Typeface.DEFAULT);
        }
        Fragment fragment = adapter.getItem(position);
        if (fragment instanceof HotLiveFragment) {
            hotLiveFragment = (HotLiveFragment) fragment;
            hotLiveFragment.stopTimer();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * Replaces the shared layoutParams with a new wrap_content set, then clears the alignment
     * rules that onTabSelected may add. From API 17 removeRule is used; on older versions the same
     * rules are set to zero in the array returned by getRules.
     */
    public void clearnPostion() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            int[] rules = layoutParams.getRules();
            rules[RelativeLayout.ALIGN_RIGHT] = 0;
            rules[RelativeLayout.ALIGN_LEFT] = 0;
            rules[RelativeLayout.ALIGN_TOP] = 0;
            rules[RelativeLayout.ALIGN_BOTTOM] = 0;
            rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
            rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
            rules[RelativeLayout.ALIGN_PARENT_TOP] = 0;
            rules[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
            rules[RelativeLayout.CENTER_VERTICAL] = 0;
        }

    }

    /**
     * 停止热门页定时任务
     */
    public void stopFragmentRef() {
        Fragment fragment = adapter.getInstantFragment(); // 当前页为热门页时，停止刷新
        if (fragment instanceof HotLiveFragment) {
            hotLiveFragment = (HotLiveFragment) fragment;
            hotLiveFragment.stopTimer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rank:
                // The rank screen opens only when NoDoubleClickUtils does not report a repeated
                // click under the key myMessageIntent.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("myMessageIntent")) {
                    //排行榜
                    Intent intentRank = new Intent(getContext(), RankActivity.class);
                    startActivity(intentRank);
                }
                break;
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void HomeFramentLoadFinishedListener(onHomeFragmentLoadFinishedListener listener){
        this.listener = listener;
    }

    /**
     * Implemented by the host to learn when the hot page reports its list loaded.
     */
    public interface onHomeFragmentLoadFinishedListener{
        void HomeFragmentLoadFinish();
    }

}
