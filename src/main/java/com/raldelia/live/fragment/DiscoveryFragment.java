/*
 * Shows nearby users filtered by gender, with the first three users in fixed top slots and the
 * rest in a grid, plus pull-to-refresh and pull-to-load-more paging. The first lazy load checks
 * the location provider, asks for permission if needed and sends the device position to the
 * server. Only a successful send sets isOpenPosition, which the pull callbacks require.
 * getLiveList fetches a page on the shared single thread, splits the result into curLiveListA and
 * curLiveListB, and asks mHandler to render it on the main thread through showList. loadOrRefresh
 * decides whether a page replaces the list or is appended to it.
 */
package com.raldelia.live.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.activity.OtherPeopleActivity;
import com.raldelia.live.adapter.DiscoverylistAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.GPSUtils;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.ImageUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.MyScrollView;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.SVGARefreshHeader;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

public class DiscoveryFragment extends BaseLazyFragment {
    private ImageView ivUface, ivGender, ivUface2, ivGender2, ivUface3, ivGender3, ivGroup;
    private TextView tvNickname, tvCity, tvNickname2, tvCity2, tvNickname3, tvCity3, tvAll, tvMan, tvWoman, tvGroup;
    private Mygridview listDiscovery;
    private MyScrollView mySvDiscovery;
    private Context context;
    /**
     * Set only after the position reaches the server; until then the pull-to-refresh and load-more
     * callbacks do nothing.
     */
    private boolean isOpenPosition = false;
    private LinearLayout layUsex;
    private DiscoverylistAdapter discoverylistAdapter = null;
    RefreshLayout refreshLayout;
    /**
     * Zero-based page sent to nearbyUsers; load-more increments it, and a thrown exception during
     * that load steps it back.
     */
    private int curPage = 0;
    /**
     * Filter passed to nearbyUsers: tvAll sets 0, tvWoman sets 1 and tvMan sets 2.
     */
    private int curSex = 0;
    /**
     * First visible grid row, captured before a load-more and restored by showList once the new
     * page is shown.
     */
    private int LastVisiblePosition = 0;
    /**
     * Holds every loaded page; curLiveListA and curLiveListB are subList views over it, the first
     * three entries and the rest.
     */
    private List currList;
    private List curLiveListA, curLiveListB;
    /**
     * 0 means the next result replaces the list and 1 means it is appended; it is read on the
     * worker thread and again in showList.
     */
    private int loadOrRefresh = 0;

    public DiscoveryFragment() {
    }

    /**
     * The no-argument constructor leaves context null; refresh then takes it from getContext().
     */
    public DiscoveryFragment(Context context) {
        this.context = context;
    }

    @Override
    void loadData() {
        // Message -1 makes mHandler start the location check on the main thread.
        mHandler.sendEmptyMessage(-1);
    }

    @Override
    public View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onResume() {
        // Runs the base lazy load first, so on the first resume message -1 is queued before the
        // list request below is submitted.
        super.onResume();
        // A non-null curLiveListA means a list was loaded before, so it is redrawn through -4 and
        // the label and tabs are restored for curSex; otherwise the first page is fetched.
        if (curLiveListA != null) {
            mHandler.sendEmptyMessage(-4);

            if (curSex == 0) {
                tvGroup.setText("\u5168\u90e8");
                ivGroup.setImageResource(R.drawable.gender_all);
                refreshAll();
            }
            if (curSex == 1) {
                tvGroup.setText("\u5973");
                ivGroup.setImageResource(R.drawable.gender_women);
                refreshWoman();
            }
            if (curSex == 2) {
                tvGroup.setText("\u7537");
                ivGroup.setImageResource(R.drawable.gender_man);
                refreshMan();
            }
        } else {
            loadOrRefresh = 0;
            LastVisiblePosition = 0;
            curPage = 0;
            // This fetch goes ahead without waiting for isOpenPosition.
            refresh();
        }

    }

    public void initView() {
        ivUface = view.findViewById(R.id.iv_discovery_uface1);
        ivGender = view.findViewById(R.id.iv_discovery_gender1);
        tvNickname = view.findViewById(R.id.tv_discovery_nickname1);
        tvCity = view.findViewById(R.id.tv_discovery_city1);
        ivUface2 = view.findViewById(R.id.iv_discovery_uface2);
        ivGender2 = view.findViewById(R.id.iv_discovery_gender2);
        tvNickname2 = view.findViewById(R.id.tv_discovery_nickname2);
        tvCity2 = view.findViewById(R.id.tv_discovery_city2);
        ivUface3 = view.findViewById(R.id.iv_discovery_uface3);
        ivGender3 = view.findViewById(R.id.iv_discovery_gender3);
        tvNickname3 = view.findViewById(R.id.tv_discovery_nickname3);
        tvCity3 = view.findViewById(R.id.tv_discovery_city3);
        mySvDiscovery = view.findViewById(R.id.myscrollview_discovery);
        listDiscovery = view.findViewById(R.id.list_discovery);
        tvAll = view.findViewById(R.id.tv_diascovery_all);
        tvMan = view.findViewById(R.id.tv_diascovery_man);
        tvWoman = view.findViewById(R.id.tv_diascovery_woman);
        layUsex = view.findViewById(R.id.ll_usex);
        ivGroup = view.findViewById(R.id.iv_discovery_group);
        tvGroup = view.findViewById(R.id.tv_discovery_group);
        tvAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tab stores its filter, restyles the tabs, scrolls the page to the top and
                // triggers autoRefresh. That runs the refresh listener below, so page 0 is fetched
                // again once isOpenPosition is set.
                curSex = 0;
                refreshAll();
                mHandler.post(myScrollView);
                refreshLayout.autoRefresh();
            }
        });
        tvMan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curSex = 2;
                refreshMan();
                mHandler.post(myScrollView);
                refreshLayout.autoRefresh();
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curSex = 1;
                refreshWoman();
                mHandler.post(myScrollView);
                refreshLayout.autoRefresh();
            }
        });
        ivGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the gender dropdown; picking a tab hides it again through refreshAll,
                // refreshMan or refreshWoman.
                if (layUsex.getVisibility() == View.GONE) {
                    layUsex.setVisibility(View.VISIBLE);
                } else {
                    layUsex.setVisibility(View.GONE);
                }
            }
        });
        listDiscovery.setAdapter(null);
        listDiscovery.setAdapter(discoverylistAdapter);
        listDiscovery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("AudienceActivity")) {
                    // The grid shows curLiveListB, so the clicked position indexes that list
                    // rather than currList; the top three users open through their own avatar
                    // clicks.
                    Map download = DTH.getMap(curLiveListB.get(position));
                    int uid = DTH.getInt(download.get("uid"));
                    openUserInfo(uid);
                }
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout_discovery);
        refreshLayout.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.isRefreshing();
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        //Pull down Refresh callback
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (isOpenPosition) {
                    // A pull-down resets paging and the saved scroll row before asking for page 0.
                    loadOrRefresh = 0;
                    LastVisiblePosition = 0;
                    curPage = 0;
                    refresh();
                }
            }
        });
        //Pull up loading callback
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (isOpenPosition) {
                    loadOrRefresh = 1;
                    curPage += 1;

                    // Records where the user is, so showList can restore that row after the grid
                    // data grows.
                    LastVisiblePosition = listDiscovery.getFirstVisiblePosition();
                    refresh();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1018 is the request code used when opening the location settings screen; on return,
        // position work goes on only if a provider is now enabled.
        if (requestCode == 1018) {
            if (GPSUtils.getInstance(context).isLocationProviderEnabled()) {
                EnabledPosition();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1017 matches the permission request in EnabledPosition; a first result of 0 or more is
        // PERMISSION_GRANTED, since a denial is -1.
        if (requestCode == 1017) {
            if (grantResults.length > 0 && grantResults[0] >= 0) {
                getLocationSendToServer();
            }
        }
    }

    private void EnabledPosition() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // Fine location must be granted before the location is read; otherwise the answer to the
        // request arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 1017);
        } else {
            getLocationSendToServer();
        }
    }

    private void UnEnabledPosition() {
        // The confirm button opens the system location settings for result 1018; the cancel button
        // only closes the dialog.
        DialogUtil.showMsgConfirmCancelDialog(context, "\u4f4d\u7f6e\u670d\u52a1\u672a\u5f00\u542f,\u662f\u5426\u6253\u5f00", "\u53d6\u6d88", "\u53bb\u5f00\u542f");
        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
            @Override
            public void onCancelClick(MsgConfirmCancelDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onConfirmClick(MsgConfirmCancelDialog dlg) {
                Intent callGPSSettingIntent = new Intent();
                callGPSSettingIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(callGPSSettingIntent, 1018);
                dlg.dismiss();
            }
        });
    }

    private void getLocationSendToServer() {
        final Location locationInfo = GPSUtils.getInstance(context).getLocation();
        // A null location skips the server and shows the failure toast at the end.
        if (locationInfo != null) {
            // The network call runs on the shared single thread, and its result is handled back on
            // the main thread.
            singleThreadPool.execute(new Runnable() {
                public void run() {
                    final ResultMsg resultMsg = RequestConnectionUtil.setlnglat(DTH.getStr(locationInfo.getLongitude()), DTH.getStr(locationInfo.getLatitude()));
                    mHandler.post(new Runnable() {
                        public void run() {
                            // On success the return skips the failure toast; otherwise the server
                            // message and then the failure toast are both shown.
                            if (resultMsg.success) {
                                isOpenPosition = true;
                                // isOpenPosition is set first, because the refresh listener fired
                                // by autoRefresh ignores pulls while it is false.
                                refreshLayout.autoRefresh();
                                getLiveList();
                                return;
                            } else {
                                MyMsgShow.showMsg(resultMsg.msg);
                            }
                            DialogUtil.showToastTop(context, "\u83b7\u53d6\u4f4d\u7f6e\u5931\u8d25");
                        }
                    });
                }
            });
            return;
        }
        DialogUtil.showToastTop(context, "\u83b7\u53d6\u4f4d\u7f6e\u5931\u8d25");
    }

    public void refresh() {
        if (context == null) {
            context = getContext();
        }
        // Before onCreateView there are no views to update, so the call is skipped.
        if (this.view == null)
            return;
        if (listDiscovery == null) {
            listDiscovery = view.findViewById(R.id.list_discovery);
            listDiscovery.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }
        // Plays only the header animation without firing the refresh listener, so getLiveList is
        // called directly.
        refreshLayout.autoRefreshAnimationOnly();
        getLiveList();
    }

    public void getLiveList() {
        singleThreadPool.execute(new Runnable() {
            public void run() {
                try {
                    // Uses curSex, curPage and loadOrRefresh as they are when the task runs on the
                    // worker thread.
                    ResultMsg resultMsg = RequestConnectionUtil.nearbyUsers(curSex, "", curPage);
                    if (resultMsg.success) {
                        final List data = DTH.getList(resultMsg.getContent());

                        // An append hands the page to mergeList on the main thread; an empty page
                        // sends -2, so the footer reports that there is no more data.
                        if (loadOrRefresh == 1) {
                            if (data.size() > 0) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mergeList(data);
                                    }
                                });
                            } else {
                                mHandler.sendEmptyMessage(-2);
                            }
                        }
                        if (loadOrRefresh == 0) {
                            currList = null;
                            curLiveListA = null;
                            curLiveListB = null;
                            currList = data;

                            // Split example: 5 users give curLiveListA items 0 to 2 and
                            // curLiveListB items 3 to 4, while 2 users put both in curLiveListA
                            // and leave curLiveListB null.
                            if (currList.size() < 3) {
                                curLiveListA = currList.subList(0, currList.size());
                                curLiveListB = null;
                            } else {
                                curLiveListA = currList.subList(0, 3);
                                curLiveListB = currList.subList(3, currList.size());
                                if (discoverylistAdapter != null)
                                    discoverylistAdapter.setNearbyUsersList(curLiveListB);
                            }
                        }
                        // Sent after the mergeList post on the same main-thread queue, so showList
                        // sees the merged list; it is also sent after an empty page.
                        mHandler.sendEmptyMessage(-4);
                    } else {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }

                } catch (Exception e) {
                    MyLog.e("BeautyParameterModel", e.getMessage());
                    // Copied before posting, so the runnable ends the indicator for the mode that
                    // actually failed.
                    final int mode = loadOrRefresh;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mode == 1) {
                                // Steps back the page that the failed load-more added, so the next
                                // pull asks for it again.
                                curPage -= 1;
                                refreshLayout.finishLoadMore(false);
                            } else {
                                refreshLayout.finishRefresh(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the main thread; it appends the page to currList and re-slices it the same way as a
     * first load.
     */
    public void mergeList(List data) {
        currList.addAll(data);
        if (currList.size() < 3) {
            curLiveListA = currList.subList(0, currList.size());
            curLiveListB = null;
        } else {
            curLiveListA = currList.subList(0, 3);
            curLiveListB = currList.subList(3, currList.size());
            if (discoverylistAdapter != null) discoverylistAdapter.setNearbyUsersList(curLiveListB);
        }
    }


    /**
     * Called through message -4 on the main thread; any exception is logged, and the refresh
     * indicator is left as it was.
     */
    public void showList() {
        try {

            // Each top slot is filled only if the list has that many users; slots with no user
            // are hidden.
            ((View) ivUface.getParent()).setVisibility(curLiveListA.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            ((View) ivUface2.getParent()).setVisibility(curLiveListA.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            ((View) ivUface3.getParent()).setVisibility(curLiveListA.size() > 2 ? View.VISIBLE : View.INVISIBLE);
            if (curLiveListA.size() > 0) {
                // Each top slot reads uid, uface, nickname, usex, city and dist from its map and
                // loads the avatar through ImageCacheHelper, with Constants.DefaultUserFace as the
                // fallback.
                Map map = DTH.getMap(curLiveListA.get(0));
                final int uid = DTH.getInt(map.get("uid"));
                String uface = DTH.getStr(map.get("uface"));
                String nickname = DTH.getStr(map.get("nickname"));
                Boolean usex = DTH.getBool(map.get("usex"));
                String city = DTH.getStr(map.get("city"));
                String disance = DTH.getStr(map.get("dist"));
                ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(uid), uface, 3, Constants.DefaultUserFace);
                tvNickname.setText(nickname);
                ivGender.setImageDrawable(ImageUtil.judgeSex(context, usex));
                tvCity.setText(city);
                // An empty city falls back to the dist value, and an empty dist falls back to a
                // fixed text.
                if (city.equals("")) {
                    tvCity.setText(disance);
                    if (disance.equals("")) tvCity.setText("\u5728\u706b\u661f");
                }

                // The listener captures this slot's uid, so rebinding on the next load replaces it
                // with the new user.
                ivUface.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        openUserInfo(uid);
                    }
                });
            }
            if (curLiveListA.size() > 1) {
                Map two = DTH.getMap(curLiveListA.get(1));
                final int uid2 = DTH.getInt(two.get("uid"));
                String uface2 = DTH.getStr(two.get("uface"));
                String nickname2 = DTH.getStr(two.get("nickname"));
                Boolean usex2 = DTH.getBool(two.get("usex"));
                String city2 = DTH.getStr(two.get("city"));
                String disance2 = DTH.getStr(two.get("dist"));

                ImageCacheHelper.showImageByThread(ivUface2, ImageCacheHelper.getUserFaceKey(uid2), uface2, 3, Constants.DefaultUserFace);
                tvNickname2.setText(nickname2);
                ivGender2.setImageDrawable(ImageUtil.judgeSex(context, usex2));
                tvCity2.setText(city2);
                if (city2.equals("")) {
                    tvCity2.setText(disance2);
                    if (disance2.equals("")) tvCity2.setText("\u5728\u706b\u661f");
                }

                ivUface2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openUserInfo(uid2);
                    }
                });
            }
            if (curLiveListA.size() > 2) {
                Map three = DTH.getMap(curLiveListA.get(2));
                final int uid3 = DTH.getInt(three.get("uid"));
                String uface3 = DTH.getStr(three.get("uface"));
                String nickname3 = DTH.getStr(three.get("nickname"));
                Boolean usex3 = DTH.getBool(three.get("usex"));
                String city3 = DTH.getStr(three.get("city"));
                String disance3 = DTH.getStr(three.get("dist"));
                ImageCacheHelper.showImageByThread(ivUface3, ImageCacheHelper.getUserFaceKey(uid3), uface3, 3, Constants.DefaultUserFace);
                tvNickname3.setText(nickname3);
                ivGender3.setImageDrawable(ImageUtil.judgeSex(context, usex3));
                tvCity3.setText(city3);
                if (city3.equals("")) {
                    tvCity3.setText(disance3);
                    if (disance3.equals("")) tvCity3.setText("\u5728\u706b\u661f");
                }

                ivUface3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openUserInfo(uid3);
                    }
                });
            }

            // The adapter is created on the first successful load only; every load then hands it
            // the grid list, which is null (an empty grid) when fewer than 4 users came back.
            if (discoverylistAdapter == null) {
                discoverylistAdapter = new DiscoverylistAdapter(context, curLiveListB);

                listDiscovery.setAdapter(null);
                listDiscovery.setAdapter(discoverylistAdapter);
            }
            discoverylistAdapter.setNearbyUsersList(curLiveListB);
            discoverylistAdapter.notifyDataSetChanged();

            // After a load-more the grid jumps back to the row saved in onLoadMore; a refresh ends
            // the header after a 300 ms delay.
            if (loadOrRefresh == 1) {
                if (currList != null) {
                    if (currList.size() > 0)
                        listDiscovery.setSelection(LastVisiblePosition);
                }
                refreshLayout.finishLoadMore();
            } else {

                refreshLayout.finishRefresh(300);
            }
        } catch (Exception e) {
            Log.e("BeautyParameterModel", "DiscoverylistAdapter3showList: " + e.getMessage());
        }

    }

    /**
     * Scrolls the outer scroll view back to the top; each filter tab posts it to mHandler.
     */
    private Runnable myScrollView = new Runnable() {
        @Override
        public void run() {
            mySvDiscovery.fullScroll(ScrollView.FOCUS_UP);
        }
    };

    public void openUserInfo(int uid) {
        // Repeat taps caught by NoDoubleClickUtils under this id are dropped; the opened activity
        // receives the user id as the uid extra.
        if (!NoDoubleClickUtils.isDoubleClickByCmdId("OtherPeopleActivity")) {
            Intent intent = new Intent(getContext(), OtherPeopleActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    private void changeDiscoveryView() {
        // Resets all three tabs to the unselected look before refreshAll, refreshMan or
        // refreshWoman highlights one of them.
        tvAll.setBackground(context.getResources().getDrawable(R.color.transparent));
        tvMan.setBackground(context.getResources().getDrawable(R.color.transparent));
        tvWoman.setBackground(context.getResources().getDrawable(R.color.transparent));
        tvAll.setTextColor(context.getResources().getColor(R.color.black));
        tvMan.setTextColor(context.getResources().getColor(R.color.black));
        tvWoman.setTextColor(context.getResources().getColor(R.color.black));
        tvAll.setTextSize(12);
        tvMan.setTextSize(12);
        tvWoman.setTextSize(12);
    }

    /**
     * Marks tvAll as selected with larger text, hides the dropdown and sets the group label and
     * icon for curSex 0; refreshMan and refreshWoman do the same for 2 and 1.
     */
    public void refreshAll() {
        changeDiscoveryView();
        tvAll.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
        tvAll.setTextColor(context.getResources().getColor(R.color.white));
        layUsex.setVisibility(View.GONE);
        tvGroup.setText("\u5168\u90e8");
        ivGroup.setImageResource(R.drawable.gender_all);
        tvAll.setTextSize(13);
    }

    public void refreshMan() {
        changeDiscoveryView();
        tvMan.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
        tvMan.setTextColor(context.getResources().getColor(R.color.white));
        layUsex.setVisibility(View.GONE);
        tvGroup.setText("\u7537");
        ivGroup.setImageResource(R.drawable.gender_man);
        tvMan.setTextSize(13);
    }

    public void refreshWoman() {
        changeDiscoveryView();
        tvWoman.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_15_bg_zhuyepink_no_stroke));
        tvWoman.setTextColor(context.getResources().getColor(R.color.white));
        layUsex.setVisibility(View.GONE);
        tvGroup.setText("\u5973");
        ivGroup.setImageResource(R.drawable.gender_women);
        tvWoman.setTextSize(13);
    }

    /**
     * Bound to the main looper so worker results touch views on the UI thread: -1 starts the
     * location check, -2 ends load-more with no more data, and -4 renders the list.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int cmd = msg.what;
            switch (cmd) {
                case -1:
                    if (GPSUtils.getInstance(context).isLocationProviderEnabled()) {
                        EnabledPosition();
                    } else {
                        UnEnabledPosition();
                    }
                    break;

                case -2:
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    break;

                case -4:
                    showList();
                    break;
                default:
            }
        }
    };
}
