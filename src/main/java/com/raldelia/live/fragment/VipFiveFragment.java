/*
 * Shows the VIP level 5 page and sells that level through Alipay or WeChat Pay. initView binds the
 * views, starts the logo animation, and asks the server synchronously for the user's VIP status,
 * the WeChat app id and the agreement text, then wires every listener. Tapping the open button
 * swaps to the recharge panel and calls dianshu, which fills the goods grid and preselects the
 * first item. The recharge button checks its inputs, requests an order from the server, and passes
 * it to alipay (whose result comes back through mHandler) or to payWX. The handlers share vipL,
 * paystyle and goodsidint.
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
 * Lazy fragment for one fixed VIP tier; it relies on the inherited view field being inflated
 * before initView runs.
 */
public class VipFiveFragment extends BaseLazyFragment {
    private LinearLayout layVip1;
    private TextView tvOpenNow;
    private SVGAImageView svgaLogo;
    private ImageView ivLogoL;
    private ImageView ivVipName;
    /**
     * The tier sold here. It selects the goods list in dianshu, decides whether the button reads
     * as renewal, and is written into UserInfo.vip_level after a successful Alipay payment.
     */
    private int vipL = 5;

    private LinearLayout layRecharge;
    private TextView tvScrip;//协议
    private CheckBox cbReadArgee;
    private Mygridview gridView;
    private CheckBox cbSendFriend;
    private TextView tvKeFu;
    private EditText etToUid;
    private TextView tvWeChatPayment;
    private TextView tvAlipayPayment;
    private TextView tvRecharge;
    /**
     * A value of -1 means no method is chosen yet, and the recharge click stops with a toast while
     * it stays -1.
     */
    private int paystyle = -1;//1是支付宝 2是微信
    /**
     * Set by the one-argument constructor, or filled from getActivity() in initView when still
     * null. Every toast, dialog and resource lookup goes through it.
     */
    private  Context context;
    private MyVIPRechargeAdapter myVIPRechargeAdapter;
    /**
     * dianshu replaces this with the first listed goods id, and a grid tap replaces it with the
     * tapped item's id.
     */
    private int goodsidint = 1;

    public VipFiveFragment() {
    }

    /**
     * Keeps the caller's context. The no-argument path leaves it null until initView.
     */
    public VipFiveFragment(Context mcontext) {
        context = mcontext;
        
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment. The
     * Alipay worker thread posts its result here so the toast and the UserInfo update run on that
     * looper.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // alipay() sends only what = 1, carrying the result map from PayTask.payV2.
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        DialogUtil.showToastTop(context, "支付成功,VIP已开通");
                        // Raises the in-memory level at once on status 9000, without waiting for
                        // the server's asynchronous notice.
                        UserInfo.vip_level = vipL;
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        DialogUtil.showToastTop(context, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    View getMyView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates without attaching, so the fragment framework adds the view to the container.
        return layoutInflater.inflate(R.layout.fragment_my_vipfive, viewGroup, false);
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
        // Falls back to the host activity so that later resource and dialog calls have a context.
        if (context == null) {
            context = getActivity();
        }
        svgaLogo = view.findViewById(R.id.svga_vip5);
        ivLogoL = view.findViewById(R.id.iv_vip5_logol);
        ivVipName = view.findViewById(R.id.iv_vip5_vipname);
        layVip1 = view.findViewById(R.id.layout_vip5);
        tvOpenNow = view.findViewById(R.id.tv_vip5_opennow);
        layRecharge = view.findViewById(R.id.layout_vip5_recharge);
        gridView = view.findViewById(R.id.gv_vip5);
        cbSendFriend = view.findViewById(R.id.cb_vip5_sendfriend);
        tvKeFu = view.findViewById(R.id.tv_vip5_customerservice);
        etToUid = view.findViewById(R.id.et_vip5_touid);
        tvWeChatPayment = view.findViewById(R.id.tv_vip5_wechat_payment);
        tvAlipayPayment = view.findViewById(R.id.tv_vip5_alipay_payment);
        tvRecharge = view.findViewById(R.id.tv_vip5_recharge);
        cbReadArgee = view.findViewById(R.id.cb_vip5_readargee);
        tvScrip = view.findViewById(R.id.tv_vip5_scrip);
        // Parses the "vip5.svga" animation asynchronously. On success it sets the drawable and
        // starts it; on error the image view is left empty.
        SVGAParser parser = new SVGAParser(context);
        parser.parse("vip5.svga", new SVGAParser.ParseCompletion() {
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
        ivLogoL.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.viplevel_logo4));
        ivVipName.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.vip5_name));

        // Response codes 1 or 2 set the "open" label. Code 0 sets the "renew" label only when the
        // user's current level equals vipL. For example, code 0 for a level 3 user leaves the
        // layout's default text.
        ResultMsg resultMsg = RequestConnectionUtil.vipInfo(UserInfo.uid);
        if (resultMsg.success) {
            int codeint = resultMsg.getCode();

            if (codeint == 1 || codeint == 2) {
                //不是vip或已过期
                tvOpenNow.setText("立即开通");
            }
            if (codeint == 0 && vipL == UserInfo.vip_level) {
                tvOpenNow.setText("立即续费");
            }
        }
        // Reads setting "24" from the returned map into the global Constants.WXPAY_APPID. payWX
        // itself uses the appid returned with each order.
        ResultMsg resultMsg1 = RequestConnectionUtil.appUseSetting("24");
        if (resultMsg1.success) {
            Object jsonStr = resultMsg1.getContent();
            Map jsonMap = DTH.getMap(jsonStr);
            //WXPAY_APPID
            Constants.WXPAY_APPID = DTH.getStr(jsonMap.get("24"));
        }
        //是否使用支付宝支付
        if (Constants.ALIPAY_ENABLE == 0) {
            // The button is hidden only when the flag is exactly 0. Any other value leaves it
            // visible; the WeChat check below works the same way.
            tvAlipayPayment.setVisibility(View.GONE);
        }
        //是否使用微信支付
        if (Constants.WXPAY_ENABLE == 0) {
            tvWeChatPayment.setVisibility(View.GONE);
        }
        // Fetches agreement 21 and puts its title into the label. Tapping the label opens the
        // agreement dialog, and the user's accept or decline choice is copied into the checkbox.
        ResultMsg resultMsgScrip = RequestConnectionUtil.scripGet(UserInfo.token, 21);
        if (resultMsgScrip.success) {
            final Map mapScrip = DTH.getMap(resultMsgScrip.getContent());
            String sTitle = DTH.getStr(mapScrip.get("stitle"));
            tvScrip.setText("我已阅读并同意遵守《"+sTitle+"》");
            tvScrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "dialog" key stops rapid repeated taps from opening several agreement
                    // dialogs.
                    if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                        
                        OpenScripDialog openScripDialog = new OpenScripDialog(context, mapScrip, 1);
                        openScripDialog.show();
                        openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(boolean isArgee) {
                                cbReadArgee.setChecked(isArgee);
                            }
                        });
                     
                    }
                }
            });
        }
        // Each grid cell carries its goods id in a TextView. Tapping a cell moves the adapter's
        // highlight and stores that id. Integer.parseInt throws if the text is not a whole number.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
                final TextView tvGoodsId = view.findViewById(R.id.tv_vip_recharge_goodsid);
                // The adapter exists only after dianshu succeeded, which is also the only way the
                // grid gets items to tap.
                myVIPRechargeAdapter.setSelectPosition(position);
                myVIPRechargeAdapter.notifyDataSetChanged();
                goodsidint = Integer.parseInt(tvGoodsId.getText().toString());

            }
        });
        tvOpenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A one-way switch: the intro block and the button are hidden for good, and the
                // recharge panel is shown.
                tvOpenNow.setVisibility(View.GONE);
                layVip1.setVisibility(View.GONE);
                layRecharge.setVisibility(View.VISIBLE);
                //点数
                dianshu();
            }
        });
        // The recipient ID field is shown only while gifting is checked.
        cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isch) {
                if (isch) {
                    etToUid.setVisibility(View.VISIBLE);
                } else {
                    etToUid.setVisibility(View.GONE);
                }
            }
        });
        tvKeFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the support WeChat ID. The dialog's button copies that ID to the clipboard
                // and closes the dialog.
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

        tvWeChatPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // changePaymentView first greys both buttons, so only the chosen one keeps the
                // green style. Reversing these steps would wipe out the highlight.
                paystyle = 2;
                changePaymentView();
                tvWeChatPayment.setBackground(context.getResources()
                        .getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));

                tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
            }
        });
        tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paystyle = 1;
                changePaymentView();
                tvAlipayPayment.setBackground(context.getResources()
                        .getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
                tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));
            }
        });

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order (amount, payment method, agreement, recipient), and the
                // first one that fails shows its toast and stops the click.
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
                // When gifting is off, "0" is sent whatever the field holds. For example, with the
                // box unchecked and "123" typed, sendToUid becomes "0"; with the box checked and
                // the field empty, the click stops.
                String sendToUid = etToUid.getText().toString();
                if (cbSendFriend.isChecked()) {
                    if (sendToUid == null || sendToUid.equals("")) {
                        DialogUtil.showToastTop(context, "请填写赠送的用户ID");
                        return;
                    }
                } else {
                    sendToUid = "0";
                }
                // For Alipay, the server's content is the signed order string that PayTask needs.
                if (paystyle == 1) {
                    //支付宝
                    ResultMsg resultMsg = RequestConnectionUtil.alipayBuyVip(goodsidint, sendToUid);
                    if (resultMsg.success) {
                        Object json = resultMsg.getContent();
                        String outTradeNo = DTH.getStr(json);
                        alipay(outTradeNo);
                    } else {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }
                }
                // For WeChat, the server's content is a map holding the fields of a PayReq.
                if (paystyle == 2) {
                    //微信
                    ResultMsg resultMsg = RequestConnectionUtil.wxpayBuyVip(goodsidint, sendToUid);
                    if (resultMsg.success) {
                        Object json = resultMsg.getContent();
                        final Map jsonMap = DTH.getMap(json);
                        payWX(jsonMap);
                    } else {
                        DialogUtil.showToastTop(context, resultMsg.msg);
                    }
                }
            }
        });


    }

    /**
     * 点数
     */
    private void dianshu() {
        // Loads the goods for this tier. Exactly four entries are required; for example, a list of
        // 3 shows the "incorrect data" toast and leaves the grid unchanged. On success the first
        // entry's goods_sid becomes the default selection.
        ResultMsg resultMsgDs = RequestConnectionUtil.vipGoods(vipL);
        if (!resultMsgDs.success) {
            DialogUtil.showToastTop(context, "获取VIP充值数据失败，请重试");
            return;
        }
        if (resultMsgDs.success) {
            Object json = resultMsgDs.getContent();
            List jsonList = DTH.getList(json);
            if (jsonList != null && jsonList.size() == 4) {
                MyVIPRechargeAdapter myAdapter = new MyVIPRechargeAdapter(context,
                        jsonList);
                myVIPRechargeAdapter = myAdapter;
                gridView.setAdapter(myAdapter);
                // A transparent selector hides the grid's own press highlight, leaving the
                // adapter's selected position as the only visible marker.
                gridView.setSelector(new ColorDrawable(0));
                goodsidint = Integer.parseInt(DTH.getStr(DTH.getMap(jsonList.get(0)).get("goods_sid")));

            } else {
                DialogUtil.showToastTop(context, "获取VIP充值数据不正确，请重试");
            }

        }
    }

    /**
     * 支付宝
     */
    public void alipay(final String orderinfo) {
        // PayTask.payV2 blocks while the Alipay screen is open, so it runs on its own thread. An
        // exception ends that thread without posting anything, and then no toast appears.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(getActivity());
                    // 参数2为是否需要弹出loading

                    Map<String, String> result = alipay.payV2(orderinfo, true);

                    // what = 1 matches the only case that mHandler handles.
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
     * 微信支付
     */
    public void payWX(final Map map) {
        try {
            // Builds and sends the WeChat Pay request on a new thread. The try around it covers
            // only creating and starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each key from the server response maps to the PayReq field of the same
                    // meaning.
                    String appId = DTH.getStr(map.get("appid"));

                    String partnerId = DTH.getStr(map.get("partnerid"));

                    String prepayId = DTH.getStr(map.get("prepayid"));

                    String packageValue = DTH.getStr(map.get("package"));

                    String nonceStr = DTH.getStr(map.get("noncestr"));

                    String timeStamp = DTH.getStr(map.get("timestamp"));

                    String sign = DTH.getStr(map.get("sign"));

                    // The API object is created without an app id, then registered with the appid
                    // from this order before the request is sent.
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
                    // Hands the request to the WeChat app. Nothing in this fragment receives the
                    // payment result, so the VIP level is not updated here on this path.
                    msgApi.sendReq(request);

                }
            }).start();
        } catch (Exception e) {
            MyLog.e("MyWalletRecharge", e.getMessage());
        }
    }


    /**
     * Resets both payment buttons to the neutral grey style, so the caller can then highlight just
     * the selected one.
     */
    private void changePaymentView() {
        tvAlipayPayment.setBackground(context.getResources()
                .getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));

        tvWeChatPayment.setBackground(context.getResources()
                .getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
        tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
    }
}
