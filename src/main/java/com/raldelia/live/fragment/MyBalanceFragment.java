/*
 * Shows a wallet bill screen with five tabs (gifts received, gifts sent, recharges, withdrawals,
 * red packets) whose records are fetched one month at a time and one page at a time. Each tab
 * keeps its own page number, saved scroll position and accumulated item list, and the integer
 * curTab decides which of these the refresh, load-more and date handlers act on. Each fetch method
 * asks RequestConnectionUtil for the month range of the chosen date, appends the returned page to
 * that tab's list, rebuilds the ListView adapter and restores the saved position. The month picker
 * dialog calls changeDate, which empties every tab's list and counters and refetches only the
 * current tab. The other tabs reload on their next tab click because their lists are then empty.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.adapter.MyBillPayOrWithdrawAdapter;
import com.raldelia.live.adapter.MyBillRecListAdapter;
import com.raldelia.live.adapter.MyBillRedpacketAdapter;
import com.raldelia.live.adapter.MyBillSendListAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.TimeUtil;
import com.raldelia.live.view.SVGARefreshHeader;
import com.raldelia.live.view.dialog.MyBillMonthDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Per-tab state is kept as parallel fields (page, last position, list), so adding a tab means
 * adding one of each plus a branch in every curTab check below.
 */
public class MyBalanceFragment extends Fragment {
    private int curTab = 1;//当前该tab，1-收到的礼物，2-送出的礼物，3-充值，4-提现, 5-收到的红包

    /**
     * Zero-based page indexes; page 0 is the first request, and load-more raises the current tab's
     * counter by one before fetching.
     */
    private int curRecPage=0;//接到的礼物当前page
    private int curSendPage=0;//送出的礼物当前page
    private int curPayPage=0;//充值当前page
    private int curWithdrawPage=0;//提现当前page
    private int curRedPage=0;//红包当前page

    /**
     * First visible row saved just before a load-more, so the list can be scrolled back there
     * after the adapter is replaced.
     */
    private int recLastPosition=0;//接到的礼物上次位置
    private int sendLastPosition=0;//送出的礼物上次位置
    private int payLastPosition=0;//充值上次位置
    private int withdrawLastPosition=0;//提现上次位置
    private int redPosition=0;//红包上次位置


    private Context context;
    private View view;
    private HorizontalScrollView hsvBillTitle;
    private ImageView ivBack;
    private RelativeLayout rlayDate;
    private TextView tvDate;//年月时间
    private TextView tvReceive;//收到的礼物
    private TextView tvSend;//送出的礼物
    private TextView tvRecharge;//充值
    private TextView tvWithdrawal;//提现
    private TextView tvRedpacket;//收到的红包
    private ImageView ivReceive;//收到的礼物
    private ImageView ivSend;//送出的礼物
    private ImageView ivRecharge;//充值
    private ImageView ivWithdrawal;//提现
    private ImageView ivRedpacket;//收到的红包
    private RefreshLayout refBill;
    private ListView lvBill;
    private ImageView ivNull;

    /**
     * Month whose records every fetch asks for; set to now in initData and replaced by changeDate.
     */
    private Date date;
    /**
     * Accumulated rows for the current month per tab; null until the first response assigns a
     * list, then reused and only cleared or appended to.
     */
    private List recCountList;
    private List sendCountList;
    private List payCountList;
    private List withdrawCountList;
    private List redCountList;

    /**
     * Leaves context null; onCreateView then takes the hosting activity instead.
     */
    public MyBalanceFragment() {
    }

    public MyBalanceFragment(Context context) {
        this.context = context;
    }

    //滚动到最右边
    private Runnable mHorizontalScrollView = new Runnable() {
        public void run() {
            // The TimerTask runs on the Timer's own thread after 100 ms, so the scroll is posted
            // back through mHandler, which runs on the main looper where views may be touched.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            hsvBillTitle.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
                }
            }, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Covers the no-argument constructor, which never sets context, since adapters, toasts and
        // dialogs below all need one.
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_my_wallet_bill, container, false);
        // initView must run first because initData and initClick read the view fields it fills;
        // initData also performs the first fetch.
        initView();
        initData();
        initClick();
        return view;
    }

    private void initView() {
        hsvBillTitle = view.findViewById(R.id.hsv_bill_title);
        ivBack = view.findViewById(R.id.iv_bill_back);
        rlayDate = view.findViewById(R.id.rlayout_bill_date);
        tvDate = view.findViewById(R.id.tv_bill_date);
        tvReceive = view.findViewById(R.id.tv_bill_receive);
        tvSend = view.findViewById(R.id.tv_bill_send);
        tvRecharge = view.findViewById(R.id.tv_bill_recharge);
        tvWithdrawal = view.findViewById(R.id.tv_bill_withdrawal);
        tvRedpacket = view.findViewById(R.id.tv_bill_redpacket);
        ivReceive = view.findViewById(R.id.iv_bill_receive);
        ivSend = view.findViewById(R.id.iv_bill_send);
        ivRecharge = view.findViewById(R.id.iv_bill_recharge);
        ivWithdrawal = view.findViewById(R.id.iv_bill_withdrawal);
        ivRedpacket = view.findViewById(R.id.iv_bill_redpacket);
        refBill = view.findViewById(R.id.ref_bill);
        lvBill = view.findViewById(R.id.lv_bill);
        ivNull = view.findViewById(R.id.iv_bill_null);
    }

    private void initData() {
        // Scrolls the tab strip to its right end about 100 ms after posting, then back to the left
        // end at 1000 ms, so it comes to rest at the start.
        mHandler.post(mHorizontalScrollView);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                hsvBillTitle.fullScroll(View.FOCUS_LEFT);
            }
        }, 1000);
        // Initial state matches tab 1 and page 0, so the first fetch is gifts received for the
        // current month.
        date = new Date();
        String todayDateCommon = TimeUtil.getYearMonthByDate(date);
        tvDate.setText(todayDateCommon);
        getGiftsRecDataByDate(date, curRecPage);
    }

    //日期获取接到的礼物数据
    private void getGiftsRecDataByDate(Date date, int page) {
        // The request range spans the first through last day of the month that contains date, as
        // formatted by TimeUtil.
        String startTime = TimeUtil.getStartDayOfMonth(date);
        String endTime = TimeUtil.getEndDayOfMonth(date);
        ResultMsg resultMsg = RequestConnectionUtil.giftsRec(startTime, endTime, page);
        // On failure the message is toasted and the list, adapter and footer stay as they were.
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        // A null or empty page marks the footer as having no more data; this footer is shared by
        // all tabs, which is why tab clicks and changeDate reset it.
        List list = DTH.getList(resultMsg.getContent());
        if (list == null || list.size() == 0) {
            refBill.finishLoadMoreWithNoMoreData();//如果返回的数据为空，则设置为空刷新，不再加载
        }
        // The first non-null page becomes the list itself; later pages are appended. If a response
        // yields null, the list stays null and the next page is tried as a first page again.
        if (recCountList == null) {
            recCountList = list;
        } else if (list != null) {
            recCountList.addAll(list);
        }
        // Setting a new adapter scrolls the ListView back to the top, so setSelection puts it
        // back; e.g. after a load-more from row 12, rows 0 to 11 stay above and the user still
        // sees row 12.
        MyBillRecListAdapter adapter = new MyBillRecListAdapter(context, recCountList);
        lvBill.setAdapter(adapter);
        lvBill.setSelection(recLastPosition);//记录上次所在位置
        // Empty image shows when the month has no rows for this tab, whether the list is null or
        // was cleared.
        if (recCountList == null || recCountList.size() == 0) {
            ivNull.setVisibility(View.VISIBLE);
        } else {
            ivNull.setVisibility(View.GONE);
        }
    }

    //日期获取送出的礼物数据
    private void getGiftsSendDataByDate(Date date, int page) {
        String startTime = TimeUtil.getStartDayOfMonth(date);
        String endTime = TimeUtil.getEndDayOfMonth(date);
        // Same flow as the received-gifts fetch, but using the sent-gifts request, list, adapter
        // and saved position.
        ResultMsg resultMsg = RequestConnectionUtil.giftsSend(startTime, endTime, page);
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        List list = DTH.getList(resultMsg.getContent());
        if (list == null || list.size() == 0) {
            refBill.finishLoadMoreWithNoMoreData();
        }
        if (sendCountList == null) {
            sendCountList = list;
        } else if (list != null) {
            sendCountList.addAll(list);
        }

        MyBillSendListAdapter adapter = new MyBillSendListAdapter(context, sendCountList);
        lvBill.setAdapter(adapter);
        lvBill.setSelection(sendLastPosition);
        if (sendCountList == null || sendCountList.size() == 0) {
            ivNull.setVisibility(View.VISIBLE);
        } else {
            ivNull.setVisibility(View.GONE);
        }
    }

    // 日期获取充值列表
    private void getPayListDataByDate(Date date, int page) {
        String startTime = TimeUtil.getStartDayOfMonth(date);
        String endTime = TimeUtil.getEndDayOfMonth(date);
        // Recharge records use the same adapter class as withdrawals, built here with 0 as its
        // third argument.
        ResultMsg resultMsg = RequestConnectionUtil.payList(startTime, endTime, page);
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        List list = DTH.getList(resultMsg.getContent());
        if (list == null || list.size() == 0) {
            refBill.finishLoadMoreWithNoMoreData();
        }

        if (payCountList == null) {
            payCountList = list;
        } else if (list != null) {
            payCountList.addAll(list);
        }

        MyBillPayOrWithdrawAdapter adapter = new MyBillPayOrWithdrawAdapter(context, payCountList, 0);
        lvBill.setAdapter(adapter);
        lvBill.setSelection(payLastPosition);
        if (payCountList == null || payCountList.size() == 0) {
            ivNull.setVisibility(View.VISIBLE);
        } else {
            ivNull.setVisibility(View.GONE);
        }
    }

    //日期获取提现数据
    private void getWithdrawListDataByDate(Date date, int page) {
        String startTime = TimeUtil.getStartDayOfMonth(date);
        String endTime = TimeUtil.getEndDayOfMonth(date);
        ResultMsg resultMsg = RequestConnectionUtil.withdrawList(startTime, endTime, page);
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        List list = DTH.getList(resultMsg.getContent());
        if (list == null || list.size() == 0) {
            refBill.finishLoadMoreWithNoMoreData();
        }

        if (withdrawCountList == null) {
            withdrawCountList = list;
        } else if (list != null) {
            withdrawCountList.addAll(list);
        }

        // Built with 1 as the third argument, where recharges pass 0, to the same adapter class.
        MyBillPayOrWithdrawAdapter adapter = new MyBillPayOrWithdrawAdapter(context, withdrawCountList, 1);
        lvBill.setAdapter(adapter);
        lvBill.setSelection(withdrawLastPosition);
        if (withdrawCountList == null || withdrawCountList.size() == 0) {
            ivNull.setVisibility(View.VISIBLE);
        } else {
            ivNull.setVisibility(View.GONE);
        }
    }

    //日期获取红包数据
    private void getRedPacketByDate(Date date, int page) {
        String startTime = TimeUtil.getStartDayOfMonth(date);
        String endTime = TimeUtil.getEndDayOfMonth(date);
        // Unlike the other requests, this one passes the fixed value 15 before the page index.
        ResultMsg resultMsg = RequestConnectionUtil.balanceLog(startTime, endTime,15,page);
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        List list = DTH.getList(resultMsg.getContent());
        if (list == null || list.size() == 0) {
            refBill.finishLoadMoreWithNoMoreData();
        }

        if (redCountList == null) {
            redCountList = list;
        } else if (list != null) {
            redCountList.addAll(list);
        }

        MyBillRedpacketAdapter adapter = new MyBillRedpacketAdapter(context, redCountList);
        lvBill.setAdapter(adapter);
        lvBill.setSelection(redPosition);
        if (redCountList == null || redCountList.size() == 0) {
            ivNull.setVisibility(View.VISIBLE);
        } else {
            ivNull.setVisibility(View.GONE);
        }
    }

    private void initClick() {
        // Requires the host activity to be MyWalletActivity; any other host makes this cast throw
        // when the view is created.
        MyWalletActivity myWalletActivity=(MyWalletActivity) getActivity();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到fragment中转界面
                myWalletActivity.setFragment(1);
            }
        });
        rlayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed on "dialog" so that quick repeated taps do not open several month dialogs.
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    MyBillMonthDialog myBillMonthDialog=new MyBillMonthDialog(context,R.style.top_style);
                    myBillMonthDialog.show();
                    // The selected month is handed to changeDate, which resets every tab and
                    // refetches the current one.
                    myBillMonthDialog.BillMonthListener(new MyBillMonthDialog.BillMonthListener() {
                        @Override
                        public void changeBillMonthListener(Date selectedDate) {
                            changeDate(selectedDate);
                        }
                    });
                }

            }
        });
        //收到的礼物
        tvReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab handler follows the same order: set curTab, let changeBillView dim all
                // tabs, then highlight this one and clear the shared no-more-data flag before
                // showing rows.
                curTab = 1;
                changeBillView();
                tvReceive.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvReceive.setTextAppearance(context, R.style.textSize18_styleNo);
                ivReceive.setVisibility(View.VISIBLE);
                refBill.resetNoMoreData();
                // Cached rows are shown again without a request or restoring the saved position;
                // only a null or empty list triggers a fetch of page 0.
                if (recCountList == null || recCountList.size() == 0) {
                    getGiftsRecDataByDate(date, 0);
                } else {
                    MyBillRecListAdapter adapter = new MyBillRecListAdapter(context, recCountList);
                    lvBill.setAdapter(adapter);
                }
            }
        });
        //送出的礼物
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTab = 2;
                changeBillView();
                tvSend.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvSend.setTextAppearance(context, R.style.textSize18_styleNo);
                ivSend.setVisibility(View.VISIBLE);
                refBill.resetNoMoreData();
                // Fetches page 0 directly, leaving curSendPage as it was; a cached list is reused
                // exactly as on the received tab.
                if (sendCountList == null || sendCountList.size() == 0) {
                    getGiftsSendDataByDate(date, 0);//获取送出的礼物数据
                } else {
                    MyBillSendListAdapter adapter = new MyBillSendListAdapter(context, sendCountList);
                    lvBill.setAdapter(adapter);
                }
            }
        });
        //充值
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTab = 3;
                changeBillView();
                tvRecharge.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvRecharge.setTextAppearance(context, R.style.textSize18_styleNo);
                ivRecharge.setVisibility(View.VISIBLE);
                refBill.resetNoMoreData();
                // Recharge rows reuse the cached list when present, with the same mode 0 that
                // getPayListDataByDate passes.
                if (payCountList == null || payCountList.size() == 0) {
                    getPayListDataByDate(date, 0);//获取充值数据
                } else {
                    MyBillPayOrWithdrawAdapter adapter = new MyBillPayOrWithdrawAdapter(context, payCountList, 0);
                    lvBill.setAdapter(adapter);
                }
            }
        });
        //提现
        tvWithdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTab = 4;
                changeBillView();
                tvWithdrawal.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvWithdrawal.setTextAppearance(context, R.style.textSize18_styleNo);
                ivWithdrawal.setVisibility(View.VISIBLE);
                refBill.resetNoMoreData();
                // Withdrawal rows reuse the cached list when present, with the same mode 1 that
                // getWithdrawListDataByDate passes.
                if (withdrawCountList == null || withdrawCountList.size() == 0) {
                    getWithdrawListDataByDate(date, 0);//获取提现数据
                } else {
                    MyBillPayOrWithdrawAdapter adapter = new MyBillPayOrWithdrawAdapter(context, withdrawCountList, 1);
                    lvBill.setAdapter(adapter);
                }
            }
        });
        //红包
        tvRedpacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curTab = 5;
                changeBillView();
                tvRedpacket.setTextColor(getResources().getColor(R.color.colorBottomMain));
                tvRedpacket.setTextAppearance(context, R.style.textSize18_styleNo);
                ivRedpacket.setVisibility(View.VISIBLE);
                refBill.resetNoMoreData();
                // Red packet rows reuse the cached list when present; otherwise page 0 is
                // requested through getRedPacketByDate.
                if (redCountList == null || redCountList.size() == 0) {
                    getRedPacketByDate(date, 0);//获取红包数据
                } else {
                    MyBillRedpacketAdapter adapter = new MyBillRedpacketAdapter(context, redCountList);
                    lvBill.setAdapter(adapter);
                }
            }
        });

        // The header is what pull-to-refresh shows and the footer what load-more shows on the same
        // layout.
        refBill.setRefreshHeader(new SVGARefreshHeader(getActivity()));
        refBill.setRefreshFooter(new ClassicsFooter(getActivity()));
        refBill.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //接到的礼物选项卡
                if (curTab == 1) {
                    curRecPage = 0;
                    recLastPosition = 0;
                    if (recCountList != null) {
                        recCountList.clear();
                        // Detaching the adapter stops the ListView from drawing the emptied list
                        // while page 0 is requested; the cleared list object is kept and refilled
                        // by the fetch.
                        lvBill.setAdapter(null);
                    }
                    getGiftsRecDataByDate(date, curRecPage);
                    // Ends the refresh animation after a 300 ms delay, once the fetch call has
                    // returned.
                    refreshLayout.finishRefresh(300);
                }
                //送出的礼物选项卡
                if (curTab == 2) {
                    curSendPage = 0;
                    sendLastPosition = 0;
                    if (sendCountList != null) {
                        sendCountList.clear();
                        lvBill.setAdapter(null);
                    }
                    getGiftsSendDataByDate(date, curSendPage);
                    refreshLayout.finishRefresh(300);
                }
                //充值
                if (curTab == 3) {
                    curPayPage = 0;
                    payLastPosition = 0;
                    if (payCountList != null) {
                        payCountList.clear();
                        lvBill.setAdapter(null);
                    }
                    getPayListDataByDate(date, curPayPage);
                    refreshLayout.finishRefresh(300);
                }
                //提现
                if (curTab == 4) {
                    curWithdrawPage = 0;
                    withdrawLastPosition = 0;
                    if (withdrawCountList != null) {
                        withdrawCountList.clear();
                        lvBill.setAdapter(null);
                    }
                    getWithdrawListDataByDate(date, curWithdrawPage);
                    refreshLayout.finishRefresh(300);
                }
                //红包
                if (curTab == 5) {
                    curRedPage = 0;
                    redPosition = 0;
                    if (redCountList != null) {
                        redCountList.clear();
                        lvBill.setAdapter(null);
                    }
                    getRedPacketByDate(date, curRedPage);
                    refreshLayout.finishRefresh(300);
                }
            }
        });

        refBill.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //接到的礼物选项卡
                if (curTab == 1) {
                    // Example: with curRecPage at 2 and row 40 first on screen, page 3 is
                    // requested, its rows are appended, and the rebuilt list is scrolled back to
                    // row 40.
                    curRecPage = curRecPage + 1;
                    recLastPosition = lvBill.getFirstVisiblePosition();
                    getGiftsRecDataByDate(date, curRecPage);
                }
                //送出的礼物选项卡
                if (curTab == 2) {
                    curSendPage = curSendPage + 1;
                    sendLastPosition = lvBill.getFirstVisiblePosition();
                    getGiftsSendDataByDate(date, curSendPage);
                }
                //充值
                if (curTab == 3) {
                    curPayPage = curPayPage + 1;
                    payLastPosition = lvBill.getFirstVisiblePosition();
                    getPayListDataByDate(date, curPayPage);
                }
                //提现
                if (curTab == 4) {
                    curWithdrawPage = curWithdrawPage + 1;
                    withdrawLastPosition = lvBill.getFirstVisiblePosition();
                    getWithdrawListDataByDate(date, curWithdrawPage);
                }
                //红包
                if (curTab == 5) {
                    curRedPage = curRedPage + 1;
                    redPosition = lvBill.getFirstVisiblePosition();
                    getRedPacketByDate(date, curRedPage);
                }
                // Runs after the fetch has returned; if that fetch found an empty page it has
                // already set the no-more-data state.
                refreshLayout.finishLoadMore();
            }
        });
    }


    //切换当前选项卡图片和文字
    private void changeBillView() {
        // Hides the empty image before a tab switch; a fetch shows it again if the new tab has no
        // rows, but the cached-list path does not touch it.
        ivNull.setVisibility(View.GONE);
        tvReceive.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvSend.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvRecharge.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvWithdrawal.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvRedpacket.setTextColor(getResources().getColor(R.color.colorQianjinGray));
        tvReceive.setTextAppearance(context, R.style.textSize16_styleNo);
        tvSend.setTextAppearance(context, R.style.textSize16_styleNo);
        tvRecharge.setTextAppearance(context, R.style.textSize16_styleNo);
        tvWithdrawal.setTextAppearance(context, R.style.textSize16_styleNo);
        tvRedpacket.setTextAppearance(context, R.style.textSize16_styleNo);
        ivReceive.setVisibility(View.INVISIBLE);
        ivSend.setVisibility(View.INVISIBLE);
        ivRecharge.setVisibility(View.INVISIBLE);
        ivWithdrawal.setVisibility(View.INVISIBLE);
        ivRedpacket.setVisibility(View.INVISIBLE);
    }

    //选择时间
    public void changeDate(Date selectedDate) {
        // The new month is stored first so later refreshes and load-mores on every tab query it.
        date = selectedDate;
        String dateChange = TimeUtil.getYearMonthByDate(selectedDate);
        tvDate.setText(dateChange);

        //清空列表
        if (recCountList != null && recCountList.size() > 0) {
            recCountList.clear();
        }
        if (sendCountList != null && sendCountList.size() > 0) {
            sendCountList.clear();
        }
        if (payCountList != null && payCountList.size() > 0) {
            payCountList.clear();
        }
        if (withdrawCountList != null && withdrawCountList.size() > 0) {
            withdrawCountList.clear();
        }
        if (redCountList != null && redCountList.size() > 0) {
            redCountList.clear();
        }
        // Detached for the same reason as in refresh: no stale rows from the previous month stay
        // visible while the current tab reloads.
        lvBill.setAdapter(null);
        // Cleared because the shared footer may still be in its no-more-data state from the
        // previous month.
        refBill.resetNoMoreData();
        curRecPage = 0;
        curSendPage = 0;
        curPayPage = 0;
        curWithdrawPage = 0;
        curRedPage=0;
        recLastPosition = 0;
        sendLastPosition = 0;
        payLastPosition = 0;
        withdrawLastPosition = 0;
        redPosition = 0;
        // Only the visible tab is refetched now, at page 0 with the counters just zeroed.
        if (curTab == 1) {
            getGiftsRecDataByDate(selectedDate, 0);//获取接到的礼物数据
        }
        if (curTab == 2) {
            getGiftsSendDataByDate(selectedDate, 0);//获取送出的礼物数据
        }
        if (curTab == 3) {
            getPayListDataByDate(selectedDate, 0);//获取充值数据
        }
        if (curTab == 4) {
            getWithdrawListDataByDate(selectedDate, 0);//获取提现数据
        }
        if (curTab == 5) {
            getRedPacketByDate(selectedDate, 0);//获取红包数据
        }
    }

    /**
     * Bound to the main looper, so the runnables posted to it from initData and from the Timer
     * thread run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };

}
