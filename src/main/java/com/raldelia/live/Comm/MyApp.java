/*
 * Startup and device helpers that all rely on the shared `Constants` and `UserInfo` statics.
 * `getServerInfo` resolves which backend to talk to and stores it in `Constants`. `upSharePrms`
 * and `FristLoginUpload` report to the server, identifying the device by the Wi-Fi MAC address
 * that `getMacAddress` reads. `FristLoginUpload` posts to `Constants.APP_REQUEST_URL`, which
 * `MySetting.getAppSetting` fills, so it depends on that call having run first.
 */
package com.raldelia.live.Comm;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.HttpUtils;
import com.raldelia.live.util.MyMsgShow;
import com.raldelia.live.util.SpUtil;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyApp {
    /**
     * A failed HTTP result is returned unchanged. Which fields are required depends on `stype`:
     * "tcp" needs a non-empty IP and a nonzero port, "webapi" needs a non-empty host URL, and any
     * other value skips both checks. Any exception, including unparsable JSON, becomes a `sys`
     * failure whose message starts with the method name.
     */
    public static ResultMsg getServerInfo(){
        ResultMsg result =  HttpUtils.requestFromUrl(Constants.ServerInfoUrl, null);
        if(result.isSuccess() == false){
            return result;
        }
        else{
            try{
                JSONObject jsonObject = JSONObject.parseObject(DTH.getStr(result.content));
                String remote_server_ip=DTH.getStr(jsonObject.get("remote_server_ip"));
                int remote_server_port= DTH.getInt(jsonObject.get("remote_server_port"));
                String remotehosturl=DTH.getStr(jsonObject.get("remote_hosturl"), Constants.SERVER_HOST + "/ap/gdata");
                String stype=DTH.getStr(jsonObject.get("stype"), "tcp");
                if(stype.equals("tcp")){
                    if (remote_server_ip.equals("")) {
                        return new ResultMsg(false, ErrCode.sys,"获取服务器信息失败");
                    }
                    if (remote_server_port==0) {
                        return new ResultMsg(false, ErrCode.sys,"获取服务器端口地址失败");
                    }
                }
                if(stype.equals("webapi")){
                    if (remotehosturl.equals("")) {
                        return new ResultMsg(false, ErrCode.sys,"获取服务器信息失败");
                    }
                }
                // Reached only after validation passes, so a rejected response leaves the previous
                // settings in place. All four values are stored together, IP and port included,
                // even in webapi mode.
                Constants.SERVER_PATH=remote_server_ip;
                Constants.SERVER_CONNECT_PORT=remote_server_port;
                Constants.REMOTE_HOST_URL=remotehosturl;
                Constants.REMOTE_STYPE=stype;
                return new ResultMsg(true, 0, "");
            }
            catch (Exception ex){
                return new ResultMsg(false,ErrCode.sys,"MyApp.getServerInfo"+ex.getMessage());
            }
        }
    }

    /**
     * With nothing pending this reports success without a request. `SHARE_PRMS` is cleared only
     * after a successful upload, so a failed upload is retried on the next call.
     */
    public static ResultMsg upSharePrms()
    {
        if (!Constants.SHARE_PRMS.equals(""))
        {
            ResultMsg resultMsg = RequestConnectionUtil.upSharePrms(getMacAddress(), Constants.SHARE_PRMS);
            if (resultMsg.success)
            {
                Constants.SHARE_PRMS = "";
            }
            return resultMsg;
        }
        return new ResultMsg(true);
    }
    /**
     * Uses the first interface named wlan0, ignoring case, and renders its bytes as lowercase
     * two-digit hex joined by colons; for example, bytes 0x0A and 0x1B give "0a:1b". It returns
     * null when there is no such interface, when it has no hardware address, or after showing an
     * exception's message.
     */
    public static String getMacAddress() {
        String strMacAddr = null;
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface nif: all) {
                MyLog.d("NetworkInterface",nif.getName());
                if (nif.getName().equalsIgnoreCase("wlan0"))
                {
                    byte[] macBytes = nif.getHardwareAddress();
                    if(macBytes == null)
                    {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (int i=0; i<macBytes.length;i++)
                    {
                        // The last byte is written without a trailing colon.
                        if(i==macBytes.length-1)
                            res1.append(String.format("%02x",macBytes[i]));
                        else
                            res1.append(String.format("%02x:",macBytes[i]));
                    }
                    MyLog.d("----",res1.toString());
                    return res1.toString();
                }
            }
        }
        catch (Exception ex) {
            MyMsgShow.showMsg(ex.getMessage());
        }
        return strMacAddr;
    }
    /**
     * `uid` is 0 if no `setUserinfo` call has filled it, and `device_id` is always sent empty. The
     * request's result is not checked, so "firstlogin" is stored as "1" even if the upload fails.
     */
    public static void FristLoginUpload(Context context){
        HashMap map=new HashMap<String, String>();
        map.put("ostype","Android");
        map.put("appid", context.getPackageName());
        map.put("app_versions", Constants.VERSION_NAME);
        map.put("channel_sid", Constants.CHANNEL_CODE);
        map.put("device_mac", getMacAddress());
        map.put("device_id", "");
        map.put("uid", String.valueOf(UserInfo.uid));
        HttpUtils.requestNetwork(Constants.APP_REQUEST_URL,null,map);
        SpUtil.put(context,"firstlogin","1");
    }
}
