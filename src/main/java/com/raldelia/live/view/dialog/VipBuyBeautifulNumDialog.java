/*
 * Sells the number in the item map through the Alipay or WeChat Pay SDK, either for the user or as
 * a gift to another user ID. The constructor takes the item map and the Activity that PayTask
 * needs. onCreate fills in the views, loads app setting "24" into Constants.WXPAY_APPID and wires
 * up the clicks. paystyle records the chosen method, and the confirm button refuses to continue
 * without one. The order request to the server runs on the click thread, and the SDK call then
 * runs on a new thread. Alipay results come back through mHandler, while the WeChat path only
 * sends the request.
 */
package com.raldelia.live.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.raldelia.live.R;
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

import java.util.Map;

public class VipBuyBeautifulNumDialog extends Dialog {
	private Context context;
	private Activity activity;
	private TextView tvPrice;
	private TextView tvNum;
	private TextView tvRebate;
	private TextView tvCustomerService;
	private ImageView tvClose;
	private TextView tvWeChatPayment;
	private TextView tvAlipayPayment;
	private TextView tvPaySure;
	private CheckBox cbSendFriend;
	private EditText etFriendId;
	/**
	 * Item data read by the keys gnumber, price and points.
	 */
	private Map numMap;
	private LinearLayout layFriendId;

	/**
	 * Stays -1 until a payment option is tapped. It becomes 1 for Alipay and 2 for WeChat.
	 */
	private int paystyle = -1;
	
	public VipBuyBeautifulNumDialog(Context context, Activity activity, Map map,  int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.activity = activity;
		this.numMap = map;
	}
	
	@SuppressLint("SetTextI18n")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_buy_beautifulnum);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//设置窗口宽度为充满全屏
		getWindow().setDimAmount(0.2f);
	    setCanceledOnTouchOutside(true);
	    getWindow().getDecorView().setPadding(0,0,0,0);

		tvPrice = (TextView) findViewById(R.id.tv_buynum_price);
		tvNum = (TextView) findViewById(R.id.tv_buynum_num);
		tvRebate = (TextView) findViewById(R.id.tv_buynum_rebate);
		tvCustomerService = (TextView) findViewById(R.id.tv_buynum_customerservice);
		tvClose = (ImageView) findViewById(R.id.tv_buynum_close);
		tvWeChatPayment = (TextView) findViewById(R.id.tv_wechat_payment);
		tvAlipayPayment = (TextView) findViewById(R.id.tv_alipay_payment);
		tvPaySure = (TextView) findViewById(R.id.tv_payment_sure);
		cbSendFriend = (CheckBox) findViewById(R.id.cb_buynum_sendfriend);
		etFriendId = (EditText) findViewById(R.id.et_buynum_friendid);
		layFriendId = (LinearLayout) findViewById(R.id.layout_buynum_friendid);

		// An option is hidden when its Constants flag is 0. A hidden option cannot be tapped, so
		// paystyle can never take its value.
		if(Constants.ALIPAY_ENABLE == 0){
			tvAlipayPayment.setVisibility(View.GONE);
		}
		if(Constants.WXPAY_ENABLE == 0){
			tvWeChatPayment.setVisibility(View.GONE);
		}

		String gnumber = DTH.getStr(numMap.get("gnumber"));
		final String price = DTH.getStr(numMap.get("price"));
		String points = DTH.getStr(numMap.get("points"));
		tvNum.setText(gnumber);
		// The displayed price is the price with trailing zeros removed by delZeroEnd, wrapped in
		// fixed prefix and suffix characters.
		tvPrice.setText("\u00a5"+StringUtil.delZeroEnd(price)+"\u5143");
		tvRebate.setText(points);

		// This synchronous request runs during onCreate. If it fails, WXPAY_APPID keeps whatever
		// value it already had.
		ResultMsg appsetres = RequestConnectionUtil.appUseSetting("24");
		if (appsetres.success){
			Map maps = DTH.getMap(appsetres.getContent());
			Constants.WXPAY_APPID = DTH.getStr(maps.get("24"));
		}

		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VipBuyBeautifulNumDialog.this.dismiss();
			}
		});
		// INVISIBLE rather than GONE keeps the row's space, so the dialog height does not change
		// when the box is toggled.
		cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layFriendId.setVisibility(View.VISIBLE);
				}else {
					layFriendId.setVisibility(View.INVISIBLE);
				}
			}
		});
		tvCustomerService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showMsgOkDialog(context, "温馨提示", "请添加客服微信："+Constants.WEIXIN_KF, "一键复制");
				// The listener is registered right after the message dialog is shown. Its OK
				// button copies the service contact to the clipboard and closes that dialog.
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
			@SuppressLint("UseCompatLoadingForDrawables")
			@Override
			public void onClick(View view) {
				// changePaymentView greys out both options, and then only this one is highlighted.
				paystyle = 2;
				changePaymentView();
				tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));
				tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
			}
		});
		tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("UseCompatLoadingForDrawables")
			@Override
			public void onClick(View view) {
				paystyle = 1;
				changePaymentView();
				tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
				tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));
			}
		});
		tvPaySure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paystyle == -1){
					DialogUtil.showToastTop(context, "请选择充值方式");
					return;
				}
				// A friend ID is required only when the gift box is checked. Otherwise "0" is
				// sent, so typing "123" with the box unchecked still sends "0".
				String userId = etFriendId.getText().toString();
				if (cbSendFriend.isChecked()){
					if (userId == null || userId.equals("")) {
						DialogUtil.showToastTop(context, "请填写赠送的用户ID");
						return;
					}
				}
				else{
					userId = "0";
				}

				//支付宝支付
				if (paystyle == 1){
					// The server returns an order string that goes straight to alipay. On failure,
					// the server's msg is shown instead.
					ResultMsg res = RequestConnectionUtil.alipayBuyGnumber(gnumber, userId);
					if (res.success){
						String orderStr = DTH.getStr(res.getContent());
						alipay(orderStr);
					}else{
						DialogUtil.showToastTop(context, res.msg);
					}
				}
				//微信支付
				if (paystyle == 2){
					ResultMsg res = RequestConnectionUtil.wxpayBuyGnumber(gnumber, userId);
					if (res.success){
						// The response content becomes the map of signed request fields that payWX
						// reads.
						Map map = DTH.getMap(res.getContent());
						payWX(map);
					}else {
						DialogUtil.showToastTop(context,  res.msg);
					}
				}
			}
		});
    }

	/**
	 * Sets both options to the grey unselected look before one is highlighted again.
	 */
	private void changePaymentView() {
		tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
		tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));

		tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
		tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
	}

	/**
	 * payV2 blocks, so it runs on a new thread, and its result map is posted to mHandler as what
	 * 1. If it throws, the exception is caught and nothing is posted, so no toast appears.
	 */
	public void alipay(String orderInfo){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try{
					PayTask alipay = new PayTask(activity);
					Map<String, String> result = alipay.payV2(orderInfo,true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}catch (Exception e){

				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Copies seven fields from the map into a PayReq, registers its appid and sends the request.
	 * The try only covers creating and starting the thread, not errors raised inside run.
	 */
	public void payWX(final Map wxPayInfo) {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String appId = DTH.getStr(wxPayInfo.get("appid"));    //应用ID
					String partnerId = DTH.getStr(wxPayInfo.get("partnerid"));// 商户号
					String prepayId = DTH.getStr(wxPayInfo.get("prepayid"));  // 预支付交易会话ID
					String packageValue = DTH.getStr(wxPayInfo.get("package"));
					String nonceStr = DTH.getStr(wxPayInfo.get("noncestr"));// 随机字符串
					String timeStamp = DTH.getStr(wxPayInfo.get("timestamp"));// 时间戳
					String sign = DTH.getStr(wxPayInfo.get("sign")); // 签名

					/** 微信支付 **/
					IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null); // 初始化微信api
					iwxapi.registerApp(appId); // 注册appid
					PayReq request = new PayReq();
					request.appId = appId;
					request.partnerId = partnerId;
					request.prepayId= prepayId;
					request.packageValue = packageValue;
					request.nonceStr= nonceStr;
					request.timeStamp= timeStamp;
					request.sign= sign;
					iwxapi.sendReq(request);//发送调起微信的请求
				}
			});
			thread.start();
		} catch (Exception e) {
			MyLog.e("GiftFirstChargeDialog", e.getMessage());
		}
	}

	/**
	 * The handler is created on the thread that builds the dialog, so handleMessage runs there.
	 * Only what 1 is handled. Status "9000" shows success and closes the dialog, and any other
	 * status leaves it open for another attempt.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String,String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				payResult.getMemo();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					DialogUtil.showToastTop(context, "支付成功");
					VipBuyBeautifulNumDialog.this.dismiss();
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					DialogUtil.showToastTop(context, "支付失败");
				}
			}
		}
	};

    /**
     * Clears the "dialog" id in NoDoubleClickUtils on every close, including a close after a
     * successful payment.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
