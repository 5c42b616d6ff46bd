/*
 * Shows the purchase screen for one VIP tier and runs the payment for it. When the view is built,
 * the code fetches the tier's packages from the server on the calling thread and expects exactly
 * four, one per card. Tapping a card resets all card backgrounds through changeVIPOpenView,
 * highlights that card and records its goods_sid in goodsidint. The WeChat and Alipay buttons
 * check, in this order, that a package is chosen, that the agreement is ticked and, if gifting,
 * that a friend ID is filled. They then ask the server for an order and pass it to payWX or
 * alipay. The Alipay result comes back through mHandler, which on success sets UserInfo.vip_level
 * to the tier.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.PayResult;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyMallActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.OpenScripDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * VIP开通页面
 */

public class MyVipOpenFragment extends Fragment {

    /**
     * Set only by the two-argument constructor. Used for toasts, drawables, dialogs, the clipboard
     * and the WeChat API.
     */
    private Context context;
    /**
     * The four package cards are kept as fields so changeVIPOpenView can reset all of them at
     * once, whichever card listener calls it.
     */
    private LinearLayout firstCard;
    private LinearLayout secondCard;
    private LinearLayout thirdCard;
    private LinearLayout fourthCard;
    private LinearLayout friendId;
    private TextView customerService;
    /**
     * Agreement checkbox. Both payment handlers stop with a toast while it is unchecked. The
     * agreement dialog's result also sets it.
     */
    private CheckBox readArgee;
    private Button wechatPayment;
    private Button alipayPayment;
    /**
     * Tier being sold, 1 unless the constructor supplies another. It selects the packages
     * requested, the title and the logo, and after a successful Alipay payment it is copied into
     * UserInfo.vip_level.
     */
    private int openVipTitle = 1;

    /**
     * goods_sid of the last tapped card. -1 means no card has been tapped yet, and both payment
     * handlers reject that with "请选择充值类型".
     */
    private int goodsidint = -1;

    //支付宝回调
    private Handler mHandler = new Handler() {
        // The Handler is built without an explicit Looper, so it binds to the thread that
        // constructs the fragment. The Alipay result posted from the worker thread in alipay() is
        // therefore handled there, where toasts can be shown.
        @Override
        public void handleMessage(Message msg) {
            // alipay() posts only what == 1. Any other message falls through to the default branch
            // and is ignored.
            switch (msg.what) {
                case 1: {
                    // msg.obj is the Map returned by PayTask.payV2. The cast is unchecked, and
                    // PayResult wraps it to expose the status fields.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // Only status "9000" counts as success. Any other status, including a
                    // cancelled payment, shows "支付失败" and leaves vip_level unchanged.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        DialogUtil.showToastTop(context, "支付成功,VIP已开通");
                        UserInfo.vip_level = openVipTitle;
                    } else {
                        // resultStatus 不为"9000"时按支付失败处理
                        DialogUtil.showToastTop(context, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * No-argument constructor. It leaves context unset and openVipTitle at 1.
     */
    public MyVipOpenFragment() {
    }

    /**
     * Supplies the context used throughout and the tier whose packages are loaded and sold.
     */
    public MyVipOpenFragment(Context context, int openVipTitle) {
        this.context = context;
        this.openVipTitle = openVipTitle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the "myVipIntent" entry from NoDoubleClickUtils each time this view is created.
        NoDoubleClickUtils.removeCmdId("myVipIntent");
        View view = inflater.inflate(R.layout.fragment_my_vip_card, container, false);

        ImageView back = (ImageView) view.findViewById(R.id.iv_vipcard_back);

        TextView grade = (TextView) view.findViewById(R.id.tv_vipcard_grade);
        ImageView vipLogo = (ImageView) view.findViewById(R.id.iv_vipcard_logo);

        firstCard = (LinearLayout) view.findViewById(R.id.layout_vipcard_first);
        TextView firstTitle = (TextView) view.findViewById(R.id.tv_vipcard_first_title);
        TextView firstPrice = (TextView) view.findViewById(R.id.tv_vipcard_first_price);
        TextView firstPoints = (TextView) view.findViewById(R.id.tv_vipcard_first_points);

        secondCard = (LinearLayout) view.findViewById(R.id.layout_vipcard_second);
        TextView secondTitle = (TextView) view.findViewById(R.id.tv_vipcard_second_title);
        TextView secondPrice = (TextView) view.findViewById(R.id.tv_vipcard_second_price);
        TextView secondPoints = (TextView) view.findViewById(R.id.tv_vipcard_second_points);

        thirdCard = (LinearLayout) view.findViewById(R.id.layout_vipcard_third);
        TextView thirdTitle = (TextView) view.findViewById(R.id.tv_vipcard_third_title);
        TextView thirdPrice = (TextView) view.findViewById(R.id.tv_vipcard_third_price);
        TextView thirdPoints = (TextView) view.findViewById(R.id.tv_vipcard_third_points);

        fourthCard = (LinearLayout) view.findViewById(R.id.layout_vipcard_fourth);
        TextView fourthTitle = (TextView) view.findViewById(R.id.tv_vipcard_fourth_title);
        TextView fourthPrice = (TextView) view.findViewById(R.id.tv_vipcard_fourth_price);
        TextView fourthPoints = (TextView) view.findViewById(R.id.tv_vipcard_fourth_points);

        CheckBox sendfriend = (CheckBox) view.findViewById(R.id.cb_vipcard_sendfriend);//赠送好友复选框
        friendId = (LinearLayout) view.findViewById(R.id.layout_vipcard_friendid);//好友Id
        EditText friendstouidText = (EditText) view.findViewById(R.id.et_vipcard_touid);//好友Id输入框

        customerService = (TextView) view.findViewById(R.id.tv_vipcard_customerservice);
        readArgee = (CheckBox) view.findViewById(R.id.cb_vipcard_readargee);//阅读协议
        TextView agreeTitle = (TextView) view.findViewById(R.id.tv_vipcard_scrip);//协议标题

        wechatPayment = (Button) view.findViewById(R.id.btn_vipcard_wechat);
        alipayPayment = (Button) view.findViewById(R.id.btn_vipcard_alipay);
        // A value of 0 in either flag hides that payment button with GONE, so it takes no space in
        // the layout.
        if(Constants.ALIPAY_ENABLE==0){
            alipayPayment.setVisibility(View.GONE);
        }
        if(Constants.WXPAY_ENABLE==0){
            wechatPayment.setVisibility(View.GONE);
        }


        //获取VIP充值商品值
        ResultMsg goodsResult = RequestConnectionUtil.vipGoods(openVipTitle);
        // All setup below runs only if the goods request succeeds. On failure only a toast is
        // shown, and no card, payment or back listener is attached.
        if (goodsResult.success) {
            List<Object> goodsList = DTH.getList(goodsResult.getContent());
            // The layout has exactly four fixed cards, so any other count, or a null list, goes to
            // the "数据不正确" toast without wiring listeners.
            if (goodsList != null && goodsList.size() == 4) {
                Map<String, Object> firstMap = DTH.getMap(goodsList.get(0));
                String stitle1 = DTH.getStr(firstMap.get("stitle"));
                String price1 = DTH.getStr(firstMap.get("price"));
                String vipdays1 = DTH.getStr(firstMap.get("vipdays"));
                String points1 = DTH.getStr(firstMap.get("points"));
                // Each goods_sid is held in an effectively final local so the matching card
                // listener can copy it into goodsidint later.
                int firstGoodsSid = DTH.getInt(firstMap.get("goods_sid"));
                firstTitle.setText(stitle1);
                // Example: price "30" and vipdays "30" display as "¥30元/30天".
                firstPrice.setText("¥" + price1 + "元" + "/" + vipdays1 + "天");
                firstPoints.setText("赠送" + Constants.BALANCE_NAME + ":" + points1);

                Map<String, Object> secondMap = DTH.getMap(goodsList.get(1));
                String stitle2 = DTH.getStr(secondMap.get("stitle"));
                String price2 = DTH.getStr(secondMap.get("price"));
                String vipdays2 = DTH.getStr(secondMap.get("vipdays"));
                String points2 = DTH.getStr(secondMap.get("points"));
                int secondGoodsSid = DTH.getInt(secondMap.get("goods_sid"));
                secondTitle.setText(stitle2);
                secondPrice.setText("¥" + price2 + "元" + "/" + vipdays2 + "天");
                secondPoints.setText("赠送" + Constants.BALANCE_NAME + ":" + points2);

                Map<String, Object> thirdMap = DTH.getMap(goodsList.get(2));
                String stitle3 = DTH.getStr(thirdMap.get("stitle"));
                String price3 = DTH.getStr(thirdMap.get("price"));
                String vipdays3 = DTH.getStr(thirdMap.get("vipdays"));
                String points3 = DTH.getStr(thirdMap.get("points"));
                int thirdGoodsSid = DTH.getInt(thirdMap.get("goods_sid"));
                thirdTitle.setText(stitle3);
                thirdPrice.setText("¥" + price3 + "元" + "/" + vipdays3 + "天");
                thirdPoints.setText("赠送" + Constants.BALANCE_NAME + ":" + points3);

                Map<String, Object> fourthMap = DTH.getMap(goodsList.get(3));
                String stitle4 = DTH.getStr(fourthMap.get("stitle"));
                String price4 = DTH.getStr(fourthMap.get("price"));
                String vipdays4 = DTH.getStr(fourthMap.get("vipdays"));
                String points4 = DTH.getStr(fourthMap.get("points"));
                int fourthGoodsSid = DTH.getInt(fourthMap.get("goods_sid"));
                fourthTitle.setText(stitle4);
                fourthPrice.setText("¥" + price4 + "元" + "/" + vipdays4 + "天");
                fourthPoints.setText("赠送" + Constants.BALANCE_NAME + ":" + points4);

                //设置头部等级图片
                String titleName = "";
                // Maps the tier to a title and logo. A tier matching none of the five constants
                // leaves the title empty and keeps the layout's default logo.
                if (openVipTitle == Constants.VIP_BRONZE) {
                    titleName += "子爵";
                    vipLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo1));
                } else if (openVipTitle == Constants.VIP_SILVER) {
                    titleName += "伯爵";
                    vipLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo2));
                } else if (openVipTitle == Constants.VIP_GOLD) {
                    titleName += "侯爵";
                    vipLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo3));
                } else if (openVipTitle == Constants.VIP_PLATINUM) {
                    titleName += "公爵";
                    vipLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo4));
                } else if (openVipTitle == Constants.VIP_DIAMONDS) {
                    titleName += "君王";
                    vipLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo5));
                }
                grade.setText(titleName);


                //读取微信支付AppId配置
                ResultMsg weiXinMsg = RequestConnectionUtil.appUseSetting("24");
                // The value stored under key "24" replaces the global Constants.WXPAY_APPID. If
                // the request fails, the previous value stays.
                if (weiXinMsg.success) {
                    Map<String, Object> weiXinMap = DTH.getMap(weiXinMsg.getContent());
                    Constants.WXPAY_APPID = DTH.getStr(weiXinMap.get("24"));
                }

                //读取VIP开通协议
                ResultMsg scrip21 = RequestConnectionUtil.scripGet(UserInfo.token, 21);
                // Agreement 21 is requested with the current user token. If it fails, the
                // agreement label keeps its layout text and gets no click listener.
                if (scrip21.success) {
                    Map<String, Object> scrip21Map = DTH.getMap(scrip21.getContent());
                    String title = DTH.getStr(scrip21Map.get("stitle"));
                    agreeTitle.setText("我已同意《" + title + "》");

                    //点击协议标题事件
                    agreeTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The "dialog" command ID keeps rapid repeated taps from opening
                            // several agreement dialogs.
                            if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                                OpenScripDialog openScripDialog = new OpenScripDialog(context, scrip21Map, 1);
                                openScripDialog.show();
                                openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(boolean onagree) {
                                        // The dialog's choice overwrites the checkbox either way,
                                        // so declining in the dialog unticks a previously ticked
                                        // box.
                                        readArgee.setChecked(onagree);
                                    }
                                });
                            }
                        }
                    });
                }


                //回退事件
                MyMallActivity myMallActivity = (MyMallActivity) getActivity();
                // The cast above requires the host activity to be MyMallActivity. Any other host
                // throws ClassCastException while the view is created.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myMallActivity.setFragment(1, 1, 0);
                    }
                });

                //第一个开通会员事件
                firstCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All four backgrounds are reset before the tapped card gets the stroked
                        // one, so only one card ever appears selected.
                        changeVIPOpenView();
                        firstCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_storke));
                        goodsidint = firstGoodsSid;
                    }
                });

                //第二个开通会员事件
                secondCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeVIPOpenView();
                        secondCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_storke));
                        goodsidint = secondGoodsSid;
                    }
                });

                //第三个开通会员事件
                thirdCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeVIPOpenView();
                        thirdCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_storke));
                        goodsidint = thirdGoodsSid;
                    }
                });

                //第四个开通会员事件
                fourthCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeVIPOpenView();
                        fourthCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_storke));
                        goodsidint = fourthGoodsSid;
                    }
                });

                //赠送好友事件
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // INVISIBLE keeps the ID row's space, so the layout does not shift. Text
                        // left in the field is ignored while the box is unchecked, because
                        // friendsid becomes "0".
                        if (isChecked) {
                            friendId.setVisibility(View.VISIBLE);
                        } else {
                            friendId.setVisibility(View.INVISIBLE);
                        }
                    }
                };

                sendfriend.setOnCheckedChangeListener(onCheckedChangeListener);


                //客服事件
                customerService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the customer-service WeChat ID. The listener registered right
                        // after copies that ID to the clipboard and closes the dialog when its
                        // button is pressed.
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


                //微信充值事件
                wechatPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Checks run in a fixed order: package selected, agreement ticked, friend
                        // ID present when gifting. The first failing check shows its toast and
                        // returns.
                        if (goodsidint == -1) {
                            DialogUtil.showToastTop(context, "请选择充值类型");
                            return;
                        }
                        if (!readArgee.isChecked()) {
                            DialogUtil.showToastTop(context, "请同意用户协议");
                            return;
                        }

                        String friendsid;
                        String friendstouid = friendstouidText.getText().toString();
                        if (sendfriend.isChecked()) {
                            // getText().toString() cannot return null, so in practice only the
                            // empty-string test matters. The ID is sent as typed, without
                            // trimming.
                            if (friendstouid == null || friendstouid.equals("")) {
                                DialogUtil.showToastTop(context, "请填写赠送的用户ID");
                                return;
                            } else {
                                friendsid = friendstouid;
                            }
                        } else {
                            // "0" is sent when the purchase is not a gift.
                            friendsid = "0";
                        }

                        // 根据选中的商品ID，先由服务器生成预支付订单
                        ResultMsg orderMsg = RequestConnectionUtil.wxpayBuyVip(goodsidint,friendsid);

                        // On success the server's prepay fields go to payWX. On failure the
                        // server's own message is shown.
                        if (orderMsg.success) {
                            Map<String, Object> retMap = DTH.getMap(orderMsg.getContent());
                            payWX(retMap);
                        } else {
                            DialogUtil.showToastTop(context, orderMsg.msg);
                        }

                    }
                });

                //支付宝充值事件
                alipayPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (goodsidint == -1) {
                            DialogUtil.showToastTop(context, "请选择充值类型");
                            return;
                        }
                        if (!readArgee.isChecked()) {
                            DialogUtil.showToastTop(context, "请同意用户协议");
                            return;
                        }

                        String friendsid;
                        String friendstouid = friendstouidText.getText().toString();
                        if (sendfriend.isChecked()) {
                            if (friendstouid == null || friendstouid.equals("")) {
                                DialogUtil.showToastTop(context, "请填写赠送的用户ID");
                                return;
                            } else {
                                friendsid = friendstouid;
                            }
                        } else {
                            friendsid = "0";
                        }

                        // The Alipay order is requested the same way as the WeChat one, with the
                        // selected goods_sid and the friend ID or "0". The request runs on the
                        // click thread.
                        ResultMsg orderMsg = RequestConnectionUtil.alipayBuyVip(goodsidint,friendsid);

                        if (orderMsg.success) {
                            // The order content is passed on as a string, which alipay() hands
                            // unchanged to PayTask.payV2.
                            String orderInfo = DTH.getStr(orderMsg.getContent());
                            alipay(orderInfo);
                        } else {
                            DialogUtil.showToastTop(context, orderMsg.msg);
                        }

                    }
                });
            } else {
                DialogUtil.showToastTop(context, "获取VIP充值数据不正确，请重试");
            }

        } else {
            DialogUtil.showToastTop(context, "获取VIP充值数据失败，请重试");
        }

        return view;
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to mHandler as what == 1, and handleMessage decides success. The second argument,
     * true, asks the SDK to show its loading UI. If payV2 throws, the exception is caught and
     * nothing is posted, so no toast appears.
     */
    public void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity() is read when the thread runs, not when alipay() is called.
                    PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // 支付宝发起支付
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } catch (Exception ee) {
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 发起微信支付
     */
    public void payWX(Map<String, Object> retMap) {
        // Copies seven fields from the server's prepay map into a WeChat PayReq and sends it from
        // a new thread. The app is registered with the appid from this response, not with
        // Constants.WXPAY_APPID. This method shows no result and does not change vip_level.
        try {
            final Map<String, Object> wxMap = retMap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = DTH.getStr(wxMap.get("appid"));
                    String partnerId = DTH.getStr(wxMap.get("partnerid"));
                    String prepayId = DTH.getStr(wxMap.get("prepayid"));
                    String packageValue = DTH.getStr(wxMap.get("package"));
                    String nonceStr = DTH.getStr(wxMap.get("noncestr"));
                    String timeStamp = DTH.getStr(wxMap.get("timestamp"));
                    String sign = DTH.getStr(wxMap.get("sign"));

                    // The API is created with a null app ID and registered with the response's
                    // appid before sendReq, as the OpenSDK flow requires.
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
                    // Hands the signed request to the WeChat app. The boolean result of sendReq is
                    // not checked.
                    api.sendReq(req);
                }
            }).start();
        } catch (Exception e) {
            // The try block covers only creating and starting the thread. Exceptions thrown inside
            // run() are not caught here.
            MyLog.e("MyWalletRecharge", e.getMessage());
        }
    }


    /**
     * 重置四个会员卡片的背景
     */
    private void changeVIPOpenView() {
        // Every card gets the purple shadow background. Each card listener calls this first and
        // then applies the stroked background to the tapped card.
        firstCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_purple));
        secondCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_purple));
        thirdCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_purple));
        fourthCard.setBackground(context.getResources().getDrawable(R.drawable.shadow5_rightbottom_purple));
    }
}
