/*
 * Wraps one TCP connection to the server set in Constants. startConnect opens it with a 5-second
 * connect timeout, and sendMsg writes raw bytes. receiveMsg starts a reader thread that gathers
 * bytes until the stream goes quiet, then hands each batch, tagged with the server's host:port, to
 * the listener on one shared delivery thread. The isConnect flag is shared with the reader loop;
 * closeConnnect clears it before closing the streams and socket, so the loop ends without
 * reporting an error. A listener must be set before receiveMsg.
 */
package com.raldelia.live.connect.tcp;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.MyMsgShow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseSocket {


    private Socket socket = null;

    private DataInputStream inputStream = null;

    private DataOutputStream outputStream = null;

    private static final String TAG = "BaseSocket";



    private ReceiveMsgListener receiveMsgListener;

    /**
     * Starts true, so the first startConnect runs closeConnnect on fields that are still null
     * before connecting.
     */
    private boolean isConnect=true;

    public void setReceiveMsgListener(ReceiveMsgListener receiveMsgListener) {
        this.receiveMsgListener = receiveMsgListener;
    }

    public interface ReceiveMsgListener {

        void onMsgReceived(String dotype, byte[] rec_data);

        void onError(String mg);

        void onOvertime();

    }


    /**
     * 开始连接
     *
     */
    public boolean startConnect() {

        try {
            if (isConnect) {
                closeConnnect();
            }
            if (socket == null) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(Constants.SERVER_PATH, Constants.SERVER_CONNECT_PORT), 5000); //5秒超时
            }

            if (outputStream == null) {
                outputStream = new DataOutputStream(socket.getOutputStream());
            }

            if (inputStream == null) {
                inputStream = new DataInputStream(socket.getInputStream());
            }

            isConnect=true;

            return true;
        } catch (IOException e) {
            closeConnnect();
            isConnect=false;
            MyMsgShow.showMsg(e, TAG+"--socketInit，初始化失败--");
            MyLog.e(TAG, "--socketInit，初始化失败--"+e.getMessage());
           return false;
        }
    }

    /**
     * 发送数据
     *
     * @param dataMsg
     */
    public void sendMsg(byte[] dataMsg) {
        if (dataMsg != null) {
            try {
                // Without an open stream the bytes are dropped and nothing is reported; write
                // errors are only logged.
                if (outputStream != null) {
                    outputStream.write(dataMsg);
                }
                MyLog.d(TAG, "发送数据");
            } catch (IOException e) {
                MyLog.e(TAG, "发送数据失败，" + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    public void receiveMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] rec_data=new byte[0];
                    // The server ends the stream after its reply, so the end is an error only
                    // when nothing was handed on before it.
                    boolean delivered = false;

                    while (isConnect) {

                        if (!isConnect || inputStream == null || socket == null || !socket.isConnected() || socket.isClosed()) {
                            receiveMsgListener.onError("500");
                            return;
                        }
                        // At least one byte is requested, so with nothing buffered the read blocks
                        // until data or end of stream arrives.
                        int curLen = Math.max(inputStream.available(), 1);
                        if(curLen>0)
                        {
                            byte[] rec_curr = new byte[curLen];
                            if (inputStream.read(rec_curr) < 0) {
                                if (!delivered) {
                                    receiveMsgListener.onError("500");
                                }
                                return;
                            }
                            MyLog.d(TAG,"--socket--收到数据，大小:"+curLen);
                            rec_data = com.raldelia.live.util.ByteUtil.concat(rec_data,rec_curr);
                            // The 10 ms pause lets the rest of a burst arrive; a batch ends when
                            // nothing is buffered afterwards, so one packet can still span
                            // batches, which byteFullCheckHelper rejoins per sid.
                            Thread.sleep(10);
                            if (inputStream.available() == 0) {
                                //暂无后续数据，交给上层处理
                                String senderInfo = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();

                                // The sid passed on is the server's host:port, so every batch from
                                // the same server shares one pending entry.
                                toMsgReceived(senderInfo, rec_data);
                                delivered = true;
                                rec_data=new byte[0];
                            }
                        }
                        if (inputStream.available() == 0) {
                            Thread.sleep(10);
                    }
                }} catch (IOException e) {
                    // A flag already cleared means closeConnnect caused the failure, so no error
                    // reaches the listener.
                    if (isConnect) {
                        receiveMsgListener.onError(e.getMessage());
                    }
                    MyLog.e(TAG, "接收数据错误:IOException-" + e.getMessage());
                } catch (InterruptedException e) {
                    receiveMsgListener.onError("接收数据错误:InterruptedException-" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Static, so batches from every BaseSocket instance share this one thread and are handled one
     * after another.
     */
    private static final ExecutorService deliveryExecutor = Executors.newSingleThreadExecutor();

    /**
     * Batches are delivered one at a time, in arrival order, on a single background thread.
     */
    public void toMsgReceived(String sid, byte[] recData) {
        deliveryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                receiveMsgListener.onMsgReceived(sid,recData);
            }
        });
    }

    /**
     * 关闭连接
     */
    public void closeConnnect() {
        try {
            // Cleared first so the reader, whose blocked read fails when the stream closes, treats
            // the exception as shutdown.
            isConnect=false;

            if (inputStream!= null) {
                inputStream.close();
                inputStream=null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream=null;
            }

            if (socket!= null) {
                socket.close();
                socket=null;
            }
            MyLog.d(TAG, "关闭连接");

        } catch (IOException e) {
            MyLog.d(TAG, "连接关闭失败" + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Only changes the flag; false makes the reader loop stop at its next check without closing
     * anything.
     */
    public void setConnect(boolean connect) {
        isConnect = connect;
    }



}
