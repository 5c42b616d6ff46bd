/*
 * A bottom-anchored, full-width dialog for a first recharge. It shows the user's balance and a
 * grid of products from the server, and lets the user pick a product and a payment method, then
 * pay through Alipay or WeChat Pay. The initView click listeners share two fields: goodsidint
 * holds the product id and paystyle holds the method. The confirm button reads both and asks the
 * server for an order. Alipay runs PayTask on a worker thread and posts the result to mHandler,
 * which shows a toast and closes the dialog on success. WeChat builds a PayReq from the server map
 * and sends it, and this class does not receive that result.
 */
package com.raldelia.live.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.PayResult;
import com.raldelia.live.R;
import com.raldelia.live.adapter.LiveRoomMyWalletRechargeAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.StringUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

public class GiftFirstChargeDialog extends Dialog {
    private RelativeLayout rlWeChatPay, rlAliPay;
    private ImageView ivWeChatPayCheck, ivAliPayCheck;
    private TextView tvWeChatPay, tvAliPay;
    private TextView tvpPayment, tvFirsBalance;
    /**
     * goodsidint is the product id sent to the server, not a grid position; it starts at 1, so the
     * "-1" guard on confirm does not stop a confirm made before any grid tap. paystyle is 1 for
     * Alipay, 2 for WeChat and -1 for none, so a method must be tapped first.
     */
    private int goodsidint = 1, paystyle = -1;
    private Context context;
    /**
     * Alipay's PayTask is built from this Activity; context is used for toasts, resources and the
     * WeChat API.
     */
    private Activity activity;

    public GiftFirstChargeDialog(Context context, Activity activity, int theme) {
        super(context, theme);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_gift_firstcharge);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();

        // Bottom gravity, full width with content height, no dimming and a transparent background
        // make this a sheet over the live screen that leaves the screen behind it undimmed.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(0f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        initView();

    }

    /**
     * Each request here returns a ResultMsg that is used at once. If the product list request
     * fails or yields no list, the method returns before any listener is attached, so the confirm,
     * customer-service and payment-method taps then do nothing.
     */
    private void initView() {
        GridView gvRechargeGoodsid = findViewById(R.id.gv_recharge_goods);
        rlWeChatPay = this.findViewById(R.id.rl_wechat_payment);
        rlAliPay = this.findViewById(R.id.rl_alipay_payment);
        ivWeChatPayCheck = this.findViewById(R.id.iv_wechat_payment_check);
        ivAliPayCheck = this.findViewById(R.id.iv_alipay_payment_check);
        tvWeChatPay = this.findViewById(R.id.tv_wechat_payment);
        tvAliPay = this.findViewById(R.id.tv_alipay_payment);
        tvpPayment = this.findViewById(R.id.tv_firstchargr_confirm);
        TextView tvKf = this.findViewById(R.id.tv_gift_customerservice);
        tvFirsBalance = findViewById(R.id.tv_firstcharge_balance);
        // If the balance request fails, getUserWealth shows a toast and returns "", so the label
        // shows only its prefix.
        tvFirsBalance.setText("余额:" + getUserWealth());
        // A flag value of 0 hides that whole payment row. Any other value leaves the row as the
        // layout defines it.
        if (Constants.ALIPAY_ENABLE == 0) {
            rlAliPay.setVisibility(View.GONE);
        }
        if (Constants.WXPAY_ENABLE == 0) {
            rlWeChatPay.setVisibility(View.GONE);
        }
        ResultMsg resultMsg = RequestConnectionUtil.payGoods();
        if (!resultMsg.success) {
            DialogUtil.showToastTop(context, resultMsg.msg);
            return;
        }
        List<Map<String, Object>> producttListMap = DTH.getList(resultMsg.getContent());
        if (producttListMap == null) {
            return;
        }

        // The adapter is final because the grid click listener below keeps a reference to it to
        // move the highlighted position.
        final LiveRoomMyWalletRechargeAdapter adapter = new LiveRoomMyWalletRechargeAdapter(context, producttListMap);
        gvRechargeGoodsid.setAdapter(adapter);
        gvRechargeGoodsid.setSelector(new ColorDrawable(0));
        // 微信appid

        ResultMsg payWeChatMsg = RequestConnectionUtil.appUseSetting("24");
        // The server setting stored under key "24" is copied into the shared
        // Constants.WXPAY_APPID. On failure the previous static value is kept.
        if (payWeChatMsg.success) {
            Map<String, Object> certmap = DTH.getMap(payWeChatMsg.getContent());
            Constants.WXPAY_APPID = DTH.getStr(certmap.get("24"));
        }
        tvpPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order, amount first and then method, so only one prompt is
                // shown per tap.
                if (goodsidint == -1) {
                    DialogUtil.showToastTop(context, "请选择充值金额");
                    return;
                }
                if (paystyle == -1) {
                    DialogUtil.showToastTop(context, "请选择充值方式");
                    return;
                }
                if (paystyle == 1) {
                    ResultMsg orderMsg = RequestConnectionUtil.alipayBuygoods(goodsidint);
                    if (!orderMsg.success) {
                        DialogUtil.showToastTop(context, orderMsg.msg);
                        return;
                    } else {
                        // The server content is passed unchanged to PayTask as the signed order
                        // string. No local signing happens.
                        String orderInfo = DTH.getStr(orderMsg.getContent());
                        alipay(orderInfo);
                    }
                } else if (paystyle == 2) {
                    final ResultMsg payMsg = RequestConnectionUtil.wxpayBuyGoods(goodsidint);
                    if (!payMsg.success) {
                        DialogUtil.showToastTop(context, payMsg.msg);
                        return;
                    } else {
                        Map<String, Object> payMap = DTH.getMap(payMsg.getContent());
                        // A missing or unparsable pay map skips payWX without a message, leaving
                        // the dialog as it was.
                        if (payMap != null) {
                            payWX(payMap);
                        }
                    }
                }


            }
        });
        tvKf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button copies the customer-service WeChat id to the clipboard and closes
                // only that message dialog.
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
            public void onClick(View v) {
                // changeFirstChargeView resets both options before this one is highlighted.
                // Without the reset, switching from Alipay would leave both looking selected.
                paystyle = 2;
                changeFirstChargeView();
                tvWeChatPay.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gold));
                tvWeChatPay.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                ivWeChatPayCheck.setVisibility(View.VISIBLE);

            }
        });
        tvAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paystyle = 1;
                changeFirstChargeView();
                tvAliPay.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gold));
                tvAliPay.setTextColor(context.getResources().getColor(R.color.colorBlackGongGao));
                ivAliPayCheck.setVisibility(View.VISIBLE);
            }
        });
        gvRechargeGoodsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product id comes from a TextView inside the tapped cell, and its text must
                // parse as an int. Tapping a cell then moves the highlight through
                // setSelectPosition.
                TextView tvgoodid = view.findViewById(R.id.tv_recharge_goodsid);
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                goodsidint = Integer.parseInt(tvgoodid.getText().toString());
            }
        });


    }

    /**
     * Returns the server balance formatted by StringUtil.moneyToString. On failure it shows the
     * server message and returns an empty string.
     */
    public String getUserWealth() {
        ResultMsg orderMsg = RequestConnectionUtil.getBalance();
        if (!orderMsg.success) {
            DialogUtil.showToastTop(context, orderMsg.msg);
        } else {
            String balance = DTH.getStr(orderMsg.getContent());
            String fluorescentPen = StringUtil.moneyToString(balance);
            return fluorescentPen;
        }
        return "";
    }

    // 支付宝
    public void alipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow returns, so it runs on its own thread. The second
        // argument true asks it to show its loading UI.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // what = 1 is the only case mHandler handles. If payV2 throws, the empty catch
                    // means no message is posted, so no toast appears and the dialog stays open.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // The result and memo are read but not used. Only resultStatus decides between
                    // success and failure.
                    payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        DialogUtil.showToastTop(context, "支付成功");
                        // Only a successful payment closes the dialog, so after a failure the user
                        // can pick again and retry.
                        dismiss();

                    } else {
                        DialogUtil.showToastTop(context, "支付失败");

                    }
                    break;
            }
        }
    };

    /**
     * The request's app id comes from the server map, not from Constants.WXPAY_APPID. Each field
     * is copied by its exact lowercase key, such as "prepayid" into prepayId.
     */
    public void payWX(final Map<String, Object> wxPay) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = DTH.getStr(wxPay.get("appid"));
                    String partnerId = DTH.getStr(wxPay.get("partnerid"));
                    String prepayId = DTH.getStr(wxPay.get("prepayid"));
                    String packageValue = DTH.getStr(wxPay.get("package"));
                    String nonceStr = DTH.getStr(wxPay.get("noncestr"));
                    String timeStamp = DTH.getStr(wxPay.get("timestamp"));
                    String sign = DTH.getStr(wxPay.get("sign"));
                    // registerApp is called with the same app id placed in the request, before
                    // sendReq.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                    msgApi.registerApp(appId);
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = packageValue;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timeStamp;
                    request.sign = sign;
                    msgApi.sendReq(request);
                }
            }).start();

        } catch (Exception e) {
            // This catch only covers creating and starting the thread. Exceptions thrown inside
            // run() are not caught here.
            MyLog.e("GiftFirstChargeDialog", e.getMessage());
        }
    }

    /**
     * Both options go to the gray unselected style and both check marks become INVISIBLE rather
     * than GONE, so the layout does not shift when selection changes.
     */
    private void changeFirstChargeView() {
        tvAliPay.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gray60));
        tvAliPay.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
        tvWeChatPay.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_4_bg_white_stroke_05_gray60));
        tvWeChatPay.setTextColor(context.getResources().getColor(R.color.colorQianjinGray60));
        ivWeChatPayCheck.setVisibility(View.INVISIBLE);
        ivAliPayCheck.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        // The "dialog" command id is removed on every close, whether by outside touch, cancel or
        // payment success, so NoDoubleClickUtils checks using that id are not left holding it.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
