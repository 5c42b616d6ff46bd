/*
 * Bottom-anchored grid of four live room actions whose taps are passed to an
 * OnGridItemClickListener. onCreate sets up the window, then initData fills parallel name and icon
 * lists, and initView binds them through LiveroomOpGridViewAdapter and forwards each click's view
 * and position. The listener comes from a constructor or from setOnGridItemClickListener, and it
 * must be set before any cell is tapped.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveroomOpGridViewAdapter;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveroomUserMoreOpDialog extends Dialog{
    private Context mContext;
    /**
     * Parallel lists: the icon at index i belongs to the name at index i, and a click position
     * indexes both.
     */
    private List<Integer> opImgList = new ArrayList<>();
    private List<String> opNameList = new ArrayList<>();
    private GridView gridView;
    private LiveroomOpGridViewAdapter adapter;
    public OnGridItemClickListener onGridItemClickListener;

    public LiveroomUserMoreOpDialog(Context context) {
        super(context);
        this.mContext = context;
    }
    public LiveroomUserMoreOpDialog(Context mContext, OnGridItemClickListener onGridItemClickListener, int themeResId) {
        super(mContext,themeResId);
        this.mContext = mContext;
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public LiveroomUserMoreOpDialog(Context context, List<Integer> opImgList, List<String> opNameList) {
        super(context);
        this.mContext = context;
        this.opImgList = opImgList;
        this.opNameList = opNameList;
    }
    public LiveroomUserMoreOpDialog(Context context, List<Integer> opImgList, List<String> opNameList, OnGridItemClickListener onGridItemClickListener) {
        super(context);
        this.mContext = context;
        this.opImgList = opImgList;
        this.opNameList = opNameList;
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Receives the tapped cell and its zero-based position, 0 to 3 for the four built-in entries
     * in initData order.
     */
    public interface OnGridItemClickListener {
        void onItemClick(View view, int postion);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener){
        this.onGridItemClickListener = onGridItemClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_other);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0f);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // Data is built before initView because the adapter is created from these lists.
        initData();
        initView();
    }

    private void initData() {
        String[] opName_string = new String[]{"美化","镜像","翻转","分享"};
        int[] opImg_int = new int[]{
            R.drawable.svg_meihua_gray,
                R.drawable.svg_jingxiang_gray,
                R.drawable.svg_fanzhuan_gray,
                R.drawable.svg_fenxiang_gray
        };
        // Replaces any names a constructor passed with the fixed four. Arrays.asList returns a
        // fixed-size list, so nothing can be added to it later.
        opNameList = Arrays.asList(opName_string);
        // Icons are appended rather than replaced, and boxed one at a time from int to Integer,
        // because Arrays.asList on an int[] would give a one-element list.
        for (int img : opImg_int){
            opImgList.add(img);
        }

    }

    private void initView() {
        // Repeats the window gravity and size set in onCreate and adds horizontal centering.
        getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT); // 宽高可设置具体大小
        gridView = (GridView) findViewById(R.id.view_more_operations_grid);
        adapter = new LiveroomOpGridViewAdapter(mContext,opNameList,opImgList);
        gridView.setAdapter(adapter);

        // A transparent selector hides the default highlight on pressed cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position matches the initData order, for example 3 for the "分享" (share) entry.
                onGridItemClickListener.onItemClick(view,position);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
