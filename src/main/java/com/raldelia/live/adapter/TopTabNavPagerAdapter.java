/*
 * Backs a top tab pager whose pages are fragments added through addFragment and whose tab titles
 * come from a separate string array. That array has four entries by default and can be replaced
 * with setList. The adapter also records the page the pager marks as primary, so callers can reach
 * the visible fragment through getInstantFragment.
 */
package com.raldelia.live.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopTabNavPagerAdapter extends FragmentPagerAdapter {
    /**
     * getFragmentList returns this list directly, so changes made through it alter the pages the
     * adapter reports.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private String[] titleList = {"热门", "关注", "新秀", "PK"};
    private Context context;
    private Fragment instantFrag;

    public TopTabNavPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public TopTabNavPagerAdapter(@NonNull FragmentManager fm, Context _context) {
        super(fm);
        context = _context;
    }

    public TopTabNavPagerAdapter(@NonNull FragmentManager fm, Context _context, int behavior) {
        // The behavior flag is handed to FragmentPagerAdapter, where it controls how non-current
        // fragments' lifecycles are capped.
        super(fm, behavior);
        context = _context;
    }

    public void setList(String[] titleList) {
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by page index, so titleList needs at least as many entries as
        // fragments added, or this throws ArrayIndexOutOfBoundsException.
        return titleList[position];
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }


    /**
     * 获取当前页
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //取当前Frag的属性，通过getInstantFragment的get方法获取
        instantFrag = (Fragment) object;
        // The cached fragment stays null until the pager first calls this method, and after that
        // it follows each primary-page change.
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getInstantFragment() {
        return instantFrag;
    }
}
