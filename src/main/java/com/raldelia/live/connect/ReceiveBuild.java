/*
 * Turns one received byte batch into a command number and a text body. byteFullCheckHelper first
 * returns a complete framed packet for the sender id. The command is then read from offsets 2 to
 * 5, and the payload is decrypted through CryptoUtil using positions taken from ByteInfoUtil.
 * Everything is wrapped in a ResultMessage, and any exception becomes an unsuccessful result.
 */
package com.raldelia.live.connect;

import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.util.ByteInfoUtil;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.CryptoUtil;
import com.raldelia.live.util.TimeUtil;

public  class  ReceiveBuild {
    /**
     * Result of Resolve: the command as a number, its four raw bytes, and the body text.
     */
    public static class Item
    {
        /**
         * 内部通信ID
         */
        public  int  int_cmd;

        /**
         * 内部通信ID
         */
        public  byte[] data_cmd;

        /**
         * 消息体
         */

        public String body;

    }
    /**
     * 解析信息
     * @param rec_data 接收的信息
     * @return
     */

    static  public ResultMessage<Item> Resolve(String sid, byte[] rec_data){
        try {
        TimeUtil.string2Date("2020-02-20 02:20:02");
        ResultMessage<byte[]> rm_check_data= byteFullCheckHelper.checkdata(sid, rec_data);
        if(!rm_check_data.success) {
            // The code from the checker is passed on so callers can tell an incomplete packet (1
            // or 2) from other failures.
            return new ResultMessage<Item>(false,rm_check_data.msg,null,rm_check_data.code);
        }
        byte[] check_data=rm_check_data.content;
        //2-5 字节内部通信ID
        byte[] int_cmd=ByteHelper.getSubAry(check_data,2,2+2);
        int ienum_cmd= ByteHelper.getInt32(int_cmd, ByteHelper.DataFormat.DCBA);

        //7-10 长度 4
        ByteHelper.getInt32( ByteHelper.getSubAry(check_data,7,4),ByteHelper.DataFormat.DCBA);
        int dataLength = ByteUtil.byteArray2Int(ByteInfoUtil.getDataLenBytes(check_data));

        //加密类型
        int encryptType = check_data[check_data.length-3];

        byte[] byteDecrypt= CryptoUtil.decryptMsgGetBytes(
                        ByteInfoUtil.getDataBytes(check_data,  ByteUtil.byte2Int(ByteInfoUtil.getTimeStampPositionByte(check_data)), dataLength-4),
                                ByteUtil.cutByte(check_data,check_data.length-3),
                                ByteUtil.byteArray2Int( ByteInfoUtil.getCmdIdBytes(check_data))
                        );

        String json_body= ByteUtil.byteArray2String(byteDecrypt);
        json_body= ByteInfoUtil.getValidData(check_data);

        Item item = new Item();
        item.data_cmd = int_cmd;
        item.int_cmd = ienum_cmd;
        item.body=json_body;
        return  new ResultMessage<Item>(true,sid + "int_cmd="+ ienum_cmd +" 收到正确数据：  json: "+ json_body,item);
    }catch (Exception ex){
            return new ResultMessage<Item>(false,"解析错误:"  +ex.getMessage()); }
    }


}
