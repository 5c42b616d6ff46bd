/*
 * Wraps one DatagramSocket. startConnect binds it and starts a background receive loop that passes
 * each datagram's bytes, sender address and port to a single ReceiveMsgListener. The sendMsg
 * overloads send raw packets. startUdpConnection and startUdppushConnection add a request/response
 * wait on top of sending. They key the shared Constants.UdpMap by the command id read from the
 * outgoing bytes, then poll it every 100 ms, for at most 60 waits, until a receiving listener
 * stores a reply under that id. The isClosed flag is shared between closeConnect and the receive
 * thread, and it is what ends the loop.
 */
package com.raldelia.live.connect.udp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.ResponseMsg;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.MyMsgShow;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class BaseUdp {

    private static final String  TAG="Hello.BaseUdp";

    /**
     * Null until startConnect binds it and again after closeConnect. A send attempted while it is
     * null throws inside sendMsg, and that exception is only logged.
     */
    private DatagramSocket datagramSocket=null;
    /**
     * Replaced by every sendMsg call and shared by all sending threads.
     */
    private DatagramPacket datagramPacket=null;
    private ReceiveMsgListener receiveMsgListener;

    /**
     * Starts true, so a receive loop started before startConnect would exit at its first check.
     */
    private boolean isClosed=true;

    public void setReceiveMsgListener(ReceiveMsgListener receiveMsgListener) {
        this.receiveMsgListener = receiveMsgListener;
    }


    /**
     * Called on the receive thread, once per datagram, with only the bytes actually received.
     */
    public interface ReceiveMsgListener{
         void onMsgReceived(byte[] b,InetAddress FromAddress,int FromPort);
    }

    public BaseUdp(){
    }

    /*
    void startConnect(int localPort)
    开启UDP连接

    param: localPort：本地端口

     */
    public void startConnect(int localPort){
        try{

            // Port 0 lets the system choose a free port. On SocketException, isClosed stays true
            // and no receive thread is started.
            datagramSocket=new DatagramSocket(localPort);

            isClosed=false;

            // Must come after isClosed is cleared, or the new thread would see the flag and return
            // at once.
            receiveMsg();

            MyLog.d(TAG,"初始化成功");

        }catch (SocketException msg){
            MyMsgShow.showMsg(msg,"Hello.BaseUdp.udp");
        }

    }
    /*
    void sendMsg(byte[] data,String toAddress,int toPort)
    发送消息

    param:
        data：待发送的信息
        toAddress：发送的目的地址
        toPort：目的端口

     */
    public void sendMsg(byte[]data, String toAddress, int toPort){
        try {
            // Accepts a host name or a literal address. Lookup and send failures are caught and
            // reported here, so the caller gets no error signal.
            InetAddress inetAddress=InetAddress.getByName(toAddress);
            datagramPacket = new DatagramPacket(data, data.length,inetAddress, toPort);
            datagramSocket.send(datagramPacket);

        } catch (Exception e) {

            MyLog.e(TAG,e.getMessage());
            MyMsgShow.showMsg(e,getClass().getName()+".sendMsg");
        }
    }

    /**
     * Same as the overload above, without the name lookup.
     */
    public void sendMsg(byte[]data,InetAddress inetAddress, int toPort){
        try {


            datagramPacket = new DatagramPacket(data, data.length,inetAddress, toPort);
            datagramSocket.send(datagramPacket);

        } catch (Exception e) {
            MyMsgShow.showMsg(e,"Hello.BaseUdp.sendMsg");
        }
    }

    /**
     * 开启发送并同步返回
     * @param data
     * @param toAddress
     * @param toPort
     */
    public ResultMsg startUdpConnection (final byte[] data, final String toAddress, final int toPort)  {
        // Returned only when the wait loop is left by an interrupt. Any other exception replaces
        // it with a 404 that carries the exception text.
        ResultMsg result=new ResultMsg(false,404,"数据为空",null);
        try {
            //开启发送消息
            new Thread(new Runnable() {
                public void run() {
                    sendMsg(data, toAddress,  toPort);
                }
            }).start();
            //等待返回，并通过命令号断对等下发数据
            int CmdId= ByteUtil.byteArray2Int(ByteInfoUtil.getCmdIdBytes(data));
            Constants.UdpMap.put(CmdId,null);
            // Counts 100 ms waits. The 61st empty or non-matching poll returns 504, so the wait
            // lasts about 6 seconds.
            int i = 0;
            while (true) {
                try {
                    byte[] hh =(byte[])Constants.UdpMap.get(CmdId);
                    if (hh == null) {
                        if (++i > 60 ) {
                            return new ResultMsg(false, 504, "服务器连接超时", null);
                        }
                        Thread.sleep(100);
                        continue;
                    }

                    // Decoded before the id check, so stored bytes that do not decode throw to the
                    // outer catch.
                    ResultMessage objectmsg = ByteInfoUtil.processData(hh);

                    //是否是返回CmdId的数据
                    if (CmdId != ByteUtil.byteArray2Int(ByteInfoUtil.getCmdIdBytes(hh))) {
                        if (++i > 60 ) {
                            return new ResultMsg(false, 504, "服务器连接超时", null);
                        }
                        Thread.sleep(100);
                        continue;
                    }

                    // A failed decode is shown to the user and returned with its own code, message
                    // and content.
                    if (!objectmsg.success) {
                        MyMsgShow.showMsg(objectmsg.msg);
                        return new ResultMsg(false, objectmsg.code, objectmsg.msg, objectmsg.content);
                    }

                    if(objectmsg.success) {
                        String con=(String)objectmsg.content;
                        // The content is a ResponseMsg whose data field is itself JSON. For
                        // example, data {"success":true,"code":0,"msg":"ok","content":5} becomes
                        // ResultMsg(true,0,"ok",5).
                        if(null!=con&&!con.equals("")) {
                            //filter响应对象
                            ResponseMsg responseMsg = JSON.parseObject(con, ResponseMsg.class);
                            String dto=responseMsg.getData();
                            JSONObject resutlData = JSON.parseObject(dto);
                            Boolean success = resutlData.getBoolean("success");
                            int code = resutlData.getIntValue("code");
                            String msg = resutlData.getString("msg");
                            Object content = resutlData.get("content");

                            //删除从map中删除
                            Constants.UdpMap.remove(CmdId);
                            return new ResultMsg(success, code, msg, content);
                        }
                    }

                    // A successful reply with empty content counts as another wait.
                    if (++i > 60 ) {
                        return new ResultMsg(false, 504, "服务器连接超时", null);
                    }
                    Thread.sleep(100);
                }
                catch (InterruptedException ee)
                {
                    MyLog.e(TAG,"startUdpConnection: "+ee.getMessage());
                    // Restores the interrupt status for the caller, then the break returns the
                    // default 404 result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }catch (Exception ex){
            MyLog.e(TAG,"startUdpConnection: "+ex.getMessage());
            result=new ResultMsg(false,404,ex.toString(),null);
        }

        return result;
    }


    /**
     * Waits until the map value for the request's command id reads "1". Returns true at that
     * point, or false after about 6 seconds, on interrupt, or on any exception. The entry is never
     * removed here.
     */
    public boolean startUdppushConnection (final byte[] data, final String toAddress, final int toPort)  {

        try {
            boolean result =false;
            //开启发送消息
            new Thread(new Runnable() {
                public void run() {
                    sendMsg(data, toAddress,  toPort);
                }
            }).start();
            //等待返回，并通过命令号断对等下发数据
            int CmdId= ByteUtil.byteArray2Int(ByteInfoUtil.getCmdIdBytes(data));
            Constants.UdpMap.put(CmdId,null);
            int i = 0;

            try {
                while (true) {

                    // The value is compared as a string through DTH.getStr. PushServiceUDP's
                    // listener stores "1" when a pushget reply arrives.
                    String hh= DTH.getStr(Constants.UdpMap.get(CmdId));
                    if (hh.equals("1")) {
                        result=true;
                        break;
                    }
                    if (++i > 60) {
                        break;
                    }
                    Thread.sleep(100);

                }
            }
            catch (InterruptedException ee)
            {
                // The interrupt is logged and the method returns the current result, which is
                // false.
                MyLog.e(TAG,"startUdpConnection: "+ee.getMessage());
            }
            return result;
        }catch (Exception ex){
            MyLog.e(TAG,"startUdpConnection: "+ex.getMessage());
        }

        return false;
    }

    /**
     * True while a receive loop is running. It prevents a second loop from starting and is cleared
     * when the loop exits.
     */
    private boolean recing=false;
    public void receiveMsg(){
        if(recing){
            return;
        }

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until isClosed is seen. Receive errors, including the one raised when the
                // socket is closed, are logged and the loop returns to the flag check.
                while (true) {
                    recing = true;
                    if (isClosed){
                        recing = false;
                        return;
                    }
                    try {
                        // A fresh 8192-byte buffer for each datagram. A longer datagram is cut to
                        // 8192 bytes by DatagramPacket.
                        byte[] buf = new byte[8192];
                        DatagramPacket datagramReceivePacket = new DatagramPacket(buf, buf.length);
                        if(isClosed){
                            recing = false;
                            return;
                        }
                        // Starts empty, so a zero-length datagram is still delivered as an empty
                        // array.
                        byte[] receiveByte=new byte[0];

                        // Blocks until a datagram arrives. closeConnect closing the socket makes
                        // this throw.
                        datagramSocket.receive(datagramReceivePacket);
                        if(datagramReceivePacket.getLength()>0){
                            // Copies only the received length out of buf, so the listener never
                            // sees unused buffer space.
                            receiveByte=ByteUtil.concat(receiveByte, ByteUtil.cutByteArray(buf,0,datagramReceivePacket.getLength()));
                        }
                        // A null listener throws in the call below; that exception is logged and
                        // the loop continues.
                        InetAddress addr=datagramReceivePacket.getAddress();
                        int fromPort=datagramReceivePacket.getPort();
                        //接收一轮的内容返回处理，进入各自的主调服务中，具体监听和业务处理在具体的调用类中
                        receiveMsgListener.onMsgReceived(receiveByte,addr,fromPort);
                    } catch (Exception e) {
                        MyLog.e(TAG,"接收错误" + e.getMessage());

                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Sets the flag before closing, so the receive thread exits when its blocked receive fails.
     * startConnect can later bind a new socket.
     */
    public void closeConnect(){
        isClosed=true;
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket=null;
        }
    }


    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Changes only the flag; the socket is left open.
     */
    public void setClosed(boolean closed) {
        isClosed = closed;
    }
}
