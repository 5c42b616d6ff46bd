/*
 * Performs one request and waits for one reply over a fresh BaseSocket. A background thread
 * connects, sends and starts the reader, while the calling thread polls ReturnMsg every 100 ms.
 * The listener callbacks or a failed connect set it, and the socket is closed in finally whatever
 * the outcome.
 */
package com.raldelia.live.connect.tcp;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.connect.ReceiveBuild;
import com.raldelia.live.util.MyMsgShow;

/**
 * 单针异步连接，用于获取请求数据
 */
public class ConnectSocketAsyn {
    BaseSocket  baseSocket;
    private final String TAG= "ConnectSocketAsyn";


    public ConnectSocketAsyn() {
    }

    private volatile boolean isReceived=false;
    /**
     * Written by the connect thread and the delivery thread and read by the polling loop, hence
     * volatile; null means no outcome yet.
     */
    private volatile ResultMessage<String> ReturnMsg;
    public ResultMessage<String>  startNonPersistentConnection(byte[] data_input) {
        // Cleared so a result from an earlier call on this object is not returned.
        ReturnMsg=null;
        try {
           startConnection(data_input);
            int i=0;
            try {
                while (ReturnMsg == null) {
                    i++;
                    // 300 polls of 100 ms give about 30 seconds before timing out.
                    if (i > 300) {
                        ReturnMsg =  new ResultMessage<String>(false,"接收超时，请重新登陆后再试。");
                        break;
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                ReturnMsg =  new ResultMessage<String>(false,"错误，"+e.getMessage());
            }

        } catch (Exception e) {
            MyLog.e(TAG,"startNonPersistentConnection: "+ e.getMessage());
            return  new ResultMessage<String>(false,"startNonPersistentConnection: "+ e.getMessage());
        }finally {
            closeSocket();
        }
        return  ReturnMsg;
    }

    private void startConnection(final byte[] info) {
        isReceived=false;
       new Thread(new Runnable() {
            @Override
            public void run() {
                initSocket();//初始化tcp
                // If the connect failed, initSocket already set a failure and nothing is sent.
                if (baseSocket != null && baseSocket.isConnect()) {
                    sendMsg(info);
                    baseSocket.receiveMsg();
                }
            }
        }).start();
    }
    /**
     * 连接tcp
     */
    private void initSocket() {
        baseSocket=new BaseSocket();
        boolean rst= baseSocket.startConnect();

        if(!rst)
        {
            // Setting the failure here ends the caller's poll within 100 ms.
            ReturnMsg = new ResultMessage<String>(false, "启动连接失败");
            return;
        }

        baseSocket.setReceiveMsgListener(new BaseSocket.ReceiveMsgListener() {
            @Override
            public void onMsgReceived(String sid, byte[] rec_data) {
                try {
                    ResultMessage<ReceiveBuild.Item> rm = ReceiveBuild.Resolve(sid, rec_data);
                    if(rm==null) return;
                    if (!rm.success) {
                        //可能接收到消息不完整，本实体不做处理
                        if (rm.code == 1 || rm.code == 2) {
                            return;
                        }
                        ReturnMsg =  new ResultMessage<String>(false, "解析失败："+rm.msg);
                        MyMsgShow.showDebug("Tcp接收错误："+rm.msg);
                    }
                    if(rm.success){
                    MyLog.d(TAG,"收到数据"+rm.content.body);
                        // The decoded body becomes the content returned to the caller.
                        ReturnMsg =  new ResultMessage<String>(true, "", rm.content.body);
                    }
                } catch (Exception ex) {
                    ReturnMsg =  new ResultMessage<String>(false, "解析失败："+ ex.getMessage());
                }
            }
            @Override
            public void onError(String mg) {
                // Reader errors, including "500" for a lost stream or one ended before any
                // delivery, finish the wait as failures.
                ReturnMsg = new ResultMessage<String>(false, "接收失败："+ mg);
            }

            @Override
            public void onOvertime() {
                ReturnMsg = new ResultMessage<String>(false, "连接超时："  );
            }
        });
    }
    /**
     * 发送数据
     * @param msg
     */
    private void sendMsg(byte[] msg) {
        baseSocket.sendMsg(msg);
    }


    private void closeSocket() {
        if (baseSocket != null) {
            if(baseSocket.isConnect())
                baseSocket.closeConnnect();
            baseSocket = null;
        }
    }
}
