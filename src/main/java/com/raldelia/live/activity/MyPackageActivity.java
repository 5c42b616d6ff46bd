/*
 * Backpack: lists the pretty numbers (靓号) the user owns. Each row switches whether that number is
 * shown as the user's id (isshow 1) or not (0) with setUseGnumber, then the list is read again.
 */
package com.raldelia.live.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StatusBarTransparentUtil;
import com.raldelia.live.view.ViewNullTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPackageActivity extends FragmentActivity {
    private View contentViewGroup;
    private ListView lvPackage;
    private ViewNullTitle vntNull;
    private List goodNumbersList = new ArrayList();
    private BaseAdapter adapter;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NoDoubleClickUtils.removeCmdId("MyFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);
        StatusBarTransparentUtil.setStatusBarFullTransparentBlack(this);
        setFitSystemWindow(true);
        lvPackage = findViewById(R.id.lv_package);
        vntNull = findViewById(R.id.vnt_package_null);
        vntNull.setNullTitle("背包里还没有靓号");
        findViewById(R.id.tv_package_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return goodNumbersList.size();
            }

            @Override
            public Object getItem(int position) {
                return goodNumbersList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(MyPackageActivity.this).inflate(R.layout.item_my_package, parent, false);
                }
                Map map = DTH.getMap(goodNumbersList.get(position));
                final String gnumber = DTH.getStr(map.get("gnumber"));
                final int isshow = DTH.getInt(map.get("isshow"));
                ((TextView) convertView.findViewById(R.id.tv_package_gnumber)).setText(gnumber);
                TextView tvUse = convertView.findViewById(R.id.tv_package_use);
                tvUse.setText(isshow == 1 ? "取消使用" : "使用");
                tvUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoDoubleClickUtils.isDoubleClickByCmdId("MyPackageActivity")) return;
                        ResultMsg rm = RequestConnectionUtil.setUseGnumber(gnumber, isshow == 1 ? 0 : 1);
                        NoDoubleClickUtils.removeCmdId("MyPackageActivity");
                        DialogUtil.showToastTop(MyPackageActivity.this, rm.success ? "设置成功" : rm.msg);
                        if (rm.success) {
                            initData();
                        }
                    }
                });
                return convertView;
            }
        };
        lvPackage.setAdapter(adapter);
        initData();
    }

    private void initData() {
        goodNumbersList.clear();
        ResultMsg rm = RequestConnectionUtil.userGoodNumbers();
        if (rm.success) {
            List list = DTH.getList(rm.getContent());
            if (list != null) {
                goodNumbersList.addAll(list);
            }
        } else {
            DialogUtil.showToastTop(this, rm.msg);
        }
        adapter.notifyDataSetChanged();
        lvPackage.setVisibility(goodNumbersList.size() == 0 ? View.GONE : View.VISIBLE);
        vntNull.setVisibility(goodNumbersList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }
}
