/*
 * Builds and parses framed binary messages. A frame is laid out as follows: the header bytes 0xAF
 * 0xFA, then a 4-byte cmdId, then a 1-byte timestamp position, then a 4-byte length field holding
 * the payload length plus 4, then the encrypted payload with a 4-byte timestamp spliced in at that
 * position, then a 1-byte check key and finally the tail bytes 0xFE 0xEF, so a frame is always the
 * payload length plus 18 bytes. generateRequest encrypts through CryptoUtil and assembles the
 * frame with the ByteUtil list helpers. processData reverses this: checkData and isValidInfo
 * classify the input, and getValidData cuts out and decrypts the payload. Split input is joined
 * through the static tmpData buffer, which processData fills on a header-only chunk and extends on
 * the next chunk without a header, so the chunks of one frame must arrive in order.
 */
package com.raldelia.live.util;

import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.Comm.ResultMessage;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.bean.ResultMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ByteInfoUtil {
    private static final String TAG = "Hello.ByteInfoUtil";

    /**
     * Frames raw payload bytes with a newly generated cmdId, using the same layout as
     * generateRequest(String, int). The check key and cmdId are fixed before encryption because
     * both are passed to the cipher and also written into the frame, where getValidData reads them
     * back to decrypt.
     */
    public static byte[] generateRequest(byte[] dataBytes) {
        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0xAF);
        byteList.add((byte) 0xFA);
        byte[] cmdByteArray = generateCmdIdBytes();
        byte oneByteCheckKey = generateRamdomCheckByte();
        int oneIntCheckKey = ByteUtil.byte2Int(oneByteCheckKey);
        int cmdIdInt = ByteUtil.byteArray2Int(cmdByteArray);
        dataBytes = CryptoUtil.encryptMsgGetBytes(dataBytes, oneIntCheckKey, cmdIdInt);

        int dataLen = dataBytes.length;
        byte[] utcTimeStamp = generateUtcTimeStampBytes();

        // The position is drawn from the encrypted length and never exceeds it, so both cuts below
        // stay in range. When it equals the length (payloads of 4 bytes or fewer), the back part
        // is empty and cutByteArray logs its zero-length message.
        byte timeStampByte = generateRandomPositionByte(dataLen);
        int tempIntTimeStampPos = ByteUtil.byte2Int(timeStampByte);
        // The length field also counts the 4 timestamp bytes; isValidInfo and getValidData
        // subtract 4 again.
        byte[] dataLenBytes = ByteUtil.int2ByteArray(dataLen + 4);

        byte[] forwardBytes = ByteUtil.cutByteArray(dataBytes, 0, tempIntTimeStampPos);
        byte[] backwardBytes = ByteUtil.cutByteArray(dataBytes, tempIntTimeStampPos, (dataLen - tempIntTimeStampPos));

        byteList = ByteUtil.addBytes2List(byteList, cmdByteArray);
        byteList = ByteUtil.addByte2List(byteList, timeStampByte);

        byteList = ByteUtil.addBytes2List(byteList, dataLenBytes);

        byteList = ByteUtil.addBytes2List(byteList, forwardBytes);
        byteList = ByteUtil.addBytes2List(byteList, utcTimeStamp);
        byteList = ByteUtil.addBytes2List(byteList, backwardBytes);

        //校验字节 1byte
        byteList = ByteUtil.addByte2List(byteList, oneByteCheckKey);

        byteList.add((byte) 0xFE);
        byteList.add((byte) 0xEF);

        byte[] requestBytes = ByteUtil.list2ByteArray(byteList);
        return requestBytes;
    }

    /**
     * A cmdId of 0 makes generateCmdIdBytes create one; any other value is written as 4 big-endian
     * bytes. Worked layout for a 10-byte encrypted payload with timestamp position 5 gives a
     * 28-byte frame: cmdId at 2..5, position at 6, length field 14 at 7..10, payload bytes 0..4 at
     * 11..15, timestamp at 16..19, payload bytes 5..9 at 20..24, check key at 25 and tail at
     * 26..27.
     */
    public static byte[] generateRequest(String dataStr, int cmdId){
        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0xAF);
        byteList.add((byte) 0xFA);
        byte[] cmdByteArray = {};
        if(cmdId == 0){
            cmdByteArray = generateCmdIdBytes();
        }else{
            cmdByteArray = ByteUtil.int2ByteArray(cmdId);
        }
        byte oneByteCheckKey = generateRamdomCheckByte();
        int oneIntCheckKey = ByteUtil.byte2Int(oneByteCheckKey);
        byte[] dataBytes = ByteUtil.string2ByteArray(dataStr);
        int cmdIdInt = ByteUtil.byteArray2Int(cmdByteArray);
        dataBytes = CryptoUtil.encryptMsgGetBytes(dataBytes, oneIntCheckKey, cmdIdInt);

        int dataLen = dataBytes.length;
        byte[] utcTimeStamp = generateUtcTimeStampBytes();
        byte timeStampByte = generateRandomPositionByte(dataLen);
        int tempIntTimeStampPos = ByteUtil.byte2Int(timeStampByte);
        byte[] dataLenBytes = ByteUtil.int2ByteArray(dataLen + 4);

        byte[] forwardBytes = ByteUtil.cutByteArray(dataBytes, 0, tempIntTimeStampPos);
        byte[] backwardBytes = ByteUtil.cutByteArray(dataBytes, tempIntTimeStampPos, (dataLen - tempIntTimeStampPos));
        //cmdId 4byte
        byteList = ByteUtil.addBytes2List(byteList, cmdByteArray);
        //时间戳开始位置 1byte
        byteList = ByteUtil.addByte2List(byteList, timeStampByte);
        //数据长度 4byte
        byteList = ByteUtil.addBytes2List(byteList, dataLenBytes);
        //时间戳，数据 前半段
        byteList = ByteUtil.addBytes2List(byteList, forwardBytes);
        //时间戳，数据 中间段
        byteList = ByteUtil.addBytes2List(byteList, utcTimeStamp);
        //时间戳，数据 后半段
        byteList = ByteUtil.addBytes2List(byteList, backwardBytes);
        //校验字节 1byte
        byteList = ByteUtil.addByte2List(byteList, oneByteCheckKey);
        byteList.add((byte) 0xFE);
        byteList.add((byte) 0xEF);
        byte[] requestBytes = ByteUtil.list2ByteArray(byteList);
        return requestBytes;
    }

    /**
     * Passes 0 so that a cmdId is generated.
     */
    public static byte[] generateRequest(String dataStr){
        return generateRequest(dataStr, 0);
    }

    /**
     * Returns null while it waits for more chunks, which happens when a header-only chunk was
     * stored or when a joined buffer proved malformed and was dropped. Otherwise it returns a
     * ResultMessage with the decrypted payload text or a failure message. Example: chunk A starts
     * with 0xAF 0xFA and has no tail, and chunk B ends with 0xFE 0xEF and has no header. A gets
     * code 1 and is kept in tmpData; B gets code 2 with content, is appended to A, and the joined
     * bytes pass as a complete frame.
     */
    public static ResultMessage<String> processData(byte[] bytes){
        boolean flag = false;
        ResultMsg resultMsg = checkData(bytes);
        if(resultMsg == null){
            return new ResultMessage<String>(false, "非完整数据");
        }
        if(!resultMsg.isSuccess() && resultMsg.getCode() == 1){
            flag = false;
            // Replaces any earlier partial frame; only one pending fragment is kept.
            tmpData = bytes;
            return null;
        }else if(!resultMsg.isSuccess() && resultMsg.getCode() == 2){
            flag = false;
            if(resultMsg.getContent() == null){
                return new ResultMessage<String>(false, "包完整，但格式不正确:"+resultMsg.msg);
            }else{
                // Appends this chunk to the pending fragment and keeps the result, so later chunks
                // keep growing the same buffer.
                tmpData = ByteUtil.concat(tmpData, bytes);
                resultMsg = checkData(tmpData);
                if(!resultMsg.isSuccess()){
                    flag = false;
                    // A joined buffer that has a header and a tail but invalid contents is
                    // discarded, so the next frame starts fresh. Other failures fall through to
                    // the incomplete-data result and leave tmpData as it is.
                    if(resultMsg.getCode() == 2 && resultMsg.getContent() ==null){
                        tmpData = null;
                        return null;
                    }
                }else{
                    flag = true;
                }
            }
        }else if(!resultMsg.isSuccess()){
            flag = false;
        }else{
            flag = true;
        }
        if(!flag){
            return new ResultMessage<String>(false, "非完整数据:"+resultMsg.msg);
        }else{
            // The content is the checked frame itself: either this chunk or the joined buffer.
            bytes = (byte[]) resultMsg.getContent();
            try{
                String dataStr = getValidData(bytes);
                return new ResultMessage<String>(true, "", dataStr);
            }catch(Exception e){
                return new ResultMessage<String>(false, "解析数据出错："+e.getMessage());
            }
        }
    }
    /**
     * Pending partial frame shared by every caller of processData; being static, it lasts across
     * calls until it is replaced or cleared.
     */
    static byte[] tmpData;

    /**
     * Buffers under 5 bytes return null. Otherwise the result is one of four cases: code 0 for a
     * complete valid frame, with the buffer as content; code 2 with null content when the header
     * and tail are present but isValidInfo fails; code 1 when only the header matches; code 2 with
     * the buffer as content when there is no header, meaning a continuation.
     */
    private static ResultMsg checkData(byte[] bytes){
        ResultMsg resultMsg = null;
        if(bytes.length < 5){
            return resultMsg;
        }
        boolean flag1 = isValidInfoHeader(bytes);
        boolean flag2 = isValidInfoTail(bytes);
        boolean flag3 = isValidInfo(bytes);
        if(flag1 && flag2 && flag3){
            resultMsg = new ResultMsg(true, 0, "完整包", bytes);
            MyLog.d(TAG, "已收到数据为完整包");
        }else if(flag1 && flag2 &&!flag3){
            resultMsg = new ResultMsg(false, 2, "错误包，完整、不正确的包", null);
            MyLog.d(TAG, "错误包，完整、不正确的包");
        }else if(flag1){
            resultMsg = new ResultMsg(false, 1, "仅开始数据，第一个分包", bytes);
            MyLog.d(TAG, "仅开始数据，第一个分包");
        }else{
            resultMsg = new ResultMsg(false, 2, "非开始数据", bytes);
        }

        return resultMsg;
    }

    /**
     * Fixed offsets written by generateRequest: 2..5 hold cmdId, 6 holds the timestamp position
     * and 7..10 hold the length field.
     */
    public static byte[] getCmdIdBytes(byte[] bytes){
        return ByteUtil.cutByteArray(bytes, 2, 4);
    }

    public static String getCmdIdString(byte[] bytes){
        return ByteUtil.byteArray2String(getCmdIdBytes(bytes));
    }

    public static byte getTimeStampPositionByte(byte[] bytes){
        return ByteUtil.cutByte(bytes, 6);
    }

    public static int getTimeStampPositionInt(byte[] bytes){
        return ByteUtil.byte2Int(getTimeStampPositionByte(bytes));
    }

    public static byte[] getDataLenBytes(byte[] bytes){
        return ByteUtil.cutByteArray(bytes, 7, 4);
    }

    public static int getDataLen(byte[] bytes){
        return ByteUtil.byteArray2Int(getDataLenBytes(bytes));
    }

    /**
     * The timestamp follows the 11-byte fixed prefix plus timeStampPos payload bytes; position 5
     * reads offsets 16..19.
     */
    public static byte[] getTimeStampBytes(byte[] bytes, int timeStampPos){
        return ByteUtil.cutByteArray(bytes, 11+timeStampPos, 4);
    }

    public static int getTimeStampInt(byte[] bytes, int timeStampPos){
        return ByteUtil.byteArray2Int(getTimeStampBytes(bytes, timeStampPos));
    }

    /**
     * timeStampLen is the timestamp position and dataLenInt is the payload length without the
     * timestamp. The method rejoins the payload by taking timeStampLen bytes from offset 11 and
     * the remaining bytes after the timestamp; with position 5 and length 10 these are offsets
     * 11..15 and 20..24.
     */
    public static byte[] getDataBytes(byte[] bytes, int timeStampLen, int dataLenInt){
        byte[] firstBytes = ByteUtil.cutByteArray(bytes, 11, timeStampLen);
        byte[] lastBytes = ByteUtil.cutByteArray(bytes, (11 + timeStampLen + 4), (dataLenInt - timeStampLen));
        return ByteUtil.concat(firstBytes, lastBytes);
    }

    public static String getDataString(byte[] bytes, int timeStampLen, int dataLenInt){
        return ByteUtil.byteArray2String(getDataBytes(bytes, timeStampLen, dataLenInt));
    }

    /*-----------------------------检查完整包----------------------------------*/
    public static boolean isValidInfoHeader(byte[] bytes){
        // Compares unsigned values because Java bytes are signed; needs at least 2 bytes.
        if(ByteUtil.signed2UnsignedInt(bytes[0]) == 0xAF && ByteUtil.signed2UnsignedInt(bytes[1]) == 0xFA){
            return true;
        }
        return false;
    }

    public static boolean isValidInfoTail(byte[] bytes){
        int dataLen = bytes.length;
        // Reads the last two bytes, so the buffer needs a length of 2 or more.
        if(ByteUtil.signed2UnsignedInt(bytes[dataLen - 2]) == 0xFE && ByteUtil.signed2UnsignedInt(bytes[dataLen - 1]) == 0xEF){
            return true;
        }
        return false;
    }

    public static boolean isValidTimeStamp(byte[] timeStampBytes){
        long timeStampLong = generateTimeStamp();
        long tempTimeStampLong = timeStampLong - ByteUtil.byteArray2Int(timeStampBytes);
        // Accepts a frame timestamp within 6000 of generateTimeStamp's value in either direction;
        // for example 100000 against 95000 differs by 5000 and passes.
        if( (tempTimeStampLong <= 6000) && (tempTimeStampLong >= -6000) ){
            return true;
        }
        return false;
    }

    public static boolean isValidTimeStamp(byte[] bytes, int timeStampPos){
        return isValidTimeStamp(getTimeStampBytes(bytes, timeStampPos));
    }

    public static boolean isValidInfo(byte[] bytes){
        // 包头 2、cmdId 4、时间戳位置 1、数据长度 4、时间戳 4、校验字节 1、包尾 2
        if(bytes.length < 18){
            return false;
        }
        if(!isValidInfoHeader(bytes)){
            return false;
        }
        if(!isValidInfoTail(bytes)){
            return false;
        }
        byte[] cmdIdByteArray = getCmdIdBytes(bytes);
        byte[] dataLenByteArray = getDataLenBytes(bytes);
        // Removing the 4 timestamp bytes gives the payload length, which must be positive and must
        // fit in the frame after its 18 fixed bytes.
        int dataLenInt = ByteUtil.byteArray2Int(dataLenByteArray) - 4;
        if(dataLenInt <= 0 || dataLenInt > bytes.length - 18){
            return false;
        }
        int timeStampPosInt = ByteUtil.byte2Int(getTimeStampPositionByte(bytes));
        // The position must lie in 1..payload length; checking it first keeps the cuts in
        // getDataBytes in range.
        if(timeStampPosInt <= 0 || timeStampPosInt > dataLenInt){
            return false;
        }
        byte[] dataByteArray = getDataBytes(bytes, timeStampPosInt, dataLenInt);
        int lenBefore = cmdIdByteArray.length;
        lenBefore += dataLenByteArray.length;
        lenBefore += dataByteArray.length;
        // 包头 2、包尾 2、时间戳位置 1、校验字节 1、时间戳 4
        lenBefore += 2;
        lenBefore += 2;
        lenBefore += 1;
        lenBefore += 1;
        lenBefore += 4;

        // The parts sum to the payload length plus 18, so this passes only for a buffer holding
        // exactly one frame with nothing extra; a 10-byte payload needs exactly 28 bytes.
        if( lenBefore == bytes.length){
            return true;
        }
        return false;
    }

    /*------------------------生成数据包-----------------------------------*/
    public static byte[] generateCmdIdBytes(){
        // Adds the user id, a random 0..254 and the UTC time, then keeps only the low 32 bits as
        // four big-endian bytes.
        long cmdIdLong = TimeUtil.getUtcTime();
        int cmdId = new Random().nextInt(255);
        cmdIdLong = UserInfo.uid + cmdId + cmdIdLong;
        return ByteUtil.long2ByteArray(cmdIdLong);
    }

    public static int GetCmdid(int userId){
        // Adds a random 0..99998 and userId to the integer parsed from the current time formatted
        // with the "mmssff" pattern. If formatting or parsing throws, it returns only a random
        // 0..99998.
        int CmdId = -1;
        try {
            String curTime = TimeUtil.date2String(TimeUtil.getNowTime(), "mmssff");
            int iT = Integer.parseInt(curTime);
            iT += new Random().nextInt(99999);
            CmdId = iT + userId;
        } catch (Exception e) {
            CmdId = new Random().nextInt(99999);
        }

        return CmdId;
    }

    //4个字节,32位
    public static byte[] generateCmdIdBytes2(){
        // Day, hour, second and millisecond add up to at most 31+23+59+999 = 1112, plus a random
        // 0..254, so only the two low bytes of the result can be non-zero.
        int cmdId = 0;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int second = calendar.get(Calendar.SECOND);
        int msecond = calendar.get(Calendar.MILLISECOND);
        cmdId = day + hour + second + msecond;
        cmdId += new Random().nextInt(255);
        byte[] cmdArray = ByteUtil.int2ByteArray(cmdId);
        return cmdArray;
    }

    public static byte generateRamdomCheckByte(){
        // nextInt(255) yields 0..254, so the check byte is never 0xFF.
        int intCheckKey = new Random().nextInt(255);
        byte oneByteCheckKey = ByteUtil.int2Byte(intCheckKey);
        return oneByteCheckKey;
    }

    public static int generateOffset(int oneByteCheckKey){
        // Normalises the key to 0..255, so -1 becomes 255. It then passes that offset four times
        // to TimeUtil.delayDate with a fixed reference string and returns the sum of the resulting
        // day, hour, minute and second.
        int offset = (oneByteCheckKey + 256)%256;//0~255
        Date delayDate = TimeUtil.delayDate("2020-02-20 02:20:02", offset, offset, offset, offset);
        Calendar delay = Calendar.getInstance();
        delay.setTime(delayDate);
        int day = delay.get(Calendar.DAY_OF_MONTH);
        int hour = delay.get(Calendar.HOUR_OF_DAY);
        int minute = delay.get(Calendar.MINUTE);
        int second = delay.get(Calendar.SECOND);
        int newCheckKey = day + hour + minute + second;
        MyLog.d(TAG, "随机校验数"+offset+", 位移:"+newCheckKey+", " +
                ""+ delay.get(Calendar.YEAR)+"年"+delay.get(Calendar.MONTH)+"月"+day+"天"+hour+"时"+minute+"分"+second+"秒");
        return newCheckKey;
    }

    public static int generateRandomPosition(int length){
        // Picks where the timestamp is spliced in. Lengths 5..254 give 4..length-1, and lengths of
        // 255 and up give 4..254, which fits one unsigned byte. Lengths of 4 or less return the
        // length itself, placing the timestamp after all of the payload. Example: length 10 gives
        // nextInt(6)+4, which is 4..9.
        int offset = 251;
        int maxOffset = length - 4;
        if(maxOffset < 1){
            return length;
        }
        if(length < 255){
            offset = maxOffset;
        }
        return new Random().nextInt(offset) + 4;
    }

    public static byte generateRandomPositionByte(int length){
        int timeStampPos = generateRandomPosition(length);
        // The values stay within 0..254, so byte2Int on the reading side recovers them exactly.
        byte b = ByteUtil.int2Byte(timeStampPos);
        return b;
    }

    public static byte[] generateTimeStampBytes(){
        return ByteUtil.long2ByteArray(generateTimeStamp());
    }

    public static long generateTimeStamp(){
        // The current seconds from TimeUtil minus the seconds of the same fixed reference string
        // used by generateUtcTimeStampBytes.
        return TimeUtil.getNowTimeSecond() - TimeUtil.getDateTimeSecond("2020-02-20 02:20:02");
    }

    public static byte[] generateUtcTimeStampBytes(){
        // This is the timestamp that generateRequest embeds. Non-positive intermediate values only
        // show a message; the difference is still encoded, keeping its low 32 bits.
        Date utcDate = TimeUtil.getUtcDate();
        String utcTime = TimeUtil.date2String(utcDate);
        long a1 = TimeUtil.getTimeUTCSecond(utcTime);
        if(a1 <= 0){
            MyMsgShow.showMsg("获取的世界世间错误："+a1);
        }
        String standardTime = "2020-02-20 02:20:02";
        long a2 = TimeUtil.getTimeUTCSecond(standardTime);
        if(a2 <= 0){
            MyMsgShow.showMsg("获取的基本世间错误："+a2);
        }
        long a3 = a1 - a2;
        if(a3 <= 0){
            MyMsgShow.showMsg("获取时间戳错误：a1="+a1+" a2="+a2);
        }
        return ByteUtil.long2ByteArray(a3);
    }

    public static String getValidData(byte[] bytes) {
        // Expects a buffer already accepted by isValidInfo. It cuts the payload out using the
        // position byte and the length field minus 4, takes the check key from the third-last byte
        // just before the tail, decrypts with that key and the cmdId, and decodes the result as
        // UTF-8 text.
        int dataLen = ByteUtil.byteArray2Int(getDataLenBytes(bytes));
        byte[] dataBytes = getDataBytes(bytes, ByteUtil.byte2Int(getTimeStampPositionByte(bytes)), (dataLen-4));
        byte checkKey = ByteUtil.cutByte(bytes, (bytes.length - 3));
        dataBytes = CryptoUtil.decryptMsgGetBytes(dataBytes, checkKey, ByteUtil.byteArray2Int(getCmdIdBytes(bytes)));
        return ByteUtil.byteArray2String(dataBytes);
    }
}
