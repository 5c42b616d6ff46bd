/*
 * Runs the chat-side UDP client as static state. initMessageUdp creates a shared BaseUdp on a
 * random port if none exists, targets UserInfo.server_chat_ip and server_chat_port, and installs a
 * receive listener. For each datagram the listener decodes it with ReceiveBuild, stores the raw
 * bytes in Constants.UdpMap under their command id for startUdpConnection waiters, acknowledges
 * and handles the push, then calls two optional listeners. A heartbeat thread counts 100 ms ticks
 * in timerCount1 and sends c_heartbeat once the count passes heartbeatWaitCount. Every send and
 * every successful receive resets the count. closeUdpSocket releases the socket and ends the
 * heartbeat thread through isRunning.
 */
package com.raldelia.live.connect.udp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.activity.MainActivity;
import com.raldelia.live.bean.RequestMsg;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.ReceiveBuild;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.SqliteUtil;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

/*
消息推送类的具体实现
 */
public class ChatServiceUDP {

	private static final String TAG = "Hello.ChatServiceUDP";
	private static String ServerIp = "";
	private static int ServerPort = 0;

	/**
	 * Volatile because the heartbeat thread polls it to decide when to stop.
	 */
	public static volatile boolean isRunning = false;

	private	static Timer timer; //计时器

	private static TimerTask timerTask;

	private static BaseUdp baseUdp = null;

	//计数器
	private static volatile int timerCount1 = 0;

	/**
	 * Measured in 100 ms ticks, so the default of 1000 is about 100 seconds until
	 * resetHeartbeatTimer replaces it.
	 */
	private static int heartbeatWaitCount = 1000;

	/*
		定义自身接口
	 */
	static ReceiveMsgListener receiveMsgListener ;

	public static void setReceiveMsgListener(ReceiveMsgListener receiveMsgListener) {
		ChatServiceUDP.receiveMsgListener = receiveMsgListener;
	}

	public interface ReceiveMsgListener{
		public void onMsgReceived(ResponseMsg rMsg, int cmdId);
	}

	static PrivateMsgListener privateMsgListener;

	public static void setPrivateMsgListener(PrivateMsgListener privatemsgListener) {
		ChatServiceUDP.privateMsgListener = privatemsgListener;
	}

	public static void setListenerNull() {
		privateMsgListener = null;
	}

	public interface PrivateMsgListener{
		public void onMsgPrivate(ResponseMsg rMsg, int cmdId);
	}
	/**
	 * Set true on every datagram and set false when a push carries empty data.
	 */
	public static boolean isReceived = false;

	/*
	消息连接并长连接控制
	 */
	public static ResultMsg initMessageUdp(final Context context, final Activity activity) {

		// Only a new socket starts a heartbeat thread. Repeated calls reuse the socket but replace
		// the listener and send another heartbeat.
		boolean isNewSocket = false;
		if(baseUdp == null){
			isNewSocket = true;
			baseUdp = new BaseUdp();
			//随机端口，防止冲突
			baseUdp.startConnect(0);

			isRunning = true;
		}

		// Read on every call, so reinitialising picks up a changed server address.
		ServerIp = UserInfo.server_chat_ip;
		ServerPort = UserInfo.server_chat_port;

		//先启动UDP，再写接收函数
		baseUdp.setReceiveMsgListener(new BaseUdp.ReceiveMsgListener() {
			@Override
			public void onMsgReceived(byte[] b, InetAddress FromAddress, int FromPort) {
				// Runs on BaseUdp's receive thread.
				isReceived = true;
				ResultMessage objectmsg=ReceiveBuild.Resolve(FromAddress.getHostAddress()+":"+FromPort,b);
				if(objectmsg==null)
				{
					return;
				}
				if(!objectmsg.success) {
					// Codes 1 and 2 are dropped silently; any other failure is shown as a debug
					// message.
					if(objectmsg.code==1||objectmsg.code==2)
					{
						return;
					}
					MyMsgShow.showDebug("pushData,接收错误 " +objectmsg.msg);
				}
				if(objectmsg.success)
				{

					ReceiveBuild.Item item=(ReceiveBuild.Item)objectmsg.content;
					String con=item.body;
					// Incoming data postpones the next heartbeat.
					timerCount1 = 0;
					MyLog.d(TAG,"第一层监听，收到数据："+con);
					if(con!=null){
						// Read from the raw datagram, the same way startUdpConnection reads it
						// from its request.
						int CmdId= ByteUtil.byteArray2Int(ByteInfoUtil.getCmdIdBytes(b));
						//filter响应对象
						ResponseMsg response = JSON.parseObject(con, ResponseMsg.class);
						//消息是否对等返回
						Constants.UdpMap.put(CmdId,b);

						// Acknowledges and stores the message before either listener runs.
						processReceivedRessageMsg(context,activity,response,CmdId);
						// Each listener call has its own catch, so a null or failing listener does
						// not block the other.
						try{
							receiveMsgListener.onMsgReceived(response,CmdId);
						}catch (Exception ex){

						}

						try{
							privateMsgListener.onMsgPrivate(response,CmdId);
						}catch (Exception ex){
						}

					}
				}

			}
		});
		// One heartbeat is sent at once and the wait is set from interval1. For example, an
		// interval of 30000 gives 300 ticks.
		sendHeart();
		resetHeartbeatTimer(true);
		if (isNewSocket) {
			startHeartbeatTimer();
		}


		return  new ResultMsg(true,0,"","");

	}

	/**
	 * 自旋检测
	 */
	public static void startHeartbeatTimer() {
		// The thread ends on its first check after isRunning becomes false.
		if (!isRunning) { //如果不是正在运行
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true) {
					if (!isRunning) { //如果不是正在运行
						return;
					}

					// With a wait of 300, the count climbs from 0 to 301 over 301 sleeps (about
					// 30.1 seconds), then resets and sends. sendData also zeroes the count from
					// its own thread.
					if (timerCount1 <= heartbeatWaitCount) {
						timerCount1 += 1;
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}

					if (timerCount1 > heartbeatWaitCount) {
						//心跳时间设置够时间后，重置并执行
						timerCount1 = 0;
						sendHeart();
					}
				}
			}
		}).start();



	}

	/**
	 * 设置等待客户端上传的等待时间
	 * @param isSetcon1
	 */
	public static void resetHeartbeatTimer(boolean isSetcon1) {
		// Integer division truncates, so an interval of 150 gives 1 tick.
		if (isSetcon1) {
			heartbeatWaitCount = Constants.server_chat_interval1 / 100;
		} else {
			heartbeatWaitCount = Constants.server_chat_interval2 / 100;
		}
	}

	/**
	 * The token is wrapped as a c_heartbeat RequestMsg and framed with no command id. sendData
	 * drops it when there is no login or no socket.
	 */
	public static void sendHeart() {
		JSONObject _content = new JSONObject();
		_content.put("token", UserInfo.token);
		String content = _content.toString();
		sendData(ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg("c_heartbeat", content), true)),ServerIp,ServerPort);
		MyLog.d(TAG,"消息UDP心跳包");
	}

	/**
	 * 关闭消息相关连接
	 */
	public static void closeUdpSocket() {
		// Closing the socket ends the receive loop, and clearing isRunning ends the heartbeat
		// thread at its next check.
		if (baseUdp != null) {
			baseUdp.closeConnect();
			baseUdp = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timerTask=null;
			timer = null;
		}

		isRunning = false;
	}


	/**
	 * 处理收到的推送消息并向服务器回执
	 *
	 * @param rMsg
	 * @param cmdId
	 */
	public static void processReceivedRessageMsg(Context context,Activity activity,ResponseMsg rMsg, int cmdId) {
		// Every push is answered with a success receipt carrying its cmdId and dotype, whatever
		// the type. Only c_p_c2c_msg is handled further: it is saved through
		// SqliteUtil.putChatIndex and MainActivity is alerted. A missing uid or usex throws on
		// unboxing and is shown by the catch.
		try {
			String data = rMsg.getData();
			JSONObject content = JSON.parseObject(data);
			if (TextUtils.isEmpty(data)) {
				isReceived = false;
			}

			MyLog.d(TAG,"消息推送收到信息："+data);

			ResultMsg result=new ResultMsg(true,0,"","") ;

			SendToServer(cmdId,rMsg.getDotype(),result,UserInfo.token);
			switch (rMsg.getDotype()) {
				case "c_p_c2c_msg":
					int uid = content.getInteger("uid");
					String nickname = content.getString("nickname");
					String uface = content.getString("uface");
					Boolean usex = content.getBoolean("usex");
					int vip_level = content.getIntValue("vip_level");
					int msgtype = content.getIntValue("msgtype");
					String body = content.getString("body");
					// 处理聊天记录
					SqliteUtil.putChatIndex(context,uid,uface,nickname,usex?1:0,body,1,vip_level,msgtype);
					// 消息提醒
					if (activity instanceof MainActivity) {
						((MainActivity) activity).MsgRemind();
					}
					break;
			}
		} catch (Exception e) {
			MyMsgShow.showMsg(e.getMessage());
		}
	}

	/**
	 * The reply reuses connectID as its command id, so the server can match it to the push being
	 * answered.
	 */
	public static void SendToServer(int connectID,String dotype, ResultMsg result,String token) {
		try {
			JSONObject _content = new JSONObject();
			_content.put("token", token);
			_content.put("success", result.success);
			_content.put("code", result.code);
			_content.put("msg", result.msg);
			_content.put("content", result.content);
			String content = _content.toString();

			sendData(ByteInfoUtil.generateRequest(JSONObject.toJSONString(new RequestMsg(dotype,content),true),connectID),ServerIp,ServerPort);
		}catch (Exception e){
			MyMsgShow.showMsg(e,"ChatServiceUDP.SendToServer");
		}
	}


	 /**
	  * Each call starts its own thread and returns at once. The data is dropped silently when
	  * there is no token or no socket.
	  */
	 public static void sendData(final byte[] info, final String ip, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 如果没有登录，则不发送数据
				if (UserInfo.token == null || UserInfo.token.equals("")) {
					return;
				}
				// A local copy, so a concurrent closeUdpSocket cannot null the reference between
				// the check and the send.
				BaseUdp udp = baseUdp;
				if (udp == null) {
					return;
				}
				udp.sendMsg(info, ip,  port);
				timerCount1 = 0;

			}
		}).start();


	}



	/**
	 * 开启线程请求发送数据等待返回值校验后返回服务器校验结果
	 * @param info
	 * @return
	 */
	public static ResultMsg sendDataBringReturn(byte[] info, String ip, int port) {

		// Blocks the caller for up to about 6 seconds; baseUdp must already exist.
		return baseUdp.startUdpConnection(info,ip,port);
	}

	/**
	 * 停止Timer
	 */
	public static void stopUdpTimer() {
		// Touches only the Timer fields; the heartbeat thread keeps running.
		if (timer!=null){
			timer.cancel();
			timer=null;
			timerTask=null;
		}
	}
}
