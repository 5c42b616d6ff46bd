/*
 * Shows the level-one VIP page and runs its purchase flow. initView binds the views and loads VIP
 * status, the WeChat app id and the agreement text through synchronous RequestConnectionUtil
 * calls, then installs the click handlers. Tapping the open-now label switches to the recharge
 * panel and calls dianshu, which fills the goods grid. The recharge button checks the goods,
 * payment method, agreement and optional gift recipient, then requests an order and hands it
 * either to Alipay on a worker thread, whose result comes back through mHandler, or to the WeChat
 * SDK. The fields goodsidint and paystyle carry the user's choices between these handlers.
 */
package com.raldelia.live.fragment;

import android.annotation.SuppressLint;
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

public class VipOneFragment extends BaseLazyFragment {
	private Context context;
	private SVGAImageView svgaLogo;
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
	 * VIP level this page sells. It is sent to vipGoods, compared with the user's current level to
	 * pick the renew label, and written into UserInfo.vip_level after a successful Alipay payment.
	 */
	private int vipL=1;

	private MyVIPRechargeAdapter myVIPRechargeAdapter;
	/**
	 * Goods id of the chosen package. dianshu resets it to the first item's goods_sid, and each
	 * grid tap overwrites it from the tapped cell.
	 */
	private int goodsidint=1;
	/**
	 * Stays -1 until a payment button is tapped, and recharge refuses to continue while it is -1.
	 */
	private int paystyle=-1; // 1是支付宝  2 是微信

	/**
	 * Keeps the caller's context. The no-arg constructor leaves it null, and initView then falls
	 * back to the host activity.
	 */
	public VipOneFragment(Context context) {
		super();
		this.context = context;
	}

	@SuppressLint("ValidFragment")
	public VipOneFragment() {
	}

	@Override
	View getMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_my_vipone, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void initView() {

		// This must run before any resource, dialog or SDK call below, since they all use context.
		if (context==null) context=getActivity();
		svgaLogo=view.findViewById(R.id.svga_vip1);
		ivLogoR=view.findViewById(R.id.iv_vip1_logor);
		ivVipName=view.findViewById(R.id.iv_vip1_vipname);
		layVip1=view.findViewById(R.id.layout_vip1);
		tvOpenNow=view.findViewById(R.id.tv_vip1_opennow);
		layRecharge=view.findViewById(R.id.layout_vip1_recharge);
		gridView=view.findViewById(R.id.gv_vip1);
		cbSendFriend=view.findViewById(R.id.cb_vip1_sendfriend);
		tvKeFu=view.findViewById(R.id.tv_vip1_customerservice);
		etToUid=view.findViewById(R.id.et_vip1_touid);
		tvWeChatPayment=view.findViewById(R.id.tv_vip1_wechat_payment);
		tvAlipayPayment=view.findViewById(R.id.tv_vip1_alipay_payment);
		tvRecharge=view.findViewById(R.id.tv_vip1_recharge);
		cbReadArgee=view.findViewById(R.id.cb_vip1_readargee);
		tvScrip=view.findViewById(R.id.tv_vip1_scrip);

		//设置VIP标识
		SVGAParser parser=new SVGAParser(context);
		// The asset is parsed asynchronously and the animation starts only on success; a parse
		// error leaves the view empty.
		parser.parse("vip1.svga", new SVGAParser.ParseCompletion() {
			@Override
			public void onComplete(SVGAVideoEntity svgaVideoEntity) {
				SVGADrawable drawable=new SVGADrawable(svgaVideoEntity);
				svgaLogo.setImageDrawable(drawable);
				svgaLogo.startAnimation();
			}

			@Override
			public void onError() {

			}
		});
		ivLogoR.setImageDrawable(context.getResources().getDrawable(R.drawable.viplevel_logo2));
		ivVipName.setImageDrawable(context.getResources().getDrawable(R.drawable.vip1_name));
		//设置是否需要立即开通
		ResultMsg resultmsg=RequestConnectionUtil.vipInfo(UserInfo.uid);
		// Code 1 or 2 shows the open label, and code 0 shows the renew label only when the user's
		// level already equals vipL. Any other case keeps the layout's text.
		if (resultmsg.success){
			final int code=resultmsg.getCode();
			if (code==1||code==2) tvOpenNow.setText("立即开通");
			if (code==0&&vipL==UserInfo.vip_level) tvOpenNow.setText("立即续费");
		}
		//获取微信支付信息
		ResultMsg msg2= RequestConnectionUtil.appUseSetting("24"); // 24-微信充值的appid
		if (msg2.success){
			Map msgMap= DTH.getMap(msg2.getContent());
			// Overwrites the shared app id only when the lookup succeeds; on failure the earlier
			// value stays.
			Constants.WXPAY_APPID=DTH.getStr(msgMap.get("24"));
		}

		// A disabled method's button is hidden, so paystyle cannot be set to that method.
		if (Constants.ALIPAY_ENABLE==0) tvAlipayPayment.setVisibility(View.GONE);
		if (Constants.WXPAY_ENABLE==0) tvWeChatPayment.setVisibility(View.GONE);

		//协议
		ResultMsg msg= RequestConnectionUtil.scripGet(UserInfo.token,21);
		// On failure the label keeps its layout text and gets no click listener, so the agreement
		// dialog cannot be opened from it.
		if (msg.success){
			final Map scrip21Map= DTH.getMap(msg.getContent());
			String stitle=DTH.getStr(scrip21Map.get("stitle"));
			tvScrip.setText("我已阅读并同意遵守《"+stitle+"》");
			tvScrip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Repeated taps are filtered by NoDoubleClickUtils under the id "dialog". The
					// dialog's agree or decline choice is copied into the agreement checkbox.
					if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")){
						OpenScripDialog openScripDialog=new OpenScripDialog(context,scrip21Map,1);
						openScripDialog.show();
						openScripDialog.setOnItemClickListener(new OpenScripDialog.OnItemClickListener() {
							@Override
							public void onItemClick(boolean isAgree) {
								cbReadArgee.setChecked(isAgree);
							}
						});
					}
				}
			});
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The goods id is read back from the tapped cell's tv_vip_recharge_goodsid text,
				// not from the adapter list, and parseInt throws if that text is not a number.
				TextView tvGoods_sid = view.findViewById(R.id.tv_vip_recharge_goodsid);
				myVIPRechargeAdapter.setSelectPosition(position);
				myVIPRechargeAdapter.notifyDataSetChanged();
				goodsidint = Integer.parseInt(tvGoods_sid.getText().toString());
			}
		});
		tvOpenNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the intro and shows the recharge panel, then loads the goods. The label
				// stays hidden afterwards, so this runs once per view.
				tvOpenNow.setVisibility(View.GONE);
				layVip1.setVisibility(View.GONE);
				layRecharge.setVisibility(View.VISIBLE);
				dianshu();
			}
		});
		cbSendFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The recipient field is shown only while gifting is checked. Its text is kept
				// when hidden, but recharge ignores it then.
				if (b){
					etToUid.setVisibility(View.VISIBLE);
				}else {
					etToUid.setVisibility(View.GONE);
				}
			}
		});
		tvKeFu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the customer-service WeChat id; confirming copies it to the clipboard and
				// closes the dialog.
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
				// changePaymentView first greys both buttons, and then only the chosen one is
				// highlighted.
				paystyle=2;
				changePaymentView();
				tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_green_stroke_05));
				tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorGreen_WeChat));
			}
		});
		tvAlipayPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paystyle=1;
				changePaymentView();
				tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_blue_stroke_05));
				tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorBlue_Alipay));
			}
		});

		tvRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order: goods, payment method, agreement. The first failure shows a
				// toast and stops the click.
				if (goodsidint==-1) {DialogUtil.showToastTop(context,"请选择充值金额");return;}
				if (paystyle==-1) {DialogUtil.showToastTop(context,"请选择充值方式");return;}
				if (!cbReadArgee.isChecked()) {DialogUtil.showToastTop(context,"请同意用户协议");return;}
				//是否赠送好友
				String touid=etToUid.getText().toString();
				boolean flag=cbSendFriend.isChecked();
				if (flag){
					// A gift needs a non-empty recipient id; without a gift, touid is sent as "0".
					if (touid==null||touid.equals("")) {DialogUtil.showToastTop(context,"请填写赠送的用户ID");return;}
				}else
					touid="0";

				// Either method asks the server for an order using goodsidint and touid, and on
				// failure shows the server's message.
				if (paystyle==1){
					//支付宝支付
					ResultMsg msg= RequestConnectionUtil.alipayBuyVip(goodsidint,touid);
					if (msg.success){
						String order_info= DTH.getStr(msg.getContent());
						alipay(order_info);
					}else{
						DialogUtil.showToastTop(context,msg.msg);
					}
				}
				if (paystyle==2){
					//微信支付
					ResultMsg msg = RequestConnectionUtil.wxpayBuyVip(goodsidint,touid);
					if (msg.success){
						final Map wxPayInfo= DTH.getMap(msg.getContent());
						payWX(wxPayInfo);
					}else {
						DialogUtil.showToastTop(context,msg.msg);
					}

				}
			}
		});


	}

	/**
	 * Loads this level's packages. The list must hold exactly four entries, or a toast reports bad
	 * data and the grid gets no adapter. On success goodsidint is preset to the first package's
	 * goods_sid.
	 */
	private void dianshu() {

		ResultMsg msgres=RequestConnectionUtil.vipGoods( vipL);
		if (!msgres.success) {
			DialogUtil.showToastTop(context, "获取VIP充值数据失败，请重试");
			return;
		}
		if (msgres.success){
			List vipGoodList= DTH.getList(msgres.getContent());
			if (vipGoodList==null||vipGoodList.size()!=4) {
				DialogUtil.showToastTop(context, "获取VIP充值数据不正确，请重试");
			}else{
				myVIPRechargeAdapter=new MyVIPRechargeAdapter(context,vipGoodList);
				gridView.setAdapter(myVIPRechargeAdapter);
				// The transparent selector leaves only the adapter's own styling to mark the
				// selection.
				gridView.setSelector(new ColorDrawable(0x00000000));
				Map goodMap=DTH.getMap(vipGoodList.get(0));
				goodsidint=Integer.parseInt(DTH.getStr(goodMap.get("goods_sid")));
			}
		}

	}

	@Override
	void loadData() {

	}

	/**
	 * Message.what used for Alipay results posted from the payment thread.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					payResult.getMemo();
					if (TextUtils.equals(resultStatus, "9000")) {
						DialogUtil.showToastTop(context,"支付成功,VIP已开通");
						UserInfo.vip_level=vipL;
					} else {
						DialogUtil.showToastTop(context,"支付失败");
					}

					break;
				}

				default:
					break;
			}
		};
	};

	//支付宝支付
	public void alipay(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				try{
					// payV2 blocks until the Alipay flow ends, which is why it runs on its own
					// thread. Passing true asks the SDK to show its loading indicator.
					PayTask alipay = new PayTask(getActivity());

					Map<String, String> result = alipay.payV2(orderInfo,true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}catch (Exception e){
				}

			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	//微信支付
	public void payWX(final Map wxPayInfo){
		try {
			// The request fields are copied from the server's map by key, and the SDK call runs on
			// a new thread; this method returns nothing about the payment outcome.
			new Thread(new Runnable() {

				public void run() {

					/**
					 * 获取订单相关参数
					 */
					final String appid= DTH.getStr(wxPayInfo.get("appid"));
					final String partnerid=DTH.getStr( wxPayInfo.get("partnerid"));//微信支付商户号
					final String prepayid= DTH.getStr(wxPayInfo.get("prepayid"));//预支付交易会话ID
					final String packageValue= DTH.getStr(wxPayInfo.get("package"));//扩展字段
					final String noncestr= DTH.getStr(wxPayInfo.get("noncestr"));//随机字符串
					final String timestamp=DTH.getStr( wxPayInfo.get("timestamp"));//时间戳
					final String sign= DTH.getStr(wxPayInfo.get("sign"));//签名

					// A new API instance is registered with the appid from the order map, not with
					// Constants.WXPAY_APPID.
					IWXAPI wxapi = WXAPIFactory.createWXAPI(context,null); //初始化微信api
					wxapi.registerApp(appid); //注册appid

					//调起微信APP的支付方法
					PayReq request = new PayReq();
					request.appId = appid;
					request.partnerId = partnerid;
					request.prepayId = prepayid;
					request.packageValue = packageValue;
					request.nonceStr = noncestr;
					request.timeStamp = timestamp;
					request.sign = sign;
					wxapi.sendReq(request);
				}
			}).start();
		}catch (Exception e){
			// This catch only covers creating and starting the thread; exceptions thrown inside
			// run are not caught here.
			MyLog.e("MyWalletRecharge",e.getMessage());
		}
	}

	/**
	 * Resets both payment buttons to the grey unselected look, and the callers then restyle the
	 * chosen one.
	 */
	private void changePaymentView(){
		tvAlipayPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
		tvAlipayPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
		tvWeChatPayment.setBackground(context.getResources().getDrawable(R.drawable.layout_circlecorner_6_bg_qianjingray10_nostroke));
		tvWeChatPayment.setTextColor(context.getResources().getColor(R.color.colorQianjinGray));
	}
}
