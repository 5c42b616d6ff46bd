/*
 * Push-side counterpart of the chat client, using one static BaseUdp on a random port that talks
 * to UserInfo.pushserver_ip and pushserver_port. The listener set by initUdpSocket decodes
 * datagrams with ReceiveBuild. Bodies containing "pushget" are acknowledgements: they mark their
 * command id with "1" in Constants.UdpMap, which releases sendDataPushReturn's wait. All other
 * bodies go to dataReceivedListener along with the item's command. Heartbeats resend the stored
 * heartJson, either directly or from the counting thread. initUdpSocket does not start that
 * thread; startHeartbeatTimer must be called separately.
 */
package com.raldelia.live.connect.udp;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.connect.ReceiveBuild;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.MyMsgShow;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

/*
消息推送类的具体实现
 */
public class PushServiceUDP {

	private static final String TAG = "Hello.PushServiceUDP";

	private static BaseUdp baseUdp = null;

	/**
	 * Must be true for startHeartbeatTimer to start its thread; initUdpSocket sets it when it
	 * creates the socket.
	 */
	public static boolean isRuning = false;

	private	static Timer timer; //计时器
	private static TimerTask timerTask;

	/**
	 * Counted in 100 ms ticks, so the default of 1000 is about 100 seconds.
	 */
	private static int heartbeatWaitCount = 1000;

	//计数器
	private static int timerCount1 = 0;


	/**
	 * Null until sendHeartbeatAndStartTimeoutListener stores it. Timer heartbeats resend whatever
	 * value it holds.
	 */
	private static String heartJson;
	private static DataReceivedListener dataReceivedListener;
	public interface  DataReceivedListener{
		public void onMsgReceived(String result,int cmd);
	}


	public static void setDataReceivedListener(DataReceivedListener listener){
		dataReceivedListener=listener;
	}

	/*
	消息连接
	 */
	public static void initUdpSocket() {

		if(baseUdp == null){
			baseUdp = new BaseUdp();
			//随机端口，防止冲突
			baseUdp.startConnect(0);

			isRuning = true;
		}

		//先启动UDP，再写接收函数
		baseUdp.setReceiveMsgListener(new BaseUdp.ReceiveMsgListener() {
			@Override
			public void onMsgReceived(byte[] b, InetAddress FromAddress, int FromPort) {
				try{
					ResultMessage objectmsg=ReceiveBuild.Resolve(FromAddress.getHostAddress()+":"+FromPort,b);
					if(objectmsg==null)
					{
						return;
					}
					if(objectmsg.success)
					{
						ReceiveBuild.Item item=(ReceiveBuild.Item)objectmsg.content;
						String con=item.body;
						timerCount1 = 0;
						MyLog.d(TAG,"第一层监听，收到数据:"+con);
						if(con!=null){
							// A plain substring test on the whole body.
							if(con.contains("pushget")){
								int CmdId= ByteUtil.byteArray2Int(ByteInfoUtil.getCmdIdBytes(b));
								//消息是否对等返回
								Constants.UdpMap.put(CmdId,"1");
							}
							else {
								// A null listener throws here; the catch below shows the
								// exception.
								dataReceivedListener.onMsgReceived(con, item.int_cmd);
							}


						}
					}
					else {
						// Codes 1 and 2 are dropped silently.
						if(objectmsg.code==1||objectmsg.code==2)
						{
							return;
						}
						MyMsgShow.showDebug("pushData,接收错误 " +objectmsg.msg);
					}
				}catch (Exception ex){
					MyMsgShow.showMsg(ex,"Hello.PushServiceUDPinitUdpSocket.onMsgReceived");
				}
			}
		});



	}

	/**
	 * 启动线程监听
	 */
	public static void startHeartbeatTimer() {
		if (!isRuning) { //如果不是正在运行
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					if (!isRuning) { //如果不是正在运行
						return;
					}
					// Same tick counting as the chat side: with a wait of N, a heartbeat goes out
					// after N+1 sleeps unless a send or a receive resets the count.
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
						sendHeartbeatPackage();
					}
				}

			}
		}).start();

	}

	public static void resetHeartbeatTimer(boolean isSetcon1) {
		if (isSetcon1) {
			// Integer division truncates the interval into whole ticks.
			heartbeatWaitCount = Constants.intervalTime1 / 100;
		} else {
			heartbeatWaitCount =  Constants.intervalTime2 / 100;
		}
	}

	/**
	 * 保存心跳内容并发送心跳包
	 */
	public static   void sendHeartbeatAndStartTimeoutListener(String heartbeatJsonMsg) {

		PushServiceUDP.heartJson=heartbeatJsonMsg;
        sendHeartbeatPackage();
	}

	private static void sendHeartbeatPackage() {
            try {
				// 如果没有登录，则不发送数据
				if (UserInfo.token == null || UserInfo.token.equals("")) {
					return;
				}
				// Framed with command id 0.
				byte[] info= ByteInfoUtil.generateRequest(heartJson,0);
                sendMsg(info, UserInfo.pushserver_ip,  UserInfo.pushserver_port);
                MyLog.d(TAG,"推送UDP心跳包");
            } catch (Exception ex) {
                MyMsgShow.showMsg(ex,"Hello.PushServiceUDPsendHeartbeatPackage");
            }
	}

    public static void sendMsg(final byte[] info, final String ip, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 如果没有登录，则不发送数据
				if (UserInfo.token == null || UserInfo.token.equals("")) {
					return;
				}
				BaseUdp udp = baseUdp;
				if (udp == null) {
					return;
				}
				udp.sendMsg(info,ip,port);

				timerCount1 = 0;
			}
		}).start();
	}


	/**
	 * 开启线程请求发送数据等待返回值校验后返回服务器校验结果
	 * @param info
	 * @return
	 */
	public static boolean sendDataPushReturn(byte[] info) {

		// Blocks for up to about 6 seconds and returns true only if a pushget acknowledgement for
		// this command id arrives.
		return baseUdp.startUdppushConnection(info,UserInfo.pushserver_ip,UserInfo.pushserver_port);
	}
	/**
	 * 关闭
	 */
	public static void closeUdpSocket() {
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

		isRuning = false;
	}

	/**
	 * Unlike the three-argument overload, this version sends without checking the login token.
	 */
	public static void sendMsg(final byte[] info ) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseUdp udp = baseUdp;
				if (udp == null) {
					return;
				}
				udp.sendMsg(info,UserInfo.pushserver_ip,UserInfo.pushserver_port);
				timerCount1 = 0;
			}
		}).start();
	}

	public static void sendMsg(final byte[] info, final InetAddress inetAddress, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseUdp udp = baseUdp;
				if (udp == null) {
					return;
				}
				udp.sendMsg(info,inetAddress,port);
				timerCount1 = 0;
			}
		}).start();
	}

}
