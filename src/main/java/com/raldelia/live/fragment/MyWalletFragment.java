/*
 * Shows the wallet home screen inside MyWalletActivity. It reads balance and earnings from
 * RequestConnectionUtil, shows them with thousands grouping, and sets up clicks that ask the host
 * activity to switch screens by number. onCreateView calls initView, initData and initClick in
 * that order, because the other two use the views that initView looks up. Withdrawal is checked in
 * two steps: real-name certification first, then the withdrawal signing status. Only a signed user
 * reaches screen 4. getActivity() is cast to MyWalletActivity, so this fragment only works when
 * that activity hosts it.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.activity.WebActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;

import java.util.Map;

public class MyWalletFragment extends Fragment {
    private Context context;
    private View rootView;
    private ImageView ivBack;
    private TextView tvBill;
    private Button rechargeBtn;//充值
    private Button withdrawalBtn;//提现
    private Button exchangeBtn;
    private TextView tvBalance;
    private TextView tvEarning;
    private TextView tvBalanceUnit;
    private TextView tvEarningUnit;
    public MyWalletFragment() { }
    /**
     * The context passed here is the one used for toasts, dialogs and intents below; with the
     * no-argument constructor it is taken from the host when the view is created.
     */
    public MyWalletFragment(Context context) {
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getContext();
        rootView = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    public void initView(){
        ivBack = rootView.findViewById(R.id.iv_wallet_back);
        tvBill = rootView.findViewById(R.id.tv_wallet_bill);
        rechargeBtn = rootView.findViewById(R.id.btn_wallet_recharge);
        withdrawalBtn = rootView.findViewById(R.id.btn_wallet_withdrawal);
        exchangeBtn = rootView.findViewById(R.id.btn_wallet_exchange);
        tvBalanceUnit = rootView.findViewById(R.id.tv_wallet_balanceunit);
        tvBalance = rootView.findViewById(R.id.tv_wallet_balance);
        tvEarningUnit = rootView.findViewById(R.id.tv_wallet_earningunit);
        tvEarning = rootView.findViewById(R.id.tv_wallet_earning);
    }
    /**
     * Each request is checked on its own, and a figure is written only when its request reports
     * success. If a request fails, that text view keeps whatever the layout gave it. For example,
     * a balance of "12345.6" goes through StringUtil.getThousandth for grouping before it is
     * shown.
     */
    public void initData(){
        ResultMsg resultMsg = RequestConnectionUtil.getBalance();
        if (DTH.getBool(resultMsg.success)){
            String balance = DTH.getStr(resultMsg.getContent());
            tvBalance.setText(StringUtil.getThousandth(balance));
        }
        ResultMsg resultMsg1 = RequestConnectionUtil.getEarnings();
        if (DTH.getBool(resultMsg1.success)){
            String earning = DTH.getStr(resultMsg1.getContent());
            tvEarning.setText(StringUtil.getThousandth(earning));
        }
        // The labels join a fixed prefix with the currency names from Constants, so renaming a
        // currency there also changes these labels.
        tvBalanceUnit.setText("我的"+ Constants.BALANCE_NAME+"：");
        tvEarningUnit.setText("我的"+Constants.EARNINGS_NAME+"：");
    }
    public void initClick(){
        // The activity is cast once, and every listener below captures it. The screen numbers sent
        // from this file are 2 for the bill link, 3 for recharge, 4 for withdrawal after the
        // checks pass, and 5 for exchange.
        MyWalletActivity myWalletActivity = (MyWalletActivity)getActivity();
        tvBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(2);
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(3);
            }
        });
        withdrawalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The certificate status is fetched again on each click, so a user who comes back
                // after certifying is checked against the new status.
                ResultMsg resultMsgCert = RequestConnectionUtil.getUserCert(0);
                if (!resultMsgCert.success){
                    DialogUtil.showToastTop(context,resultMsgCert.msg);
                } else {
                    Map mapCert = DTH.getMap(resultMsgCert.getContent());
                    // If the certificate content is not a map, the click stops here without any
                    // message.
                    if (mapCert == null)return;
                    int certStatus = DTH.getInt(mapCert.get("status"));
                    // Any status other than 0 counts as certified and moves on to the signing
                    // check.
                    if (certStatus == 0){//未认证
                        DialogUtil.showMsgConfirmCancelDialog(context,"您还没有实名认证，请先前往认证","退出","前往认证");
                        // The listener is set after the dialog is shown. Confirm opens
                        // MyRealNameActivity with the extra "stype" set to 0. Both buttons dismiss
                        // the dialog.
                        DialogUtil.setClickBtnListener(new DialogUtil.ClickBtnListener() {
                            @Override
                            public void onCancelClick(MsgConfirmCancelDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirmClick(MsgConfirmCancelDialog dialog) {
                                Intent jumpIntent = new Intent(context, MyRealNameActivity.class);
                                jumpIntent.putExtra("stype",0);
                                startActivity(jumpIntent);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // This second request runs only for a certified user and decides which of
                        // the three signing outcomes below applies.
                        ResultMsg resultMsgSign = RequestConnectionUtil.getWithdrawSingn();
                        if (!resultMsgSign.success){
                            DialogUtil.showToastTop(context,resultMsgSign.msg);
                        } else {
                            Map mapSign = DTH.getMap(resultMsgSign.getContent());
                            if (mapSign == null)return;
                            int status = DTH.getInt(mapSign.get("status"));
                            if (status == 0) {// 0：未签约，1：已签约 2：不满足条件
                                String url = DTH.getStr(mapSign.get("url"));
                                // The signing web page opens only when a context is available and
                                // the server returned a non-empty url. Otherwise the server's
                                // message is shown as a toast.
                                if (context != null && !url.equals("")){
                                    Intent Web = new Intent(context, WebActivity.class);
                                    Web.putExtra("url",url);
                                    startActivity(Web);
                                }else {
                                    DialogUtil.showToastTop(context,resultMsgSign.getMsg());
                                }
                            }
                            // The three status checks are separate ifs. A status outside 0 to 2
                            // matches none of them, so the click does nothing visible.
                            if (status == 1){
                                myWalletActivity.setFragment(4);
                            }
                            if (status == 2){
                                DialogUtil.showToastTop(context,"签约条件不满足，请稍后再试！");
                            }
                        }
                    }
                }
            }
        });
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(5);
            }
        });
        // Back closes the whole wallet activity instead of switching to another screen. The
        // exchange screen's back returns to screen 1.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁该Activity
                myWalletActivity.finish();
            }
        });
    }
}
