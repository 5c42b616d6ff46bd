/*
 * Builds the wallet top-up screen: onCreateView inflates the layout, fills the user header and
 * reads the agreement text, the "24" app setting and the goods list through RequestConnectionUtil
 * calls whose results are used immediately, then wires the click handlers. Tapping a grid item
 * sets goodsidint and tapping a payment button sets paystyle. The confirm button checks both
 * values and the agreement box, asks the server for an order, and hands it to alipay or payWX. A
 * self-reposting runnable on getBalanceHandler refreshes the balance through changeMoney about
 * once a second until back, bill or onDestroy removes it. A successful Alipay result delivered to
 * mHandler also refreshes the balance at once.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.PayResult;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyWalletActivity;
import com.raldelia.live.adapter.MyWalletRechargeAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.OpenScripDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * 我的钱包 充值界面
 */
public class MyWalletRechargeFragment extends Fragment {

    /**
     * Set by the one-argument constructor, otherwise taken from getActivity() in onCreateView;
     * used for dialogs, resources, toasts and the WeChat API.
     */
    private Context context;

    private ImageView ivUface,ivAliPayCheck,
            ivWeChatPayCheck;
    private TextView tvNickname,tvUid,tvAliPay,tvWeChatPay,tvMoney,
            layCustomerService,tvRechargeScrip,tvpPayment;
    private RelativeLayout rlWeChatPay,rlAliPay;
    private MyWalletRechargeAdapter payGoodsAdapter;
    private CheckBox sendfriend,readArgee;
    private LinearLayout layFriendId;
    private EditText friendstouidText;

    /**
     * Starts at 1 rather than -1, so the confirm check passes before any grid tap and goods id 1
     * is ordered unless the user picks another item.
     */
    private int goodsidint=1;
    /**
     * -1 means no method chosen, 1 is Alipay and 2 is WeChat; confirm refuses to go on while it is
     * -1.
     */
    private int paystyle=-1;

    /**
     * Leaves context null; onCreateView then falls back to the host activity.
     */
    public MyWalletRechargeFragment(){}

    public MyWalletRechargeFragment(Context context){
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any view setup, because the adapter, dialogs and resource lookups below
        // all use context.
        if (context==null){
            context=getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_wallet_recharge,container,false);

        ivUface = (ImageView) view.findViewById(R.id.iv_recharge_uface);
        tvNickname= (TextView) view.findViewById(R.id.tv_recharge_nickname);
        tvUid= (TextView) view.findViewById(R.id.tv_recharge_uid);

        rlWeChatPay= (RelativeLayout) view.findViewById(R.id.rl_wechat_payment);
        rlAliPay= (RelativeLayout) view.findViewById(R.id.rl_alipay_payment);
        ivWeChatPayCheck=(ImageView)view.findViewById(R.id.iv_wechat_payment_check);
        ivAliPayCheck=(ImageView)view.findViewById(R.id.iv_alipay_payment_check);
        tvWeChatPay=(TextView)view.findViewById(R.id.tv_wechat_payment);
        tvAliPay=(TextView)view.findViewById(R.id.tv_alipay_payment);

        tvpPayment=(TextView)view.findViewById(R.id.tv_firstchargr_confirm);

        final ImageView ivBill = (ImageView) view.findViewById(R.id.iv_recharge_bill);
        final ImageView ivBack = (ImageView) view.findViewById(R.id.iv_recharge_back);
        tvMoney = (TextView) view.findViewById(R.id.tv_recharge_money);
        Mygridview mygridview = (Mygridview) view.findViewById(R.id.gv_recharge_goods);
        sendfriend= (CheckBox) view.findViewById(R.id.cb_recharge_sendfriend);
        layFriendId= (LinearLayout) view.findViewById(R.id.layout_recharge_friendid);
        readArgee= (CheckBox) view.findViewById(R.id.cb_recharge_readargee);
        tvRechargeScrip= (TextView) view.findViewById(R.id.tv_recharge_scrip);
        friendstouidText= (EditText) view.findViewById(R.id.et_recharge_touid);

        layCustomerService= (TextView) view.findViewById(R.id.layout_recharge_customerservice);

        // 屏蔽支付宝
        if (Constants.ALIPAY_ENABLE==0){
            rlAliPay.setVisibility(View.GONE);
        }

        // 屏蔽微信
        if (Constants.WXPAY_ENABLE==0){
            rlWeChatPay.setVisibility(View.GONE);
        }

        ImageCacheHelper.showImageByThread(ivUface,ImageCacheHelper.getUserFaceKey(UserInfo.uid),UserInfo.uface,3,Constants.DefaultUserFace);
        tvNickname.setText(UserInfo.nickname);
        tvUid.setText("ID："+UserInfo.uid);

        // Only on success does the agreement label get its styled text and click handler; on
        // failure it keeps its layout text and opens no dialog.
        ResultMsg scripResult = RequestConnectionUtil.scripGet(UserInfo.token,25);
        if (scripResult.success){
            final Map scrip25Map = DTH.getMap(scripResult.getContent());
            String agree = "我已阅读并同意《"+DTH.getStr(scrip25Map.get("stitle"))+"》";
            SpannableStringBuilder ssb=new SpannableStringBuilder();
            ssb.append(agree);
            UnderlineSpan unSpan = new UnderlineSpan();
            // The span runs from 《 to just past 》 because the end index is exclusive: for
            // "我已阅读并同意《AB》", 《 is at 7 and 》 at 10, so [7,11) covers 《AB》.
            ssb.setSpan(unSpan,agree.indexOf("《"),agree.indexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBottomBlue));
            ssb.setSpan(colorSpan,agree.indexOf("《"),agree.indexOf("》")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRechargeScrip.setText(ssb);

            tvRechargeScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only when NoDoubleClickUtils does not report the tap as a
                    // double click under the key "dialog".
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                        OpenScripDialog dialog = new OpenScripDialog(context,scrip25Map,1);
                        dialog.show();
                    }
                }
            });
        }

        // The setting's value is written to the shared static Constants.WXPAY_APPID; payWX below
        // takes its app id from the order response instead.
        ResultMsg settingResult = RequestConnectionUtil.appUseSetting("24");
        if (settingResult.success){
            Map appMap = DTH.getMap(settingResult.getContent());
            Constants.WXPAY_APPID = DTH.getStr(appMap.get("24"));
        }

        // If this request fails, payGoodsAdapter stays null, the grid gets no adapter and the
        // balance text is first filled by the polling runnable a second later.
        ResultMsg goodsResult = RequestConnectionUtil.payGoods();
        if (goodsResult.success){
            List list = DTH.getList(goodsResult.getContent());
            payGoodsAdapter = new MyWalletRechargeAdapter(context,list);
            mygridview.setAdapter(payGoodsAdapter);
            // ColorDrawable(0) is fully transparent, hiding the grid's built-in press highlight;
            // the chosen item is passed to the adapter through setSelectPosition instead.
            mygridview.setSelector(new ColorDrawable(0));
            changeMoney();
        }

        // First refresh comes one second after creation; from then on the runnable reposts itself.
        getBalanceHandler.postDelayed(getBalanceRunnable,1000);

        // The cast requires MyWalletActivity as host; any other activity throws ClassCastException
        // here.
        final MyWalletActivity myWalletActivity = (MyWalletActivity) getActivity();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling is stopped before switching, since the runnable would otherwise keep
                // reposting itself and calling changeMoney on this fragment's views.
                getBalanceHandler.removeCallbacks(getBalanceRunnable);
                myWalletActivity.setFragment(1);
            }
        });

        ivBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBalanceHandler.removeCallbacks(getBalanceRunnable);
                myWalletActivity.setFragment(2);
            }
        });

        sendfriend.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // INVISIBLE rather than GONE keeps the friend-id row's space, so the layout below
                // does not jump when the box is toggled.
                if (arg1){
                    layFriendId.setVisibility(View.VISIBLE);
                }else {
                    layFriendId.setVisibility(View.INVISIBLE);
                }

            }
        });

        layCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's OK button copies Constants.WEIXIN_KF to the clipboard and then
                // dismisses the dialog.
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });

        tvWeChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are reset to gray by changeFirstChargeView before this one is
                // highlighted, so only the last tapped method shows as selected.
                paystyle=2;
                changeFirstChargeView();
                tvWeChatPay.setBackground(context.getResources()
                        .getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gold));
                tvWeChatPay.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                ivWeChatPayCheck.setVisibility(View.VISIBLE);
            }
        });

        tvAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paystyle=1;
                changeFirstChargeView();
                tvAliPay.setBackground(context.getResources()
                        .getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gold));
                tvAliPay.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                ivAliPayCheck.setVisibility(View.VISIBLE);
            }
        });

        tvpPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order goods, method, agreement; the first failing one shows its
                // toast and stops the payment.
                if (goodsidint==-1){
                    DialogUtil.showToastTop(context,"请选择充值金额");
                    return;
                }
                if (paystyle==-1){
                    DialogUtil.showToastTop(context,"请选择充值方式");
                    return;
                }
                if (!readArgee.isChecked()){
                    DialogUtil.showToastTop(context,"请同意用户协议");
                    return;
                }

                if (paystyle==1){
                    // Alipay: the server returns an order string that is passed unchanged to
                    // alipay(); a failed request shows the server's msg.
                    ResultMsg result = RequestConnectionUtil.alipayBuygoods(goodsidint);
                    if (!result.success){
                        DialogUtil.showToastTop(context,result.msg);
                        return;
                    }
                    String payinfo = DTH.getStr(result.getContent());
                    alipay(payinfo);
                }else if (paystyle==2){
                    ResultMsg result = RequestConnectionUtil.wxpayBuyGoods(goodsidint);
                    if (!result.success){
                        DialogUtil.showToastTop(context,result.msg);
                        return;
                    }
                    // WeChat: the server returns a map of signed request fields; a null map skips
                    // payment without any message.
                    Map wxMap = DTH.getMap(result.getContent());
                    if (wxMap!=null){
                        payWX(wxMap);
                    }
                }
            }
        });


        mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The goods id comes from the item view's text, so the adapter must put a plain
                // integer there; other text makes parseInt throw NumberFormatException.
                TextView tvgoodsid = view.findViewById(R.id.tv_recharge_goodsid);
                payGoodsAdapter.setSelectPosition(position);
                payGoodsAdapter.notifyDataSetChanged();
                goodsidint=Integer.parseInt(tvgoodsid.getText().toString());
            }
        });

        return view;
    }

    /**
     * Puts both payment buttons back in the gray, unchecked state; the WeChat and Alipay listeners
     * call it first and then highlight their own button.
     */
    private void changeFirstChargeView(){
        tvAliPay.setBackground(context.getResources()
                .getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gray60));
        tvAliPay.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
        tvWeChatPay.setBackground(context.getResources()
                .getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gray60));
        tvWeChatPay.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
        ivWeChatPayCheck.setVisibility(View.INVISIBLE);
        ivAliPayCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Alipay's payV2 blocks, so it runs on a new thread and hands its result map back to mHandler.
     * An exception there is logged and a failure toast is posted to the main thread.
     */
    public void alipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    // what = 1 is the only case mHandler acts on; msg.obj carries the raw result
                    // map from payV2.
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    MyLog.e("MyWalletRecharge",ex.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showToastTop(context, "支付失败");
                        }
                    });
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies seven fields from the order map into a PayReq and sends it through the WeChat OpenSDK
     * on a new thread; nothing here reads the payment result, so the balance changes on screen
     * only through polling.
     */
    public void payWX(final Map wxMap){
        try {
            Runnable wxRunnable = new Runnable() {
                @Override
                public void run() {
                    String AppId = DTH.getStr(wxMap.get("appid"));
                    String PartnerId = DTH.getStr(wxMap.get("partnerid"));
                    String PrepayId = DTH.getStr(wxMap.get("prepayid"));
                    String PackageValue = DTH.getStr(wxMap.get("package"));
                    String NonceStr = DTH.getStr(wxMap.get("noncestr"));
                    String TimeStamp = DTH.getStr(wxMap.get("timestamp"));
                    String Sign = DTH.getStr(wxMap.get("sign"));

                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                    // The app is registered with the appid from this order, not with
                    // Constants.WXPAY_APPID, right before the request is sent.
                    msgApi.registerApp(AppId);
                    PayReq request = new PayReq();
                    request.appId = AppId;
                    request.partnerId = PartnerId;
                    request.prepayId = PrepayId;
                    request.packageValue = PackageValue;
                    request.nonceStr = NonceStr;
                    request.timeStamp = TimeStamp;
                    request.sign = Sign;
                    msgApi.sendReq(request);
                }
            };
            Thread wxThread = new Thread(wxRunnable);
            wxThread.start();
        }catch (Exception ex){
            MyLog.e("MyWalletRecharge",ex.getMessage());
        }
    }

    /**
     * Created by the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the fragment; alipay's worker thread sends its result here.
     */
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A success refreshes the balance at once instead of waiting for the next
                        // poll; any other status, whatever its cause, is shown as a failure.
                        DialogUtil.showToastTop(context, "支付成功");
                        changeMoney();
                    } else {
                        DialogUtil.showToastTop(context, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Requests the balance and formats it with StringUtil.moneyToString; on failure it shows 0
     * instead of keeping the last value. Called after the goods load, by the poll, and after
     * Alipay success.
     */
    public void changeMoney(){
        ResultMsg balanceResult = RequestConnectionUtil.getBalance();
        if (balanceResult.success){
            String money=DTH.getStr(balanceResult.getContent());
            tvMoney.setText(Constants.BALANCE_NAME+"余额："+StringUtil.moneyToString(money));
        }else {
            tvMoney.setText(Constants.BALANCE_NAME+"余额：0");
        }
    }

    /**
     * Created on the main thread with the fragment, so the poll touches views on the UI thread.
     */
    private Handler getBalanceHandler=new Handler();
    /**
     * Each run makes one balance request and reposts itself after 1000 ms, so it continues until
     * removeCallbacks is called.
     */
    Runnable getBalanceRunnable=new Runnable() {
        @Override
        public void run() {
            changeMoney();
            getBalanceHandler.postDelayed(this,1000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending run so the self-reposting loop stops once the fragment is destroyed.
        getBalanceHandler.removeCallbacks(getBalanceRunnable);
    }
}
