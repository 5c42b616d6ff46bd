/*
 * Shows the purchase screen for VIP level 3 and takes payment through Alipay or WeChat Pay.
 * initView binds the views, starts an animated logo, and asks the server for the user's VIP
 * status, the WeChat app id and the agreement text before wiring listeners. Pressing the open
 * button swaps the intro panel for the recharge panel and calls dianshu to fill the package grid.
 * Grid taps, the payment buttons and the checkboxes set goodsidint, paystyle and the gift target,
 * which the recharge button checks before requesting an order. Alipay runs on a worker thread and
 * reports back through mHandler; WeChat hands a signed PayReq to the WeChat app.
 */
package com.raldelia.live.fragment;

import android.content.Context;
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
 * Fragment for the third VIP tier; vipL fixes the level that is requested from vipGoods, compared
 * for the renewal label and written to UserInfo after a successful Alipay payment.
 */
public class VipThreeFragment extends BaseLazyFragment {

    private Context context;
    private int vipL = 3;

    private SVGAImageView svgaLogo;
    private ImageView ivLogoL,ivLogoR,ivVipName;
    private LinearLayout layVip1,layRecharge;
    private Mygridview gridView;
    private TextView tvKeFu,tvAlipayPayment,tvWeChatPayment,tvRecharge,tvOpenNow,tvScrip;
    private CheckBox cbSendFriend,cbReadArgee;
    private EditText etToUid;
    /**
     * Defaults to 1 until dianshu replaces it with the first package's goods_sid or a grid tap
     * replaces it with the tapped package's id.
     */
    private int goodsidint = 1;
    /**
     * Stays -1 until a payment button is tapped, and the recharge button refuses to proceed while
     * it is -1.
     */
    private int paystyle = -1;//支付方式: 1：支付宝 2：微信

    public VipThreeFragment() {
    }

    /**
     * With the no-arg constructor context stays null until initView fills it from getActivity, so
     * every later use of context depends on initView having run.
     */
    public VipThreeFragment(Context context) {
        this.context = context;
    }

    @Override
    View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned without being added to
        // container.
        return inflater.inflate(R.layout.fragment_my_vipthree, container, false);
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
        // Must come first, because the SVGA parser and every resource lookup below use context.
        if (context == null) {
            context = getActivity();
        }
        svgaLogo = view.findViewById(R.id.svga_vip3);
        ivLogoL = view.findViewById(R.id.iv_vip3_logol);
        ivLogoR = view.findViewById(R.id.iv_vip3_logor);
        ivVipName = view.findViewById(R.id.iv_vip3_vipname);

        layVip1 = view.findViewById(R.id.layout_vip3);
        tvOpenNow = view.findViewById(R.id.tv_vip3_opennow);

        layRecharge = view.findViewById(R.id.layout_vip3_recharge);
        gridView = view.findViewById(R.id.gv_vip3);
        cbSendFriend = view.findViewById(R.id.cb_vip3_sendfriend);
        tvKeFu = view.findViewById(R.id.tv_vip3_customerservice);
        etToUid = view.findViewById(R.id.et_vip3_touid);
        tvWeChatPayment = view.findViewById(R.id.tv_vip3_wechat_payment);
        tvAlipayPayment = view.findViewById(R.id.tv_vip3_alipay_payment);

        tvRecharge = view.findViewById(R.id.tv_vip3_recharge);
        cbReadArgee = view.findViewById(R.id.cb_vip3_readargee);
        tvScrip = view.findViewById(R.id.tv_vip3_scrip);

        // Parses the bundled vip3.svga asset through a callback; onComplete wraps it in a drawable
        // and starts playback, while onError leaves svgaLogo without an image.
        SVGAParser parser = new SVGAParser(context);
        parser.parse("vip3.svga", new SVGAParser.ParseCompletion() {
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
        ivLogoL.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo2));
        ivLogoR.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo4));
        ivVipName.setImageDrawable(context.getResources().getDrawable(R.drawable.vip3_name));


        // A status of 1 or 2 shows the open-now label, and 0 shows the renew label only when the
        // user's current level equals vipL (3). Any other status, or a failed request, keeps the
        // text set in the layout.
        ResultMsg resultMsgShow = RequestConnectionUtil.vipInfo(UserInfo.uid);
        if (resultMsgShow.success){
            int expiration_status = resultMsgShow.getCode();//会员状态
            if (expiration_status == 1 || expiration_status == 2){
                tvOpenNow.setText("立即开通");
            }
            if (expiration_status == 0 && vipL == UserInfo.vip_level){
                tvOpenNow.setText("立即续费");
            }
        }

        // Setting key "24" is both requested and read back from the returned map; its value is
        // stored in the shared Constants.WXPAY_APPID.
        ResultMsg resultMsgID = RequestConnectionUtil.appUseSetting("24");
        if (resultMsgID.success){
            Map map = DTH.getMap(resultMsgID.getContent());
            Constants.WXPAY_APPID = DTH.getStr(map.get("24"));
        }

        // Payment options whose flag is 0 are hidden, so the user can only pick an enabled method.
        if (Constants.ALIPAY_ENABLE == 0){
            tvAlipayPayment.setVisibility(View.GONE);
        }
        if (Constants.WXPAY_ENABLE == 0){
            tvWeChatPayment.setVisibility(View.GONE);
        }

        // Agreement 21 is fetched; on success the label shows its title and opens the agreement
        // dialog, whose choice sets cbReadArgee. On failure tvScrip keeps its layout text and gets
        // no click listener.
        ResultMsg resultMsg = RequestConnectionUtil.scripGet(UserInfo.token,21);
        if (resultMsg.success) {
            Map scrip = DTH.getMap(resultMsg.getContent());
            String stitle = DTH.getStr(scrip.get("stitle"));
            tvScrip.setText("我已阅读并同意遵守《" + stitle + "》");
            tvScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "dialog" command id keeps a fast second tap from opening a second
                    // dialog.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                        OpenScripDialog openScripDialog = new OpenScripDialog(context, scrip, 1);
                        openScripDialog.show();
                        openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(boolean readArgee) {
                                cbReadArgee.setChecked(readArgee);
                            }
                        });
                    }
                }
            });
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package id is read from a TextView inside the tapped cell, not from the
                // adapter's list. The grid has no adapter before dianshu runs, so
                // myVIPRechargeAdapter is set whenever an item can be tapped.
                TextView tv = view.findViewById(R.id.tv_vip_recharge_goodsid);
                myVIPRechargeAdapter.setSelectPosition(position);
                myVIPRechargeAdapter.notifyDataSetChanged();

                // Integer.parseInt throws if the cell's id text is not a whole number.
                goodsidint = Integer.parseInt(tv.getText().toString());
            }
        });

        tvOpenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button means this handler, and so dianshu, runs only once per view.
                tvOpenNow.setVisibility(View.GONE);
                layVip1.setVisibility(View.GONE);

                layRecharge.setVisibility(View.VISIBLE);

                dianshu();
            }
        });
        cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the field does not clear its text, but recharge ignores it when the box
                // is unchecked.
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
                // The dialog listener is registered through DialogUtil after the dialog is shown;
                // its button copies the service account id to the clipboard and then closes the
                // dialog.
                DialogUtil.showMsgOkDialog(context ,"温馨提示","请添加客服微信："+ Constants.WEIXIN_KF,"一键复制");
                DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                    @Override
                    public void showMsgOkClick(MsgOkDialog msgOkDialog) {
                        KeyBoardUtil.copyContentToClipboard(context,Constants.WEIXIN_KF);
                        msgOkDialog.dismiss();
                    }
                });
            }
        });
        tvWeChatPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //paystyle: -1：未选择 1：支付宝 2：微信
                paystyle = 2;
                // changePaymentView grays both buttons first, so this restyle must come after it
                // or the chosen button would be grayed too.
                changePaymentView();
                tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));
                tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
            }
        });
        tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //paystyle: -1：未选择 1：支付宝 2：微信
                paystyle = 1;
                // Same ordering as the WeChat handler: reset both buttons, then highlight Alipay.
                changePaymentView();
                tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
                tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));
            }
        });
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (package, payment method, agreement, gift target), and the
                // first one that fails shows its toast and stops the purchase.
                if (goodsidint == -1){
                    DialogUtil.showToastTop(context,"请选择充值金额");
                    return;
                }
                if (paystyle == -1){
                    DialogUtil.showToastTop(context,"请选择充值方式");
                    return;
                }
                if (!cbReadArgee.isChecked()){
                    DialogUtil.showToastTop(context,"请同意用户协议");
                    return;
                }
                String touid = etToUid.getText().toString();

                if (cbSendFriend.isChecked()){
                    // When gifting, an empty id is rejected; otherwise the text is sent as typed,
                    // and a purchase for oneself sends "0".
                    if (touid == null || touid.equals("")){
                        DialogUtil.showToastTop(context,"请填写赠送的用户ID");
                        return;
                    }
                }else {
                    touid = "0";
                }

                // For Alipay the server returns an order string for the SDK; for WeChat it returns
                // a map of signed fields. On failure the server's message is shown.
                if (paystyle == 1){
                    ResultMsg resultMsg = RequestConnectionUtil.alipayBuyVip(goodsidint,touid);
                    if (resultMsg.success) {
                        String str_parturl = DTH.getStr(resultMsg.getContent());
                        alipay(str_parturl);
                    }else {
                        DialogUtil.showToastTop(context,resultMsg.msg);
                    }
                }
                if (paystyle == 2){
                    ResultMsg resultMsg = RequestConnectionUtil.wxpayBuyVip(goodsidint,touid);
                    if (resultMsg.success) {
                        Map map = DTH.getMap(resultMsg.getContent());
                        payWX(map);
                    }else {
                        DialogUtil.showToastTop(context,resultMsg.msg);
                    }
                }
            }
        });
    }

    /**
     * Created only by dianshu; the grid click listener uses it to move the highlight.
     */
    private MyVIPRechargeAdapter myVIPRechargeAdapter;
    private void dianshu(){
        // Loads the packages for vipL; a failed request shows a retry toast and leaves the grid
        // empty.
        ResultMsg resultMsg = RequestConnectionUtil.vipGoods(vipL);
        if (!resultMsg.success){
            DialogUtil.showToastTop(context,"获取VIP充值数据失败，请重试");
            return;
        }
        if (resultMsg.success) {
            List<Object> list = DTH.getList(resultMsg.getContent());
            // Exactly four packages are accepted; any other count, or a null list, leaves the grid
            // without an adapter and shows a toast.
            if (list != null && list.size() == 4) {
                myVIPRechargeAdapter = new MyVIPRechargeAdapter(context, list);
                gridView.setAdapter(myVIPRechargeAdapter);
                // A transparent selector keeps the default press highlight from drawing over the
                // adapter's selection.
                gridView.setSelector(new ColorDrawable(0)); //设置GridView的selector为透明色。
                Map map1 = DTH.getMap(list.get(0));
                // Preselects the first package, e.g. a first entry whose goods_sid is "5" sets
                // goodsidint to 5.
                goodsidint = Integer.parseInt(DTH.getStr(map1.get("goods_sid")));
            } else {
                DialogUtil.showToastTop(context,"获取VIP充值数据不正确，请重试");
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map is
     * posted to mHandler with what = 1. If PayTask throws, nothing is posted and no toast appears.
     */
    public void alipay(String str_info) {
        // 订单信息
        final String orderInfo = str_info;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-arg Handler constructor, so it uses the looper of the thread that creates
     * the fragment, and results posted from the pay thread are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // Only status "9000" counts as paid; any other status shows the failure toast.
                    // On success only the in-memory UserInfo.vip_level changes, and the labels on
                    // screen are not refreshed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        DialogUtil.showToastTop(context, "支付成功,VIP已开通");
                        UserInfo.vip_level = vipL;
                    } else {
                        DialogUtil.showToastTop(context, "支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Copies the seven signed fields from the server's map into a PayReq and sends it to the
     * WeChat app; this method does not receive the payment outcome. Exceptions thrown inside run
     * occur on the new thread, outside this try block.
     */
    public void payWX(Map payMap){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String appId = DTH.getStr(payMap.get("appid"));// 应用ID
                    final String partnerId = DTH.getStr(payMap.get("partnerid"));// 商户号
                    final String prepayId = DTH.getStr(payMap.get("prepayid"));// 预支付交易会话ID
                    final String packageValue = DTH.getStr(payMap.get("package"));
                    final String nonceStr = DTH.getStr(payMap.get("noncestr"));// 随机字符串
                    final String timeStamp = DTH.getStr(payMap.get("timestamp"));// 时间戳
                    final String sign = DTH.getStr(payMap.get("sign"));// 签名

                    // The API is created without an app id and then registered with the appid from
                    // the order map, not with Constants.WXPAY_APPID.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                    api.registerApp(appId);
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = partnerId;
                    req.prepayId = prepayId;
                    req.packageValue = packageValue;
                    req.nonceStr = nonceStr;
                    req.timeStamp = timeStamp;
                    req.sign = sign;
                    api.sendReq(req);
                }
            }).start();
        } catch (Exception e) {
            MyLog.e("MyWalletRecharge",e.getMessage());
        }
    }

    /**
     * Returns both payment buttons to the neutral gray style; each payment click handler calls
     * this first and then highlights its own button.
     */
    private void changePaymentView(){
        tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));

        tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
    }
}
