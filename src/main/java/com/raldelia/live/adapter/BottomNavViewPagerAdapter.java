/*
 * Supplies a ViewPager with fragments held in an in-memory list. Callers build the pages with
 * addFragment, may drop one with deleteFragment, and then call notifyDataSetChanged so the pager
 * rebuilds. The page that the pager marks as primary is remembered, so other code can ask which
 * fragment is visible.
 */
package com.raldelia.live.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的适配器
 */
public class BottomNavViewPagerAdapter extends FragmentPagerAdapter {

    // 存放Fragment的list
    private final List<Fragment> fragmentList = new ArrayList<>();
    // 当前Fragment
    private Fragment instantFrag;

    /**
     * Passes the behavior flag straight to FragmentPagerAdapter, which uses it to decide how the
     * lifecycles of non-visible pages are capped.
     */
    public BottomNavViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public BottomNavViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is used directly as a list index, so the list order is the page order.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * 向Fragment队列添加Fragment
     *
     * @param fragment 添加的Fragment
     */
    public void  addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }

    /**
     * 设置当前Fragment
     *
     * @param container 容器
     * @param position 当前位置
     * @param object Fragment
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Cached before the superclass call; it stays null until the pager has shown a page at
        // least once.
        instantFrag = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * 获取当前Fragment
     *
     * @return 当前Fragment
     */
    public Fragment getInstantFragment() {
        return instantFrag;
    }

    /**
     * 删除Fragment
     *
     * @param fragmentIndex Fragment索引
     */
    public void deleteFragment(int fragmentIndex) {
        // Removing shifts every later page down by one index. Because getItemPosition returns
        // POSITION_NONE, the pager drops and re-queries all pages, so the shift is shown.
        fragmentList.remove(fragmentIndex);
    }

    /**
     * 容器更新后调用，返回POSITION_NONE使所有Fragment重新加载
     *
     * @param object Fragment
     * @return 类型
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
