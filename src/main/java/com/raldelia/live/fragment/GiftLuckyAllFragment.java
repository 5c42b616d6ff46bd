/*
 * Splits a gift list into pages of at most eight gifts. Each page is a GiftLuckyOneFragment placed
 * in a ViewPager. A TabLayout is linked to the pager but kept hidden, so pages change only by
 * swiping. changePosition passes the call on to every page fragment held by the adapter.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raldelia.live.R;
import com.raldelia.live.adapter.TopTabNavPagerAdapter;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.view.dialog.LiveroomGiftDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

//底部礼物dialog的fragment嵌套Viewpager显示礼物内容,每页8个礼物
public class GiftLuckyAllFragment extends Fragment {
    /**
     * The no-argument constructor sets this to an empty list, so the loop builds no pages.
     */
    List<GiftGroupBean.GiftsBean> giftBeanLists;
    private Context context;
    private TabLayout fragment1_tab;
    private ViewPager fragment1_viewpager;
    private TopTabNavPagerAdapter adapter;
    List<String> ListTitle = new ArrayList<>();
    private LiveroomGiftDialog liveroomGiftDialog;
    private LiveroomGiftDialog.TabGirdGroup tabGirdGroup;

    public GiftLuckyAllFragment() {
        this.giftBeanLists = new ArrayList<>();
    }

    public GiftLuckyAllFragment(Context context, List<GiftGroupBean.GiftsBean> giftBeanLists, LiveroomGiftDialog liveroomGiftDialog, LiveroomGiftDialog.TabGirdGroup tabGirdGroup) {
        this.context = context;
        this.giftBeanLists = giftBeanLists;
        this.liveroomGiftDialog = liveroomGiftDialog;
        this.tabGirdGroup = tabGirdGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_gift_viewpager, container, false);
        fragment1_viewpager = view.findViewById(R.id.fragment1_viewpager);
        fragment1_tab = view.findViewById(R.id.fragment1_tab);
        adapter = new TopTabNavPagerAdapter(getChildFragmentManager(),context);

        try {
            // Steps through the list in blocks of eight and caps the last block at whatever is
            // left. For example, 19 gifts give blocks at 0 (8 gifts), 8 (8 gifts) and 16 (3
            // gifts), titled "1", "2" and "3".
            for (int i = 0; i < giftBeanLists.size() ; i=i+8) {
                int cnt = giftBeanLists.size() - i;
                if (cnt>= 8){
                    cnt = 8;
                }
                List<GiftGroupBean.GiftsBean> list = new ArrayList<>();
                // subList returns a view backed by giftBeanLists, not a separate copy.
                list = giftBeanLists.subList(i, i + cnt);
                GiftLuckyOneFragment three = new GiftLuckyOneFragment(context, list, liveroomGiftDialog, tabGirdGroup);
                adapter.addFragment(three);
                // Division and addition are done before the string concatenation, so the titles
                // count up from "1".
                ListTitle.add(i/8+1 + "");
            }
            adapter.setList(ListTitle.toArray(new String[ListTitle.size()]));
        } catch (Exception e) {
            MyMsgShow.showMsg(e.getMessage());
        }

        fragment1_tab.setupWithViewPager(fragment1_viewpager);
        fragment1_tab.setVisibility(View.GONE);
        fragment1_viewpager.setAdapter(adapter);
        fragment1_viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(fragment1_tab));
        //预加载1个
        fragment1_viewpager.setOffscreenPageLimit(1);
        PageChangeListener();
        return view;
    }

    public void changePosition(){
        // A group page the pager has not built yet has no selection to clear.
        if (adapter == null) return;
        // Only pages of type GiftLuckyOneFragment receive the call. Any other fragment in the
        // adapter is skipped.
        List<Fragment> fragmentList = adapter.getFragmentList();
        for (int i = 0; i < fragmentList.size(); i++){
            Fragment fragment = fragmentList.get(i);
            if(fragment instanceof  GiftLuckyOneFragment){
                ((GiftLuckyOneFragment) fragment).changePosition();
            }
        }
    }

    private void PageChangeListener() {
        fragment1_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
