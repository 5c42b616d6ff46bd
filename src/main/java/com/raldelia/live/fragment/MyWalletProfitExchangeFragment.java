/*
 * Runs the screen that converts earnings into balance. initData loads a tip text, the available
 * earnings and the user's profile from UserInfo. The user can then type an amount or fill in the
 * whole amount and submit it through RequestConnectionUtil.earningsToBalance. The earnings field
 * holds the latest known available amount. initData sets it, each successful exchange replaces it,
 * and the "exchange all" click reads it. A TextWatcher switches the input between a small grey
 * hint style and large bold digits. Navigation goes through MyWalletActivity.setFragment: 1 goes
 * back and 2 opens the bill.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.ScaleUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

import java.util.Map;

public class MyWalletProfitExchangeFragment extends Fragment {
    private Context context;
    private View rootView;
    private ImageView ivBack;
    private ImageView ivUface;
    private TextView tvNickname;//昵称
    private TextView tvUid;//ID
    private TextView tvCanExchangeNum0;//可兑换XX收益
    private TextView tvCanExchangeNum;//可兑换XX收益数量
    private Button btnProfit;//兑成XX
    private TextView tvPoint;//底部提示语：可兑换收益
    private EditText etExchangeEarning;//编辑栏：输入框
    private TextView tvExchangeAll;//兑换全部
    private ImageView ivBill;
    private TextView tvTitle;//温馨提示
    private TextView tvbody;//具体txt
    private TextView tvKeFu;//在线客服
    /**
     * Starts as "0", so the available-amount label and "exchange all" still have a value if the
     * earnings request fails.
     */
    private String earnings = "0";
    /**
     * The no-argument constructor is used when the framework recreates the fragment; context is
     * then taken from the host in onCreateView. It is read directly by the text watcher and
     * the dialogs.
     */
    public MyWalletProfitExchangeFragment() {
    }

    public MyWalletProfitExchangeFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getContext();
        }
        rootView = inflater.inflate(R.layout.fragment_wallet_exchange, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    public void initView(){
        ivBack = rootView.findViewById(R.id.iv_exchange_back);
        ivUface = rootView.findViewById(R.id.iv_exchange_uface);
        tvNickname =rootView.findViewById(R.id.tv_exchange_nickname);
        tvUid = rootView.findViewById(R.id.tv_exchange_uid);
        tvCanExchangeNum0 = rootView.findViewById(R.id.tv_exchange_canexchangenum0);
        tvCanExchangeNum = rootView.findViewById(R.id.tv_exchange_canexchangenum);
        btnProfit = rootView.findViewById(R.id.btn_exchange_profit);
        tvPoint = rootView.findViewById(R.id.tv_exchange_point);
        etExchangeEarning = rootView.findViewById(R.id.et_exchange_earning);
        ivBill = rootView.findViewById(R.id.iv_exchange_bill);
        tvTitle = rootView.findViewById(R.id.tv_exchange_title);
        tvbody = rootView.findViewById(R.id.tv_exchange_body);
        tvExchangeAll = rootView.findViewById(R.id.tv_exchange_all);
        tvKeFu = rootView.findViewById(R.id.tv_exchange_customerservice);
    }
    public void initData(){
        // The tip title is shown with a colon appended and the body below it. Both come from the
        // "stitle" and "sbody" keys of the returned map. Nothing is set unless the request
        // succeeds.
        ResultMsg resultMsgCent = RequestConnectionUtil.scripGet(UserInfo.token,16);
        if (resultMsgCent.success){
            Map resultMsgCentMap = DTH.getMap(resultMsgCent.getContent());
            String title = DTH.getStr(resultMsgCentMap.get("stitle"));
            String body = DTH.getStr(resultMsgCentMap.get("sbody"));
            tvTitle.setText(title+":");
            tvbody.setText(body);
        }

        ResultMsg resultMsgEarnings = RequestConnectionUtil.getEarnings();
        if (resultMsgEarnings.success){
            // The content is turned into a string before DTH.getStr, and the result replaces the
            // "0" default. The label here is formatted with moneyToString, while the large figure
            // further down uses getThousandth.
            earnings = DTH.getStr(resultMsgEarnings.getContent().toString());
            tvPoint.setText("可兑换"+ Constants.EARNINGS_NAME+"："+StringUtil.moneyToString(earnings));
        }
        // The avatar is loaded off the main thread with a cache key built from the uid. It falls
        // back to Constants.DefaultUserFace.
        ImageCacheHelper.showImageByThread(ivUface, ImageCacheHelper.getUserFaceKey(UserInfo.uid), UserInfo.uface, 3, Constants.DefaultUserFace);
        tvNickname.setText(UserInfo.nickname);
        tvUid.setText("ID："+UserInfo.uid);
        tvCanExchangeNum0.setText("可兑换"+ Constants.EARNINGS_NAME+"：");
        tvCanExchangeNum.setText(StringUtil.getThousandth(earnings));
        // BtnToEditListenerUtils links btnProfit to the amount field through its builder calls.
        new BtnToEditListenerUtils().setBtn(btnProfit).addEditView(etExchangeEarning).buildBtn(4);//编辑框监听

        // The style watcher is added after the button link, so both react to every edit of the
        // field.
        etExchangeEarning.addTextChangedListener(ExchangeTextWatcher);
    }
    /**
     * When the field is empty, it shows a grey normal-weight hint with 11dp padding on every side.
     * When it has text, it switches to the larger bold style with no hint, and the top and bottom
     * padding drop to 8dp while left and right stay at 11dp.
     */
    TextWatcher ExchangeTextWatcher = new TextWatcher() {//根据输入内容切换输入框样式
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0){
                etExchangeEarning.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
                etExchangeEarning.setTextAppearance(context, R.style.textSize12_styleNo);
                etExchangeEarning.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                etExchangeEarning.setHint("请输入要兑换的"+ Constants.EARNINGS_NAME);
                etExchangeEarning.setPadding(ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,11));
            } else{
                etExchangeEarning.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etExchangeEarning.setTextAppearance(context, R.style.textSize30_styleNo);
                etExchangeEarning.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                etExchangeEarning.setHint("");
                etExchangeEarning.setPadding(ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,8),ScaleUtils.dip2px(context,11),ScaleUtils.dip2px(context,8));
            }
        }
    };
    public void initClick(){
        MyWalletActivity myWalletActivity = (MyWalletActivity)getActivity();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(1);
            }
        });
        ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWalletActivity.setFragment(2);
            }
        });

        tvExchangeAll.setOnClickListener(new View.OnClickListener() {//全部兑换
            @Override
            public void onClick(View v) {
                // Fills in the whole available amount with trailing zeros removed, using the
                // current earnings value, which is refreshed after each successful exchange.
                String EarningsAll = StringUtil.delZeroEnd(earnings);
                etExchangeEarning.setText(EarningsAll);
            }
        });
        // Two inputs are caught before any request: an empty field, and the exact text "0". Text
        // like "0.00" is not caught here and is sent to the server.
        btnProfit.setOnClickListener(new View.OnClickListener() {//兑换
            @Override
            public void onClick(View v) {
                String point = etExchangeEarning.getText().toString();
                if (TextUtils.isEmpty(point)){
                    DialogUtil.showToastTop(context,"请填写兑换点数");
                } else if (point.equals("0")){
                    DialogUtil.showToast(context,"无可兑换点数");
                } else {
                    // On success, the toast shows the server message followed by the amount
                    // entered. earnings is replaced by the "earnings" value the server returned,
                    // and both labels are redrawn with moneyToString. "Exchange all" then uses
                    // that new remainder.
                    ResultMsg resultMsg = RequestConnectionUtil.earningsToBalance(point);
                    if (resultMsg.success){
                        DialogUtil.showToastTop(context,resultMsg.msg+point);
                        String earningStr = DTH.getStr(DTH.getMap(resultMsg.getContent()).get("earnings"));
                        earnings = earningStr;
                        tvPoint.setText("可兑换"+ Constants.EARNINGS_NAME+"："+StringUtil.moneyToString(earningStr));
                        tvCanExchangeNum.setText(StringUtil.moneyToString(earningStr));
                    } else {
                        DialogUtil.showToastTop(context,resultMsg.msg);
                    }
                    // The field is cleared after both success and failure. Through the watcher,
                    // this puts it back into the grey hint style.
                    etExchangeEarning.setText("");
                }
            }
        });
        tvKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the customer-service WeChat id from Constants. Its single
                // button copies that id to the clipboard and then closes the dialog.
                DialogUtil.showMsgOkDialog(context,"温馨提示","请添加客服微信："+Constants.WEIXIN_KF,"一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context,Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
