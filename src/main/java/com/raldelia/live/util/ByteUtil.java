/*
 * Stateless byte helpers: big-endian conversion between ints and 4-byte arrays, UTF-8 and
 * hexadecimal string conversion, and the list and array operations ByteInfoUtil uses to assemble
 * and slice frames. signed2UnsignedByteArray, addBytes2List and addByte2List change the array or
 * list passed in and return that same object.
 */
package com.raldelia.live.util;

import com.raldelia.live.Comm.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * 字节转换，UTF-8,HEX
 **/
public class ByteUtil {
    private static final String TAG = "Hello.ByteUtil";

    /**
     * 有符号byte数组转换无符号
     **/
    public static byte[] signed2UnsignedByteArray(byte[] in) {
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) (in[i] & 0xFF);
        }
        return in;
    }

    /** byte[] 转int **/
    public static int byteArray2Int(byte[] bytes) {
        // Reads only the first four bytes, big-endian and unsigned per byte, so the array needs at
        // least four. For example {0x00, 0x00, 0x01, 0x02} gives 258, and a first byte of 0x80 or
        // more gives a negative int.
        int int1 = ((bytes[0] & 0xff) << 24);
        int int2 = ((bytes[1] & 0xff) << 16);
        int int3 = ((bytes[2] & 0xff) << 8);
        int int4 = (bytes[3] & 0xff);
        return int1 | int2 | int3 | int4;
    }

    // utf-8 转化为字节数组
    public static byte[] string2ByteArray(String s) {
        byte[] byteArray = null;
        try {
            byteArray = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
        return byteArray;
    }

    // 字节数组 转化为 String
    public static String byteArray2String(byte[] b){
        String s = "";
        try {
            s = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
        //去空值
        char a = '\0';
        char b1 = ' ';
        s = s.replace(a, b1);
        return s;
    }

    // hex(16进制) 转化 字节数组
    public static byte[] hexString2ByteArray(String s){
        byte[] b = {};
        // Null or blank input returns an empty array, whereas hexStringToBytes returns null.
        if(s == null || s.trim().equals("")){
            return b;
        }
        b = new byte[s.length() / 2];
        // An odd final character is dropped by the integer division, and a non-hex pair makes
        // Integer.parseInt throw NumberFormatException; "0aFF" gives {0x0A, (byte) 0xFF}.
        for (int i = 0; i < s.length() / 2; i++) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            int a = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
            b[i] = (byte) a;
        }
        return b;
    }

    // Hex(十六进制) 字符串 -> byte数组
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lower-case digits match the table in charToByte.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    //字符转换为byte
    public static byte charToByte(char c) {
        // Gives 0..15 for a hex digit and -1 for any other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // hexString 字节数组 返回一个字符串
    public static String byteArray2HexString(byte[] array) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : array) {
                // Each byte becomes two lower-case hex digits and a space, including a trailing
                // space; {0x0A, (byte) 0xFF} gives "0a ff ".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp + " ");
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] list2ByteArray(List<Byte> byteList) {
        byte[] array = null;
        // Null or empty input logs and returns null, not an empty array.
        if (byteList == null || byteList.isEmpty()) {
            MyLog.e(TAG, "byteList为空");
            return array;
        }
        int size = byteList.size();
        array = new byte[size];
        for (int i = 0; i < array.length; i++) {
            array[i] = byteList.get(i);
        }
        return array;
    }

    public static List<Byte> addBytes2List(List<Byte> byteList, byte[] array) {
        // Appends in place and returns the same list, so the reassignments in callers only chain
        // calls.
        for (int i = 0; i < array.length; i++) {
            byteList.add(array[i]);
        }
        return byteList;
    }

    public static List<Byte> addByte2List(List<Byte> byteList, byte b) {
        byteList.add(b);
        return byteList;
    }

    public static <T> byte[] concat(byte[] first, byte[] second) {
        // Copies first, then second after it; neither may be null.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static byte[] cutByteArray(byte[] bytes, int startPos, int byteLen) {
        // A zero length only logs and returns an empty array. A negative length makes new byte[]
        // throw NegativeArraySizeException, and a range past the end makes System.arraycopy throw
        // IndexOutOfBoundsException.
        if(byteLen <= 0){
            MyLog.e(TAG, "cutBytes: bytesLen="+bytes.length+" start="+startPos+ " len="+byteLen);
        }
        byte[] space = new byte[byteLen];
        System.arraycopy(bytes, startPos, space, 0, byteLen);
        return space;
    }

    //截取从startPos到结束位置length(不含)之间的字节
    public static byte[] cutByteArrayWithoutLen(byte[] bytes, int startPos, int length) {
        // length is an exclusive end index, not a count; startPos 2 with length 5 copies indexes
        // 2..4.
        byte[] space = new byte[length - startPos];
        System.arraycopy(bytes, startPos, space, 0, space.length);
        return space;
    }

    public static byte cutByte(byte[] bytes, int startPos) {
        return bytes[startPos];
    }

    public static byte sumCheck(byte[] bytes) {
        byte result = 0;
        int sum = 0;
        for (byte b : bytes) {
            // Sums the unsigned values. A total above 255 is negated in two's complement before
            // the low byte is kept: {0xFF, 0x02} sums to 257, becomes -257 (0xFFFFFEFF) and gives
            // 0xFF. Totals of 255 or less are returned unchanged.
            sum += b & 0xff;
        }
        if (sum > 255) {
            int t = ~sum + 1;
            sum = t;
        }
        result = (byte) (sum & 0xff);
        return result;
    }

    public static int byte2Int(byte b){
        return b & 0xff;//按读取的字节返回整数，256的余数
    }

    public static byte int2Byte(int i){
        return (byte) (i & 0xFF);
    }

    public static byte[] int2ByteArray(int a){
        // Big-endian inverse of byteArray2Int; 14 gives {0, 0, 0, 14}.
        return new byte[] {
            (byte)((a >> 24) & 0xFF ),
            (byte)((a >> 16) & 0xFF ),
            (byte)((a >> 8) & 0xFF ),
            (byte)(a & 0xFF)
        };
    }

    public static byte[] long2ByteArray(long a) {
        // Writes only the low 32 bits, so higher bits are lost and values from 2^31 upward read
        // back through byteArray2Int as negative.
        return new byte[] {
            (byte)((a >> 24) & 0xFF ),
            (byte)((a >> 16) & 0xFF ),
            (byte)((a >> 8) & 0xFF ),
            (byte)(a & 0xFF)
        };
    }

    public static int signed2UnsignedInt(byte b){
        // Same result as byte2Int; (byte) 0xAF gives 175.
        return b & 0xFF ;
    }

}
