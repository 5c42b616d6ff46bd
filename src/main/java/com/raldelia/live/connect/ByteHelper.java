/*
 * Static byte-array helpers for the packet code: copying a slice, joining two arrays, reading four
 * bytes as a big-endian int and printing bytes as spaced hex.
 */
package com.raldelia.live.connect;

import java.util.Arrays;

public class ByteHelper {
    /**
     * Returns null when len is zero or negative; otherwise copies len bytes from pos, throwing if
     * that runs past the source.
     */
    public static  byte[] getSubAry(byte[] rec_data,int pos,int len)
    {

        if(len<=0) return null;
        byte[] temp = new byte[len];
        System.arraycopy(rec_data, pos, temp, 0, temp.length);
        return temp;
    }


    /**
     * 将byte数组按高位在前转换为 int值（format 未参与转换）
     * @param bbs
     * @param format
     * @return
     */
    public static int getInt32(byte[] bbs,DataFormat format){
        int res=0;
        // Masking with 0xFF keeps a negative byte from filling the upper bits; bytes 00 00 01 02
        // give 258.
        res=  (bbs[0]&0xFF)<<24 | (bbs[1]&0xFF)<<16 | (bbs[2]&0xFF)<<8| bbs[3]&0xFF ;
        return res;
    }



    public enum DataFormat{
        ABCD,
        DCBA,
    }




    /**
     * 将源byte 和 要合并的 byte 合并
     * @param ary_data
     * @param ary_data_2_add
     * @return
     */
    public static byte[] AryByteADD(byte[] ary_data,byte[] ary_data_2_add){
        byte[] tempByte=Arrays.copyOf(ary_data,ary_data.length+( ary_data_2_add).length);
        System.arraycopy( ary_data_2_add,0,tempByte,ary_data.length,ary_data_2_add.length);
        return tempByte;
    }

    public static String getHexStr(byte[] b) {
        return getHexStr(b," ");
    }


    public static String getHexStr(byte[] b,String after) {
        if(b == null) return "";
        try {
            StringBuilder sb=new StringBuilder();
            for (byte aB : b) {
                // Each byte becomes two lowercase hex digits followed by the separator, so {0x0A,
                // 0xFF} gives "0a ff ".
                String s = Integer.toHexString(aB & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s + after);
            }
            return sb.toString();
        }catch (Exception ex){
            return "";
        }
    }

}
