/*
 * Shows the level-4 VIP page and runs its purchase flow. initView binds the views, plays an SVGA
 * logo and makes blocking server calls that set the open/renew label, store the WeChat pay app id
 * in Constants, hide disabled payment buttons and load the agreement title. Tapping the open
 * button swaps to the recharge panel and calls dianshu to fill the grid of four goods, while grid
 * taps, payment buttons and the friend checkbox set goodsidint, paystyle and the target uid. The
 * recharge button checks these, asks the server for an order and passes it to alipay or payWX,
 * which call the SDK on a worker thread; Alipay results return through mHandler.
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

public class VipFourFragment extends BaseLazyFragment {

    /**
     * Assigned by the one-argument constructor, or taken from the host activity in initView when
     * none was given; every resource lookup, toast, dialog and SDK call reads it.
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

    /**
     * Fixed at 4 in this class; it is sent to vipGoods, compared with UserInfo.vip_level to pick
     * the renew label, and written to UserInfo.vip_level after a successful Alipay payment.
     */
    private int vipL = 4;   //VIP等级
    /**
     * Goods sid sent with the order; starts at 1, is replaced by the first item's goods_sid when
     * dianshu binds the list, and by the tapped item's sid on each grid click.
     */
    private int goodsidint = 1;
    /**
     * Stays -1 until a payment button is tapped, and the recharge click refuses to proceed while
     * it is -1.
     */
    private int paystyle = -1;      //1=支付宝 2=微信
    private MyVIPRechargeAdapter myVIPRechargeAdapter;

    public VipFourFragment() {
    }

    public VipFourFragment(Context context) {
        this.context = context;
    }

    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_vipfour, container, false);
    }

    @Override
    void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
       if (context == null) {
           context = getActivity();
       }
       svgaLogo = view.findViewById(R.id.svga_vip4);
       ivLogoL = view.findViewById(R.id.iv_vip4_logol);
       ivLogoR = view.findViewById(R.id.iv_vip4_logor);
       ivVipName = view.findViewById(R.id.iv_vip4_vipname);
       layVip1 = view.findViewById(R.id.layout_vip4);
       tvOpenNow = view.findViewById(R.id.tv_vip4_opennow);
       layRecharge = view.findViewById(R.id.layout_vip4_recharge);
       gridView  = view.findViewById(R.id.gv_vip4);
       cbSendFriend = view.findViewById(R.id.cb_vip4_sendfriend);
       tvKeFu = view.findViewById(R.id.tv_vip4_customerservice);
       etToUid = view.findViewById(R.id.et_vip4_touid);
       tvWeChatPayment = view.findViewById(R.id.tv_vip4_wechat_payment);
       tvAlipayPayment = view.findViewById(R.id.tv_vip4_alipay_payment);
       tvRecharge = view.findViewById(R.id.tv_vip4_recharge);
       cbReadArgee = view.findViewById(R.id.cb_vip4_readargee);
       tvScrip = view.findViewById(R.id.tv_vip4_scrip);

        SVGAParser parser;
        parser = new SVGAParser(context);
        // Parsing finishes asynchronously; the animation starts only on success, and on error the
        // SVGA view is left empty.
        parser.parse("vip4.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaLogo.setImageDrawable(drawable);
                svgaLogo.startAnimation();
            }

            @Override
            public void onError() {
            }
        });

        //Image3L Image5R
        ivLogoL.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo3));
        ivLogoR.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo5));

        //名称
        ivVipName.setImageDrawable(context.getResources().getDrawable(R.drawable.vip4_name));

        //根据VIP状态设置开通按钮文字
        ResultMsg rmVipInfo = RequestConnectionUtil.vipInfo(UserInfo.uid);
        // Codes 1 and 2 label the button as open; code 0 labels it as renew only when the user
        // already holds level 4, so a level-3 user with code 0 keeps the layout's default text, as
        // does any failed request.
        if (rmVipInfo.success){
            int code = rmVipInfo.getCode();
            if (code==1 || code==2){
                tvOpenNow.setText("立即开通");
            }
            if (code==0){
                if (vipL == UserInfo.vip_level){
                    tvOpenNow.setText("立即续费");
                }
            }
        }

        //获取微信支付APPID
        ResultMsg rmAppUseSetting = RequestConnectionUtil.appUseSetting("24");
        // On success the value under key "24" overwrites the shared Constants.WXPAY_APPID, which
        // other screens read too; on failure the earlier value is kept.
        if (rmAppUseSetting.success){
            Map mapAppUseSetting = DTH.getMap(rmAppUseSetting.getContent());
            String setWXType = DTH.getStr(mapAppUseSetting.get("24"));
            Constants.WXPAY_APPID = setWXType;
        }

        //是否显示支付方式
        if (Constants.ALIPAY_ENABLE == 0){
            // A flag of 0 hides that button, so its click handler can never set the matching
            // paystyle.
            tvAlipayPayment.setVisibility(View.GONE);
        }
        if (Constants.WXPAY_ENABLE == 0){
            tvWeChatPayment.setVisibility(View.GONE);
        }

        //会员充值协议
        ResultMsg rmGetScrip = RequestConnectionUtil.scripGet(UserInfo.token, 21);
        // The content map is captured by the click listener and handed to OpenScripDialog, whose
        // checkbox result is copied into cbReadArgee; if the request fails the agreement text gets
        // no click handler at all.
        if (rmGetScrip.success){
            Map mapScrip21 = DTH.getMap(rmGetScrip.getContent());
            String scripTitle = DTH.getStr(mapScrip21.get("stitle"));
            tvScrip.setText("我已阅读并同意遵守《"+scripTitle+"》");
            tvScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only when isDoubleClickByCmdId returns false for the
                    // "dialog" key, so rapid taps share one check.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
                        OpenScripDialog openScripDialog = new OpenScripDialog(context, mapScrip21, 1);
                        openScripDialog.show();
                        //处理关闭按钮的逻辑
                        openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(boolean isCheck) {
                                cbReadArgee.setChecked(isCheck);
                            }
                        });
                    }
                }
            });
        }

        //点击切换
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sid is read back from the tapped row's tv_vip_recharge_goodsid text rather
                // than from the list, so that text must hold a plain integer or parseInt throws.
                TextView tvGoodsid = (TextView) view.findViewById(R.id.tv_vip_recharge_goodsid);
                // myVIPRechargeAdapter is set by then, because the grid only has items after
                // dianshu gives it this adapter.
                myVIPRechargeAdapter.setSelectPosition(position);
                myVIPRechargeAdapter.notifyDataSetChanged();
                goodsidint = Integer.parseInt(tvGoodsid.getText().toString());
            }
        });

        tvOpenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is one-way: nothing in this class shows the open button or the intro
                // block again.
                tvOpenNow.setVisibility(View.GONE);
                layVip1.setVisibility(View.GONE);
                layRecharge.setVisibility(View.VISIBLE);
                //获取点数
                dianshu();
            }
        });

        //给好友开通VIP
        cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the visibility of the uid field changes; its text is kept, and the recharge
                // click decides from the checkbox whether to use it.
                if (isChecked){
                    etToUid.setVisibility(View.VISIBLE);
                }else {
                    etToUid.setVisibility(View.GONE);
                }
            }
        });

        tvKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on DialogUtil after the dialog is shown; its button copies
                // Constants.WEIXIN_KF to the clipboard and closes the dialog.
                DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信："+ Constants.WEIXIN_KF, "一键复制");

                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog dialog) {
                        KeyBoardUtil.copyContentToClipboard(context, Constants.WEIXIN_KF);
                        dialog.dismiss();
                    }
                });
            }
        });

        tvWeChatPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changePaymentView greys both buttons first, then this one turns green, so just
                // one method looks selected.
                paystyle = 2;
                changePaymentView();
                tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));
                tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
            }
        });

        tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as WeChat: reset both, then colour Alipay blue.
                paystyle = 1;
                changePaymentView();
                tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
                tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));
            }
        });

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (goods, payment method, agreement, friend uid), and the
                // first one that fails shows a toast and sends nothing.
                if(goodsidint == -1){
                    DialogUtil.showToastTop(context, "请选择充值金额");
                    return;
                }
                if(paystyle == -1){
                    DialogUtil.showToastTop(context, "请选择充值方式");
                    return;
                }
                if (!cbReadArgee.isChecked()){
                    DialogUtil.showToastTop(context, "请同意用户协议");
                    return;
                }
                //赠与的UID
                String sendToUid = etToUid.getText().toString();
                // With the friend box checked an empty field is refused; with it unchecked any
                // typed text is ignored and "0" is sent as the target uid.
                if (cbSendFriend.isChecked()){
                    if (sendToUid==null || sendToUid.equals("")){
                        DialogUtil.showToastTop(context, "请填写赠送的用户ID");
                        return;
                    }
                }else {
                    sendToUid = "0";
                }

                //开始支付
                if (paystyle==1){
                    //支付宝
                    ResultMsg rmAlipayBuyVip = RequestConnectionUtil.alipayBuyVip(goodsidint, sendToUid);
                    // The content is taken as the complete order string and passed unchanged to
                    // alipay; a failure shows the server's own message.
                    if (rmAlipayBuyVip.success){
                        String order = DTH.getStr(rmAlipayBuyVip.getContent());
                        alipay(order);
                    }else {
                        DialogUtil.showToastTop(context, rmAlipayBuyVip.msg);
                    }
                }

                // paystyle can only be 1 or 2 at this point, so exactly one of the two payment
                // branches runs. For WeChat the content is a map of prepay fields that payWX
                // copies into a PayReq.
                if (paystyle==2){
                    ResultMsg rmWXpayBuyVip = RequestConnectionUtil.wxpayBuyVip(goodsidint, sendToUid);
                    if (rmWXpayBuyVip.success){
                        Map mapWXpay = DTH.getMap(rmWXpayBuyVip.getContent());
                        payWX(mapWXpay);
                    }else {
                        DialogUtil.showToastTop(context, rmWXpayBuyVip.msg);
                    }
                }
            }
        });
    }

    private void dianshu() {
        // Requests the goods for level vipL and accepts only a list of exactly four entries;
        // anything else shows a toast and leaves the grid and goodsidint as they were.
        ResultMsg resultMsgVipGoods = RequestConnectionUtil.vipGoods(vipL);
        if (!resultMsgVipGoods.success) {
            DialogUtil.showToastTop(context, "获取VIP充值数据失败，请重试");
            return;
        }
        if (resultMsgVipGoods.success) {
            List listVipGoods = DTH.getList(resultMsgVipGoods.getContent());
            if (listVipGoods == null || listVipGoods.size() != 4) {
                DialogUtil.showToastTop(context, "获取VIP充值数据不正确，请重试");
                return;
            }else{
                myVIPRechargeAdapter = new MyVIPRechargeAdapter(context,listVipGoods);
                gridView.setAdapter(myVIPRechargeAdapter);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置gridview item点击背景色透明
                // Paying without tapping a cell buys item 0: a list whose first map has goods_sid
                // "12" sets goodsidint to 12.
                goodsidint = Integer.parseInt(DTH.getStr(DTH.getMap(listVipGoods.get(0)).get("goods_sid")));
            }
        }
    }

    /**
     * Tag that lets handleMessage recognise the result posted by the alipay worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;      //支付宝支付
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The local level becomes vipL, which is what the renew check in initView
                        // compares against next time.
                        DialogUtil.showToastTop(context, "支付成功,VIP已开通");
                        UserInfo.vip_level = vipL;
                    } else {
                        // Every status other than 9000, cancellation included, gets this same
                        // message.
                        DialogUtil.showToastTop(context, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    public void alipay(String order) {
        final String orderInfo = order; // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                    // thread; the second argument asks the SDK to show its loading view.
                    PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // If anything above throws, the catch drops it and no message or toast
                    // follows.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void payWX(Map setMap) {
        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each PayReq field is copied from the server map under its lowercase key,
                    // e.g. prepayId from "prepayid".
                    String appId = DTH.getStr(setMap.get("appid"));
                    String partnerId = DTH.getStr(setMap.get("partnerid"));
                    String prepayId = DTH.getStr(setMap.get("prepayid"));
                    String packageValue = DTH.getStr(setMap.get("package"));
                    String nonceStr = DTH.getStr(setMap.get("noncestr"));
                    String timeStamp = DTH.getStr(setMap.get("timestamp"));
                    String sign = DTH.getStr(setMap.get("sign"));

                    // The API is registered with the app id from the order map, not
                    // Constants.WXPAY_APPID; sendReq only launches WeChat, and its payment result
                    // is not received by this class.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                    api.registerApp(appId);
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId= prepayId;
                    request.packageValue = packageValue;
                    request.nonceStr= nonceStr;
                    request.timeStamp= timeStamp;
                    request.sign= sign;
                    api.sendReq(request);
                }
            }).start();
        }catch (Exception e){
            MyLog.e("MyWalletRecharge", e.getMessage());
        }
    }

    /**
     * Resets both payment buttons to the grey unselected style; each caller then recolours the
     * chosen one.
     */
    private void changePaymentView() {
        tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
        tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
    }
}
