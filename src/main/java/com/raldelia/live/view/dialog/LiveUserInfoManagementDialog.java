/*
 * Shows a bottom-anchored dialog with three tabbed lists for one live room: administrators, muted
 * ("no say") users and removed ("kick out") users. When the dialog is created, it fetches each
 * list through RequestConnectionUtil using the stored room id, converts the result with
 * DTH.getList, and binds it to its own ListView through a shared adapter class. Tapping a tab
 * title restyles all three titles, hides all three lists, and then highlights that tab and shows
 * its list. Dismissing the dialog also clears the "dialog" entry held by NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveroomUserInfoAdaministrationListAdapter;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.List;

public class LiveUserInfoManagementDialog extends Dialog {
    private Context context;
    /**
     * Passed unchanged to every list adapter. It is never read by this class itself.
     */
    private int permissions;
    private int liveid;
    private TextView tvAdminiTitle;
    private TextView tvNoSayTitle;
    private TextView tvKickOutTitle;
    private ListView lvAdminList;
    private ListView lvNoSayList;
    private ListView lvKickOutList;
    /**
     * Each show method overwrites this field, so after initData it holds only the kick-out list's
     * adapter.
     */
    private LiveroomUserInfoAdaministrationListAdapter adapter;

    /**
     * Only stores the arguments; views are looked up later, in onCreate.
     */
    public LiveUserInfoManagementDialog(Context context, int permissions, int liveID, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.permissions = permissions;
        this.liveid = liveID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_user_info_administrationlist);
        setCanceledOnTouchOutside(true);
        // Full-width, content-height window pinned to the screen bottom, with no dimming of the
        // content behind it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0.0f);
        // The order matters: initData and initClick dereference the views that initView assigns,
        // so calling them first would throw a NullPointerException.
        initView();
        initData();
        initClick();
    }

    private void initView(){
        tvAdminiTitle = (TextView)findViewById(R.id.tv_management_admini_title);
        tvNoSayTitle = (TextView)findViewById(R.id.tv_management_nosay_title);
        tvKickOutTitle = (TextView)findViewById(R.id.tv_management_kickout_title);
        lvAdminList = (ListView)findViewById(R.id.lv_management_adminilist);
        lvNoSayList = (ListView)findViewById(R.id.lv_management_nosaylist);
        lvKickOutList = (ListView)findViewById(R.id.lv_management_kickoutlist);
    }

    private void initData(){
        showAdminiList();
        showNoSayList();
        showKicKoutList();
    }

    private void initClick(){
        tvAdminiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting every tab first leaves exactly one highlighted title and one visible
                // list after any tap.
                changeAdaminiView();
                tvAdminiTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                tvAdminiTitle.setTextAppearance(context,R.style.textSize18_fontFamilyMedium);
                lvAdminList.setVisibility(View.VISIBLE);
            }
        });
        tvNoSayTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAdaminiView();
                tvNoSayTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                tvNoSayTitle.setTextAppearance(context,R.style.textSize18_fontFamilyMedium);
                lvNoSayList.setVisibility(View.VISIBLE);
            }
        });
        tvKickOutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAdaminiView();
                tvKickOutTitle.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                tvKickOutTitle.setTextAppearance(context,R.style.textSize18_fontFamilyMedium);
                lvKickOutList.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 显示管理员列表信息
     */
    private void showAdminiList(){
        // getContent is read straight off the request result, so each list is fetched before its
        // adapter is built, and onCreate returns only after all three fetches.
        List mlist = DTH.getList(RequestConnectionUtil.liveAdminUsers(liveid).getContent());
        // Mode 1 is passed for the admin list; the no-say and kick-out lists pass 2 and 3 to the
        // same adapter class.
        adapter = new LiveroomUserInfoAdaministrationListAdapter(context,permissions,liveid,1,mlist);
        lvAdminList.setAdapter(adapter);
    }

    /**
     * 显示禁言列表信息
     */
    private void showNoSayList(){
        List mlist = DTH.getList(RequestConnectionUtil.liveForbidmsgUsers(liveid).getContent());
        adapter = new LiveroomUserInfoAdaministrationListAdapter(context,permissions,liveid,2,mlist);
        lvNoSayList.setAdapter(adapter);
    }

    /**
     * 显示踢出列表信息
     */
    private void showKicKoutList(){
        List mlist = DTH.getList(RequestConnectionUtil.liveRemoveUsers(liveid).getContent());
        adapter = new LiveroomUserInfoAdaministrationListAdapter(context,permissions,liveid,3,mlist);
        lvKickOutList.setAdapter(adapter);
    }

    /**
     * Puts all three tabs into the unselected state: gray 14-size text and every list GONE. The
     * click handler then re-selects one tab.
     */
    private void changeAdaminiView(){
        tvAdminiTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvNoSayTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvKickOutTitle.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvAdminiTitle.setTextAppearance(context,R.style.textSize14_styleNo);
        tvNoSayTitle.setTextAppearance(context,R.style.textSize14_styleNo);
        tvKickOutTitle.setTextAppearance(context,R.style.textSize14_styleNo);
        lvAdminList.setVisibility(View.GONE);
        lvNoSayList.setVisibility(View.GONE);
        lvKickOutList.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is closed, so the "dialog" id is removed even though the dialog is
        // already gone.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
