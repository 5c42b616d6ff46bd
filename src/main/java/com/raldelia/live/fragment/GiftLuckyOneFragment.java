/*
 * Shows one page of gifts in a grid and turns taps into a gift selection for the gift dialog. A
 * tap reads the gift id and the shown count from the tapped cell. It stores the id, the position
 * and a stepped count in the shared tab group object, asks the dialog to reset positions, marks
 * the cell through the adapter and moves the tip text. Tips are redrawn only when the selected
 * position changes, which CurPosition tracks.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveroomGiftAdapter;
import com.raldelia.live.bean.GiftGroupBean;
import com.raldelia.live.gift.Gifts;
import com.raldelia.live.util.DTH;
import com.raldelia.live.view.dialog.LiveroomGiftDialog;

import java.util.List;
import java.util.Map;

public class GiftLuckyOneFragment extends Fragment {
    private Context context;
    private TextView txt_gifts_tips;
    private GridView gridview;
    private TextView giftId;
    /**
     * -1 means nothing is selected yet, so the first showTips call for any position, including 0,
     * displays the tip.
     */
    private int CurPosition = -1;
    /**
     * Static, so every instance of this fragment shares this list; each tap on a gift below class
     * 4 with a non-zero count refills it from Gifts.
     */
    private static List giftCountlist;
    private LiveroomGiftAdapter myAdapter;
    List<GiftGroupBean.GiftsBean> giftBeanLists;
    private View curViwe;
    private LiveroomGiftDialog liveroomGiftDialog;
    private LiveroomGiftDialog.TabGirdGroup tabGirdGroup;

    /**
     * The list must hold at least one gift, because gridview() reads element 0 while the view is
     * built.
     */
    public GiftLuckyOneFragment(Context context, List<GiftGroupBean.GiftsBean> giftBeanLists, LiveroomGiftDialog liveroomGiftDialog,
                                LiveroomGiftDialog.TabGirdGroup tabGirdGroup) {
        this.context = context;
        this.giftBeanLists = giftBeanLists;
        this.liveroomGiftDialog = liveroomGiftDialog;
        this.tabGirdGroup = tabGirdGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_gift_gv, container, false);
        curViwe = view;
        txt_gifts_tips = view.findViewById(R.id.txt_gifts_tips);
        gridview = view.findViewById(R.id.gridview);

        myAdapter = new LiveroomGiftAdapter(context, giftBeanLists);
        gridview.setAdapter(myAdapter);
        gridview();
        // A fully transparent selector hides the platform press highlight; the adapter draws the
        // selection through setSeclection instead.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                giftId = view.findViewById(R.id.gift_id);
                int gid = DTH.getInt(giftId.getText().toString());
                tabGirdGroup.getGirdGiftCount();

                tabGirdGroup.setGiftId(gid);
                liveroomGiftDialog.changePosition();


                TextView mTopViewText = (TextView) view.findViewById(R.id.tv_gift_count);
                // parseInt throws NumberFormatException if the count cell holds empty or
                // non-numeric text.
                int count = Integer.parseInt(mTopViewText.getText().toString());

                int minCount = 1;
                // Gifts of class 4 or higher skip the stepping and keep count 1.
                if(giftBeanLists.get(position).getClassid() < 4){
                    // 9999 is treated like 0, so either value goes to the else branch and restarts
                    // at 1.
                    count = 9999 == count ? 0 : count;
                    if (count != 0) {
                        int minGiftCount = 0;
                        // Advance to the next configured count; keep the current one if it is not listed
                        minCount = count;
                        giftCountlist = Gifts.getGiftCountlist();
                        // The loop stops before the last entry. With scount values 1, 10, 66, 99,
                        // a shown count of 10 matches at x = 1 and becomes 66, while a count of 99
                        // or 5 matches nothing and stays as it is.
                        for (int x = 0; x < giftCountlist.size() - 1; x++) {
                            Map giftCountMap = DTH.getMap(giftCountlist.get(x));
                            String scount = DTH.getStr(giftCountMap.get("scount"));

                            if (String.valueOf(count).equals(scount)) {
                                if (x == giftCountlist.size() - 1) {
                                    Map giftCountMap1 = DTH.getMap(giftCountlist.get(giftCountlist.size() - 1));
                                    String scount1 = DTH.getStr(giftCountMap1.get("scount"));
                                    minGiftCount = Integer.parseInt(scount1);
                                } else {
                                    Map giftCountMap2 = DTH.getMap(giftCountlist.get(x + 1));
                                    String scount2 = DTH.getStr(giftCountMap2.get("scount"));
                                    minGiftCount = Integer.parseInt(scount2);
                                }
                                minCount = minGiftCount;
                                break;
                            }
                        }
                    }else{
                        minCount = 1;
                    }
                }

                // The adapter records the position and the new count; the notify call makes the
                // grid rebind so the cell shows that count.
                myAdapter.setSeclection(position, String.valueOf(minCount),true);
                myAdapter.notifyDataSetChanged();

                tabGirdGroup.setGirdPosition(position);
                tabGirdGroup.setGirdGiftCount(minCount);

                showTips(position);
            }
        });

        return view;
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void changePosition() {
        if (myAdapter == null) {
            return;
        }
        myAdapter.resetPosition();
        myAdapter.notifyDataSetChanged();
    }
    private void gridview() {
        myAdapter.notifyDataSetChanged();

        // Preselects the first gift with count 1 only when it is below class 4 and its oindex is
        // 1; otherwise nothing starts selected.
        GiftGroupBean.GiftsBean giftsBean = giftBeanLists.get(0);
        int classid = giftsBean.getClassid();
        int gid = DTH.getInt(giftsBean.getId());
        int oindex = DTH.getInt(giftsBean.getOindex());

        if(classid >= 4){
            return;
        }

        if(oindex == 1){
            tabGirdGroup.setGiftId(gid);
            tabGirdGroup.setGirdPosition(0);
            tabGirdGroup.setGirdGiftCount(1);

            myAdapter.setSeclection(0, "1",true);
            showTips(0);
        }
    }

    private void showTips(int position){
        // Repeated taps on the same cell leave the tip as it is.
        if(CurPosition == position){
            return;
        }

        if (CurPosition != position) {
            CurPosition = position;
            GiftGroupBean.GiftsBean giftsItem = myAdapter.getGiftsItem(position);
            if(null != giftsItem){
                toshowTips(giftsItem.getTips());
            }
        }
    }

    private void toshowTips(String tips){
        txt_gifts_tips.setText(tips);
        txt_gifts_tips.setVisibility(View.VISIBLE);

        // Positions past 5 get vertical bias 0.36 and earlier ones 0.62; for example, position 7
        // gives 0.36 and position 2 gives 0.62.
        float offsetX = CurPosition > 5 ? (float)0.36 : (float)0.62;

        // The cast needs the root of item_gift_gv to be a ConstraintLayout; its constraints are
        // cloned, changed and applied back to it.
        ConstraintLayout constraintLayout = (ConstraintLayout) curViwe;
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.setVerticalBias(R.id.txt_gifts_tips, offsetX);
        set.applyTo((ConstraintLayout) curViwe);
    }
}
