/*
 * Shows the VIP level 2 purchase screen and runs the whole purchase from that page. initView binds
 * the views and plays the SVGA logo. It sets the open button's label from the user's VIP status,
 * reads payment settings and the agreement title, and wires every click handler. Tapping the open
 * button swaps in the recharge layout, and dianshu fills the goods grid. The user then picks
 * goods, a payment method, the agreement checkbox and optionally a friend's ID. The recharge
 * handler gets an order from RequestConnectionUtil and passes it to alipay or payWX. goodsidint
 * and paystyle carry the user's choices from the click handlers to that final step.
 */
package com.raldelia.live.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.PayResult;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.adapter.MyVIPRechargeAdapter;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.Mygridview;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.OpenScripDialog;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: VipTwoFragment
 * @Description: VIP2级fragment
 */
@SuppressLint("ValidFragment")
public class VipTwoFragment extends BaseLazyFragment {

    /**
     * Set only by the one-argument constructor; when the fragment is built through the empty
     * constructor it stays null until initView falls back to getActivity().
     */
    private Context context;

    private SVGAImageView svgaLogo;
    private ImageView ivLogoL;
    private ImageView ivLogoR;
    private ImageView ivVipName;
    private LinearLayout layVip1;
    private TextView tvOpenNow;
    private LinearLayout layRecharge;
    private Mygridview gridView;
    private CheckBox cbSendFriend;
    private TextView tvKeFu;
    private EditText etToUid;
    private TextView tvWeChatPayment;
    private TextView tvAlipayPayment;
    private TextView tvRecharge;
    private CheckBox cbReadArgee;
    private TextView tvScrip;

    private MyVIPRechargeAdapter myVIPRechargeAdapter;

    /**
     * VIP level this fragment sells. It is passed to vipGoods, compared with UserInfo.vip_level
     * for the renew label, and written into UserInfo.vip_level after a successful Alipay result.
     */
    private int vipL = 2;
    /**
     * Selected goods ID sent with the order request. It starts at 1, is replaced by the first grid
     * item in dianshu, and then by each grid tap.
     */
    private int goodsidint = 1;
    /**
     * -1 means no method chosen yet, which blocks the recharge button.
     */
    private int paystyle = -1; // 1：支付宝 2：微信

    public VipTwoFragment() {
    }

    /**
     * Lets the caller supply the Context used for resources, dialogs and the payment SDKs.
     */
    @SuppressLint("ValidFragment")
    public VipTwoFragment(Context context) {
        this.context = context;
    }


    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_viptwo, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    void loadData() {

    }

    /**
     * Every lookup and request here runs in order on the calling thread, and each listener below
     * reads fields that are assigned earlier in this method.
     */
    @Override
    public void initView() {
        // Any later use of context, from resources to dialogs to payWX, would fail on null, so
        // this fallback must come before them.
        if (context == null) {
            context = getActivity();
        }

        svgaLogo = view.findViewById(R.id.svga_vip2);
        ivLogoL = view.findViewById(R.id.iv_vip2_logol);
        ivLogoR = view.findViewById(R.id.iv_vip2_logor);
        ivVipName = view.findViewById(R.id.iv_vip2_vipname);
        layVip1 = view.findViewById(R.id.layout_vip2);
        tvOpenNow = view.findViewById(R.id.tv_vip2_opennow);
        layRecharge = view.findViewById(R.id.layout_vip2_recharge);
        gridView = view.findViewById(R.id.gv_vip2);
        cbSendFriend = view.findViewById(R.id.cb_vip2_sendfriend);
        tvKeFu = view.findViewById(R.id.tv_vip2_customerservice);
        etToUid = view.findViewById(R.id.et_vip2_touid);
        tvWeChatPayment = view.findViewById(R.id.tv_vip2_wechat_payment);
        tvAlipayPayment = view.findViewById(R.id.tv_vip2_alipay_payment);
        tvRecharge = view.findViewById(R.id.tv_vip2_recharge);
        cbReadArgee = view.findViewById(R.id.cb_vip2_readargee);
        tvScrip = view.findViewById(R.id.tv_vip2_scrip);
        tvScrip = view.findViewById(R.id.tv_vip2_scrip);

        // Parsing completes through the callback; the animation starts only in onComplete, so a
        // parse error leaves the SVGA view empty.
        SVGAParser parser = new SVGAParser(context);
        parser.parse("vip2.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                svgaLogo.setImageDrawable(drawable);
                svgaLogo.startAnimation();
            }

            @Override
            public void onError() {
            }
        });

        ivLogoL.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo1));
        ivLogoR.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo3));
        ivVipName.setImageDrawable(context.getResources().getDrawable(R.drawable.vip2_name));


        // Sets the label from the status code. For example, code 1 or 2 gives "open now", and code
        // 0 with vip_level 2 gives "renew now". Code 0 with any other level keeps the layout's
        // text.
        final ResultMsg msg = RequestConnectionUtil.vipInfo(UserInfo.uid);
        if (msg.success) {
            int code = msg.getCode();
            if (code == 1 || code == 2) {
                tvOpenNow.setText("立即开通");
            }
            if (code == 0 && vipL == UserInfo.vip_level) {
                tvOpenNow.setText("立即续费");
            }
        }

        // Copies setting "24" into the shared Constants.WXPAY_APPID only when the request
        // succeeds; otherwise the previous value stays.
        ResultMsg resultMsg = RequestConnectionUtil.appUseSetting("24");
        if (resultMsg.success) {
            Map<String, Object> settingMap = DTH.getMap(resultMsg.getContent());
            Constants.WXPAY_APPID = DTH.getStr(settingMap.get("24"));
        }
        // A flag of 0 hides that payment button, so the user cannot set paystyle to that method.
        if (Constants.ALIPAY_ENABLE == 0) {
            tvAlipayPayment.setVisibility(View.GONE);
        }
        if (Constants.WXPAY_ENABLE == 0) {
            tvWeChatPayment.setVisibility(View.GONE);
        }

        //开通vip协议是 21
        ResultMsg resultMsg2_4 = RequestConnectionUtil.scripGet(UserInfo.token, 21);
        // The title is shown only on success. On failure the text view keeps its layout text and
        // has no click handler.
        if (resultMsg2_4.success) {
            final Map<String, Object> scrip21Map = DTH.getMap(resultMsg2_4.getContent());
            String scripTitle = DTH.getStr(scrip21Map.get("stitle"));
            tvScrip.setText("我已阅读并同意遵守《" + scripTitle + "》");
            tvScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores rapid repeat taps under the "dialog" ID so that only one agreement
                    // dialog opens.
                    if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                        return;
                    }
                    OpenScripDialog frdialog = new OpenScripDialog(context, scrip21Map, 1);
                    frdialog.show();
                    frdialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(boolean flag) {
                            // The dialog's answer drives the agreement checkbox, so closing it
                            // with false clears a tick the user made earlier.
                            cbReadArgee.setChecked(flag);
                        }
                    });
                }
            });
        }


        // myVIPRechargeAdapter exists only after dianshu has run, which happens when the open
        // button is tapped and the grid is filled.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView rechargesid_now = (TextView) view.findViewById(R.id.tv_vip_recharge_goodsid);
                myVIPRechargeAdapter.setSelectPosition(position);
                myVIPRechargeAdapter.notifyDataSetChanged();
                //获取点击项充值点数的id
                goodsidint = Integer.parseInt(rechargesid_now.getText().toString());
            }
        });

        // Hides the intro and the button itself, shows the recharge layout, and then loads the
        // goods.
        tvOpenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvOpenNow.setVisibility(View.GONE);
                layVip1.setVisibility(View.GONE);
                layRecharge.setVisibility(View.VISIBLE);

                dianshu();

            }
        });

        // Only shows or hides the ID field; the recharge handler reads the checkbox again to
        // decide whether that field is used.
        cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etToUid.setVisibility(View.VISIBLE);
                } else {
                    etToUid.setVisibility(View.GONE);
                }
            }
        });


        tvKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the support WeChat ID; the listener set next copies that ID to the
                // clipboard and closes the dialog.
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信：" + Constants.WEIXIN_KF, "一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        msgOkDialog.dismiss();
                    }
                });
            }
        });


        tvWeChatPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paystyle = 2;
                // changePaymentView resets both buttons to grey first, so the green style applied
                // next is the only highlighted one.
                changePaymentView();
                tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));
                tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
            }
        });

        tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paystyle = 1;
                // Same reset-then-highlight order as the WeChat button, with the blue Alipay
                // style.
                changePaymentView();
                tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
                tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));


            }
        });

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order (goods, method, agreement, friend ID), and the first one
                // that fails shows its toast and returns before any order is requested.
                if (goodsidint == -1) {
                    DialogUtil.showToastTop(context, "请选择充值金额");
                    return;
                }
                if (paystyle == -1) {
                    DialogUtil.showToastTop(context, "请选择充值方式");
                    return;
                }
                if (!cbReadArgee.isChecked()) {
                    DialogUtil.showToastTop(context, "请同意用户协议");
                    return;
                }
                // If the friend box is unchecked, the typed ID is replaced by "0". If it is
                // checked, an empty field stops the purchase.
                String toUid = etToUid.getText().toString();
                if (cbSendFriend.isChecked()) {
                    if (toUid == null || toUid.equals("")) {
                        DialogUtil.showToastTop(context, "请填写赠送的用户ID");
                        return;
                    }
                } else {
                    toUid = "0";
                }

                // paystyle 1 expects a string from the server for the Alipay SDK, and 2 expects a
                // map of WeChat payment fields. A failed request shows the server's msg.
                if (paystyle == 1) {
                    ResultMsg msg = RequestConnectionUtil.alipayBuyVip(goodsidint, toUid);
                    if (msg.success) {
                        String orderInfo = DTH.getStr(msg.getContent());
                        alipay(orderInfo);
                    } else {
                        DialogUtil.showToastTop(context, msg.msg);
                    }
                }
                if (paystyle == 2) {
                    ResultMsg msg = RequestConnectionUtil.wxpayBuyVip(goodsidint, toUid);
                    if (msg.success) {
                        Map<String, Object> wxPayInfo = DTH.getMap(msg.getContent());
                        payWX(wxPayInfo);
                    } else {
                        DialogUtil.showToastTop(context, msg.msg);
                    }
                }

            }
        });
    }

    /**
     * Requests the goods for vipL and requires exactly 4 entries. A failure or any other count
     * shows a toast and leaves the adapter and goodsidint unchanged.
     */
    private void dianshu() {
        final ResultMsg msg = RequestConnectionUtil.vipGoods(vipL);
        if (!msg.success) {
            DialogUtil.showToastTop(context, "获取VIP充值数据失败，请重试");
            return;
        }
        if (msg.success) {
            final List<Object> list = DTH.getList(msg.getContent());

            if (list == null || list.size() != 4) {
                DialogUtil.showToastTop(context, "获取VIP充值数据不正确，请重试");
                return;
            }

            myVIPRechargeAdapter = new MyVIPRechargeAdapter(context, list);

            gridView.setAdapter(myVIPRechargeAdapter);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击后产生的底色

            // Preselects the first entry's goods_sid. For example, a first item with goods_sid "5"
            // sets goodsidint to 5, even before any grid tap.
            Map<String, Object> goodsmap = DTH.getMap(list.get(0));
            goodsidint = Integer.parseInt(DTH.getStr(goodsmap.get("goods_sid")));
        }
    }

    /**
     * Starts a new thread that runs PayTask.payV2 with the server's order string. The result map
     * is handed back through mHandler rather than handled on that thread.
     */
    public void alipay(final String orderInfo) {
        //orderInfo的获取必须来自服务端；
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //调用支付宝支付的核心接口;
                    PayTask alipay = new PayTask(getActivity());
                    //传递参数并调用;
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // what = 1 is the only value mHandler acts on, so this tag links the payment
                    // thread to the result branch below.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in a field initialiser, so it is tied to the looper of the thread that builds the
     * fragment. Its toasts and the vip_level update run there and not on the payment thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                String memo = payResult.getMemo();
                // Only status "9000" marks the purchase as done and raises UserInfo.vip_level to
                // vipL. Any other status, or a null one, takes the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    DialogUtil.showToastTop(context, "支付成功,VIP已开通");
                    UserInfo.vip_level = vipL;
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    DialogUtil.showToastTop(context, "支付失败");
                }
            }
        }
    };

    /**
     * Builds a PayReq from the server's map on a new thread and sends it through the WeChat API.
     * Unlike alipay, nothing in this class receives the payment result.
     */
    public void payWX(final Map<String, Object> wxPayInfo) {
        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    String appid = DTH.getStr(wxPayInfo.get("appid"));
                    String partnerid = DTH.getStr(wxPayInfo.get("partnerid"));
                    String prepayid = DTH.getStr(wxPayInfo.get("prepayid"));
                    String wxpackage = DTH.getStr(wxPayInfo.get("package"));
                    String noncestr = DTH.getStr(wxPayInfo.get("noncestr"));
                    String timestamp = DTH.getStr(wxPayInfo.get("timestamp"));
                    String wxsign = DTH.getStr(wxPayInfo.get("sign"));
                    // Registers the appid taken from the order map, not Constants.WXPAY_APPID,
                    // before sending the request that carries the same appid.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                    api.registerApp(appid);
                    PayReq request = new PayReq();
                    request.appId = appid;
                    request.partnerId = partnerid;
                    request.prepayId = prepayid;
                    request.packageValue = wxpackage;
                    request.nonceStr = noncestr;
                    request.timeStamp = timestamp;
                    request.sign = wxsign;
                    api.sendReq(request);
                }
            })).start();
        } catch (Exception e) {
            MyLog.e("MyWalletRecharge", e.getMessage());
        }
    }

    /**
     * Puts both payment buttons back to the grey style. Callers then highlight the chosen one, so
     * this must run first or it would erase that highlight.
     */
    private void changePaymentView() {
        tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
    }
}
