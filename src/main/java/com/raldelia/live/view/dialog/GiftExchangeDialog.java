/*
 * A bottom sheet that converts the user's earnings into balance. On creation it fetches the
 * current earnings and balance through RequestConnectionUtil and shows them in two labels. It also
 * loads a title and body text through scripGet. getUserEarnings stores its last response in
 * earningsRM, which the "exchange all" link reads later. The exchange button sends the typed
 * amount, then fetches both figures again, so after a success the labels and earningsRM follow the
 * server. A text watcher switches the input between a small hint style when it is empty and a
 * large bold style when it has text.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;

import java.util.Map;

public class GiftExchangeDialog extends Dialog {


    private Context context;
    private TextView tvKefu;

    private TextView tvPoint;
    private EditText etEarning;

    private TextView tvExchangeAll;

    private TextView tvTitle;
    private TextView tvBody;
    private TextView tvYuE;

    private Button btnProfit;
    /**
     * Hold the last responses from getBalance and getEarnings. Each getUser call overwrites its
     * field.
     */
    private ResultMsg balanceRM;
    private ResultMsg earningsRM;

    public GiftExchangeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift_exchange);
        setCanceledOnTouchOutside(true);
        // Anchors the sheet to the bottom edge at full width, with no dimming and a transparent
        // background.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        initView();
        // initData reads the views found by initView. The "exchange all" click in initClick
        // depends on the earningsRM value that initData fills.
        initData();
        initClick();
    }

    private void initView() {
        tvKefu = findViewById(R.id.tv_giftexchange_kefu);
        tvPoint = findViewById(R.id.tv_giftexchange_point);
        etEarning = findViewById(R.id.et_giftexchange_earning);
        tvExchangeAll = findViewById(R.id.tv_giftexchange_all);
        tvTitle = findViewById(R.id.tv_giftexchange_title);
        tvBody = findViewById(R.id.tv_giftexchange_body);
        tvYuE = findViewById(R.id.tv_giftexchange_yue);
        btnProfit = findViewById(R.id.btn_giftexchange_profit);

    }

    private void initData() {
        // On failure, getUserEarnings shows a toast and returns "", so the label then shows
        // whatever moneyToString makes of "".
        tvPoint.setText("可兑换"+Constants.EARNINGS_NAME+":"+ StringUtil.moneyToString(getUserEarnings()));


        tvYuE.setText(Constants.BALANCE_NAME+"余额:"+getUserBalance());

        // If this request fails, the title and body keep their layout text.
        ResultMsg rm = RequestConnectionUtil.scripGet(UserInfo.token,16);
        if(rm.success){
            Map<String,Object> data = DTH.getMap(rm.getContent());
            String sTitle = DTH.getStr(data.get("stitle"));
            String sBody = DTH.getStr(data.get("sbody"));
            tvTitle.setText(sTitle);
            tvBody.setText(sBody);
        }
        // Ties btnProfit to etEarning through BtnToEditListenerUtils.
        new BtnToEditListenerUtils()
                .setBtn(btnProfit)
                .addEditView(etEarning)
                .buildBtn(5);

        etEarning.addTextChangedListener(dialogExchangeTextWatcher);

    }

    private void initClick() {
        tvKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                // The OK listener is registered through DialogUtil after the message dialog opens.
                // Its button copies Constants.WEIXIN_KF to the clipboard and closes that dialog.
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {

                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });

        tvExchangeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the input with the raw earnings from the most recent getEarnings response,
                // passed through delZeroEnd, rather than the formatted label text.
                String earning = DTH.getStr(earningsRM.getContent());
                earning = StringUtil.delZeroEnd(earning);
                etEarning.setText(earning);
            }
        });

        btnProfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sEarning = etEarning.getText().toString();
                if (TextUtils.isEmpty(sEarning)) {
                    DialogUtil.showToastTop(context, "请填写兑换点数");
                    return;
                }
                // Only the exact string "0" is stopped here; inputs such as "00" or "0.0" are
                // still sent to the server.
                if (sEarning.equals("0")) {
                    DialogUtil.showToast(context,"无可兑换点数");
                    return;
                }

                // The amount is sent as the typed string. On success the toast appends it to the
                // server message, for example rm.msg followed by "100" for an input of 100.
                ResultMsg rm = RequestConnectionUtil.earningsToBalance(sEarning);

                if (rm.success) {
                    DialogUtil.showToastTop(context, rm.msg + sEarning);
                    // Fetching again also refreshes earningsRM, so a later "exchange all" uses the
                    // new amount.
                    tvPoint.setText("可兑换"+Constants.EARNINGS_NAME+":"+ StringUtil.moneyToString(getUserEarnings()));
                    tvYuE.setText(Constants.BALANCE_NAME+"余额:"+getUserBalance());
                } else {
                    DialogUtil.showToastTop(context, rm.msg);
                }
                // The field is cleared after both outcomes. This also fires the watcher, which
                // returns the field to its empty style.
                etEarning.setText("");

            }
        });
    }

    /**
     * Returns the balance formatted by moneyToStringWanJing. When the request fails, it shows a
     * toast and returns "".
     */
    public String getUserBalance() {
        balanceRM = RequestConnectionUtil.getBalance();
        if (!balanceRM.success) {
            DialogUtil.showToastTop(context, balanceRM.msg);
            return "";
        }
        return StringUtil.moneyToStringWanJing(DTH.getStr(balanceRM.getContent()));
    }
    /**
     * Returns the raw earnings string without formatting, and stores the response in earningsRM
     * for the "exchange all" link.
     */
    public String getUserEarnings(){
        earningsRM = RequestConnectionUtil.getEarnings();
        if(!earningsRM.success){
            DialogUtil.showToastTop(context,earningsRM.msg);
            return "";
        }
        return DTH.getStr(earningsRM.getContent());
    }


    TextWatcher dialogExchangeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text gets the gray color, the textSize10_styleNormal style and the prompt
            // hint. Any text switches to the textSize30_styleBold style with a bold typeface and
            // clears the hint.
            if(s.length()==0){
                etEarning.setTextColor(context.getResources().getColor(R.color.colorQianjinGray50));
                etEarning.setTextAppearance(context, R.style.textSize10_styleNormal);
                etEarning.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                etEarning.setHint("请输入要兑换的"+ Constants.EARNINGS_NAME);
            }else{
                etEarning.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                etEarning.setTextAppearance(context, R.style.textSize30_styleBold);
                etEarning.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                etEarning.setHint("");
            }
        }
    };
    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the "dialog" id kept by NoDoubleClickUtils when the sheet closes.
        NoDoubleClickUtils.removeCmdId("dialog");
    }

}
