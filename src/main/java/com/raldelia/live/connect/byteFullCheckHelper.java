/*
 * Reassembles framed packets split over several reads. tocheckData classifies a buffer as
 * complete, a start fragment (code 1), a continuation (code 2) or unusable (code 4). checkdata
 * keeps start fragments per sender id, appends continuations and returns the joined bytes once
 * complete. It drops the entry on success, after too many appends, or when the last fragment is
 * too old.
 */
package com.raldelia.live.connect;

import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.util.ByteUtil;
import com.raldelia.live.util.TimeUtil;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 完整数据检查 用于组成完整的数据包
 */
public class byteFullCheckHelper {
    /**
     * Pending partial packets keyed by sender id, shared by every caller in the process.
     */
    private static ConcurrentHashMap<String, PendingData> dict = new ConcurrentHashMap();

    public static ResultMessage<byte[]> checkdata(String sid, byte[] data) {
        ResultMessage<byte[]> rm = tocheckData(data);
        if (rm.success) {
            return rm;
        }
        // A new start fragment replaces any pending bytes for this sid.
        if (rm.code == 1)
        {
            PendingData pd = new PendingData();
            pd.addcount = 0;
            pd.data = data;
            pd.LastTime = TimeUtil.getNowTime();
            dict.put(sid,pd);
        }

        if (rm.code == 2)
        {
            if (!dict.containsKey(sid))
            {
                return (new ResultMessage<byte[]>(false,"无效数据",data));
            }
            PendingData pd = dict.get(sid);
            byte[] tempByte = ByteHelper.AryByteADD(pd.data,data);

            ResultMessage<byte[]> rm2 = tocheckData(tempByte);
            if (rm2.success) {
                dict.remove(sid);
                return rm2;
            }

            // addcount is checked before it is increased, so eleven incomplete continuations are
            // kept and the twelfth drops the entry.
            if (pd.addcount > 10)
            {
                dict.remove(sid);
                ResultMessage<byte[]> rm3 = new ResultMessage<byte[]>();
                rm3.success = false;
                rm3.content = null;
                rm3.msg = "连续接收10次，均不正确";
                return rm3;

            }
            // Age is measured from the latest fragment, since LastTime is refreshed on every kept
            // append.
            if (TimeUtil.subTime(TimeUtil.getNowTime(), pd.LastTime) > 60)
            {
                dict.remove(sid);
                ResultMessage<byte[]> rm3 = new ResultMessage<byte[]>();
                rm3.success = false;
                rm3.content = null;
                rm3.msg ="超过1分钟接收未完成";
                return rm3;

            }
            // 合并后仍不完整，保留已累计的数据等待下次接收
            pd.data = tempByte;
            pd.addcount++;
            pd.LastTime = TimeUtil.getNowTime();
            dict.put(sid, pd);
        }

        return rm;
    }


    private static ResultMessage<byte[]> tocheckData(byte[] rec_data) {
      try {
        if (rec_data == null)
            return new ResultMessage<byte[]>(false, "data不能为空", null, 4);

        if (rec_data.length <= 2)
            return new ResultMessage<byte[]>(false, "数组太短", null, 4);


        if (ByteUtil.signed2UnsignedInt((byte) rec_data[0]) == 0x00AF &&
                ByteUtil.signed2UnsignedInt((byte) rec_data[1]) == 0x00FA) {


            // 14 equals dataLength + 11 + 3 when dataLength is 0, the smallest buffer the tail
            // check below can accept.
            if (rec_data.length >= 14) {
                //7-10 数据长度 4
                int dataLength = ByteUtil.byteArray2Int(ByteHelper.getSubAry(rec_data, 7, 4));
                //校验尾
                if (rec_data.length >= dataLength + 11 + 3) {
                    // For dataLength 20 the buffer needs 34 bytes with FE EF at offsets 32 and 33;
                    // extra bytes after the tail still pass.
                    byte[] tail = ByteHelper.getSubAry(rec_data, dataLength + 11 + 1, 2);
                    if ( ByteUtil.signed2UnsignedInt((byte) tail[0]) == 0x00FE &&
                            ByteUtil.signed2UnsignedInt((byte) tail[1]) == 0x00EF) {
                        ResultMessage<byte[]> msg = new ResultMessage<byte[]>();
                        msg.success = true;
                        msg.msg = "完整数据";
                        msg.content = rec_data;
                        return msg;
                    }
                }
            }

            // A valid header with a short or wrongly tailed buffer is treated as a start fragment
            // to be extended.
            ResultMessage<byte[]> msg = new ResultMessage<byte[]>();
            msg.success = false;
            msg.msg = "仅开始数据";
            msg.content = rec_data;
            msg.code = 1;
            return msg;
        } else {
            ResultMessage<byte[]> msg = new ResultMessage<byte[]>();
            msg.success = false;
            msg.msg = "非开始数据";
            msg.content = rec_data;
            msg.code = 2;
            return msg;
        }
      }catch (Exception ex)
        {
            return new ResultMessage<byte[]>(false, "错误发生在:byteFullCheckHelper.tocheckData.ex:" + ex.getMessage(), null, 4);
        }
    }


    /**
     * Accumulated bytes, count of appends so far and time of the latest fragment for one sid.
     */
    static class PendingData {
        public byte[] data;
        public byte addcount;
        public Date LastTime;
    }

}
