/*
 * Turns numbers and numeric strings into display text: one-decimal values, magnitudes scaled into
 * 万, 千万, 亿, 千亿, 兆 and 京, space-grouped thousands and clock-style durations, plus small string
 * helpers. The money formatters first trim the input with removeTailZero, then pick a unit from
 * the integer digit count and keep truncated digits after the point. Formatters are configured
 * once in the static initializer. getDurationText and contact both clear and reuse the one static
 * StringBuilder.
 */
package com.raldelia.live.util;

import com.raldelia.live.Comm.Constants;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 美化字符串格式
 * 
 */
public class StringUtil {
	/**
	 * Shared by format and intToString; the static block below sets HALF_UP rounding on it before
	 * any call can use it.
	 */
	private static DecimalFormat sDecimalFormat = new DecimalFormat("#.#");
	private static DecimalFormat sDecimalFormat2;
    private static DecimalFormat sDecimalFormat3;
    private static Pattern sIntPattern;
	private static Random sRandom;
	/**
	 * Scratch buffer for getDurationText and contact; each empties it before writing, so no text
	 * carries over between calls.
	 */
	private static StringBuilder sStringBuilder;

    static {
        sDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        sDecimalFormat2 = new DecimalFormat("#.##");
        sDecimalFormat2.setRoundingMode(RoundingMode.DOWN);
        sDecimalFormat3 = new DecimalFormat("##.##");
        sDecimalFormat3.setRoundingMode(RoundingMode.DOWN);
        sIntPattern = Pattern.compile("^[-\\+]?[\\d]*$");
        sRandom = new Random();
        sStringBuilder = new StringBuilder();
    }

	/**
	 * At most one decimal, rounded half up, with no trailing zero: 2.25 gives "2.3", 3.0 gives
	 * "3".
	 */
	public static String format(double number) {
		return sDecimalFormat.format(number);
	}
	
	/**
	 * 格式化数字,小于100000的数据以原始数据返回,更大的数据以"x万,x千万,x亿"返回
	 * 
	 * @param number
	 * @return
	 */
	public static String intToString(int number) {
		// Each branch divides by its unit and rounds to one decimal: 150000000 gives "1.5亿",
		// 25000000 gives "2.5千万", 123456 gives "12.3万".
		if (number >= 100000000) {
			return sDecimalFormat.format(number / 100000000.0d) + "亿";
		} else if (number >= 10000000) {
			return sDecimalFormat.format(number / 10000000.0d) + "千万";
		} else if (number >= 100000) {
			if (number >= 1000000) {
				return sDecimalFormat.format(number / 10000.0d) + "万";
			} else {
				return sDecimalFormat.format(number / 10000.0d) + "万";
			}
		} else if (number >= 1000) {
			// The pattern has no grouping, so 5000 stays "5000"; negative numbers fall through to
			// the plain branch below.
			return sDecimalFormat.format(number / 1.0d) + "";
		} else {
			return number + "";
		}
	}
	
	/**
	 *     去除浮点数多余的0
	 * 
	 * @param
	 * @return
	 */
	public static String delZeroEnd(String str){
	    // Only a fraction made of one to five zeros is cut: "12.00" gives "12", while "12.50" is
	    // returned unchanged.
	    if(!str.contains(".")){
	        return str;
	    }
	    String s = str.substring(str.indexOf("."));
	    if(s.equals(".0")||s.equals(".00")||s.equals(".000")||s.equals(".0000")||s.equals(".00000")){
	        str = str.substring(0, str.lastIndexOf("."));
	    }
	    return str;
	}
	
	/**
	 *     去除结尾的0和小数点
	 * 
	 * @param
	 * @return
	 */
	public static String removeTailZero(String str){
	    // Drops one trailing '0' or '.' per pass while a point remains: "12.500" gives "12.5",
	    // "100.0" gives "100". The loop ends once the point itself is gone, so zeros in the
	    // integer part survive.
	    while(str.contains(".")){
	        String s = str.substring(str.length()-1,str.length());
	        if(s.equals("0") || s.equals(".")){
	            str = str.substring(0, str.length()-1);
	        }else{
	            break;
	        }
	    }
	    return str;
	}
	
	/**
	 *     处理金额的单位关系到万,千万,亿
	 * 
	 * @param
	 * @return
	 */
	public static String moneyToString(String str){
	    String nosmall = "0";
	    str = removeTailZero(str);
	    // A value under 1000 keeps its fraction ("12.5" stays "12.5"); larger values lose it, and
	    // only the integer digits choose the unit below.
	    if(str.contains(".")){
	        String nostr = str.substring(0, str.indexOf("."));
	        if(nostr.length()<4){
	            return str;
	        }else{
	            str = nostr;
	        }
	    }
        // t1 holds the digits above the unit and t2 the next digit, truncated rather than rounded:
        // "123456" gives "12.3万", "120456" gives "12万" since a zero t2 is dropped. Eight digits
        // give 千万, nine to eleven 亿, twelve or more 千亿.
        if(str.length()<5){
            //1 - 4  ,显示他
            return str;
        }else if(str.length()<8){
          //5-7 .万
          String t1 = str.substring(0, str.length()-4);
            String t2 = str.substring(str.length()-4,str.length()-3);
            if(t2.equals("0")){
                return t1+"万";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            return t1+"."+t2+"万";
        }else if(str.length()<9){
            //8 千万
            String t1 = str.substring(0, str.length()-7);
            String t2 = str.substring(str.length()-7,str.length()-6);
            if(t2.equals("0")){
                return t1+"千万";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            return t1+"."+t2+"千万";
        }else if(str.length()<12){
            String t1 = str.substring(0, str.length()-8);
            String t2 = str.substring(str.length()-8,str.length()-7);
            if(t2.equals("0")){
                return t1+"亿";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            return t1+"."+t2+"亿";
        }else{
            // "123456789012" gives "1.2千亿"; longer inputs only lengthen t1.
            String t1 = str.substring(0, str.length()-11);
            String t2 = str.substring(str.length()-11,str.length()-10);
            if(t2.equals("0")){
                return t1+"千亿";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            return t1+"."+t2+"千亿";
        }
	}
	
	public static String getThousandth(String str){
        // Keeps one decimal when the trimmed input has one, otherwise four; unparseable text
        // prints as 0. Grouping commas become spaces, so under a comma-grouping locale "1234567.5"
        // gives "1 234 567.5" and "1234.56" gives "1 234.5600".
        str = removeTailZero(str);
        DecimalFormat matter1 = null;
        if(str.indexOf(".")>0){
            if(str.length()-str.indexOf(".")-1==0){
                matter1=new DecimalFormat("###,##0.");//保留0位小数
            }else if(str.length()-str.indexOf(".")-1==1){
                matter1=new DecimalFormat("###,##0.0");//保留1位小数
            }else{
                matter1=new DecimalFormat("###,##0.0000");//保留4位小数
            }
        }else{
            matter1=new DecimalFormat("###,##0");
        }
        double number = 0;
        try {
            number = Double.parseDouble(str);
        } catch (Exception e) {
        }
        return matter1.format(number).replace(',',' ');
	}

	/**
	 *     处理金额的单位关系到万,亿,兆,京
	 * 
	 * @param
	 * @return
	 */
	public static String moneyToStringWanJing(String str){
	    String nosmall = "0";
	    str = removeTailZero(str);
	    if(str.contains(".")){
	        String nostr = str.substring(0, str.indexOf("."));
	        if(nostr.length()<4){
	            return str;
	        }else{
	            str = nostr;
	        }
	    }
        // Units step every four digits and t2 keeps two truncated digits: "123456" gives "12.34万",
        // "120056" gives "12万", and a three- or four-digit t1 drops t2, so "1234567" gives "123万".
        if(str.length()<5){
            //1 - 4  ,显示他
            return str;
        }else if(str.length()<9){
          //5-8 万
          String t1 = str.substring(0, str.length()-4);
            String t2 = str.substring(str.length()-4,str.length()-2);
            if(t2.equals("00")){
                return t1+"万";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            if(t1.length()==3 || t1.length() == 4){
                return t1+"万";
            }else{
                return t1+"."+t2+"万";
            }
        }else if(str.length()<13){
            //9-12 亿
            String t1 = str.substring(0, str.length()-8);
            String t2 = str.substring(str.length()-8,str.length()-6);
            if(t2.equals("00")){
                return t1+"亿";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            if(t1.length()==3 || t1.length() == 4){
                return t1+"亿";
            }else{
                return t1+"."+t2+"亿";
            }
        }else if(str.length()<17){
            String t1 = str.substring(0, str.length()-12);
            String t2 = str.substring(str.length()-12,str.length()-10);
            if(t2.equals("00")){
                return t1+"兆";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            if(t1.length()==3 || t1.length() == 4){
                return t1+"兆";
            }else{
                return t1+"."+t2+"兆";
            }
        }else if(str.length()<21){
            String t1 = str.substring(0, str.length()-16);
            String t2 = str.substring(str.length()-16,str.length()-14);
            if(t2.equals("00")){
                return t1+"京";
            }
            if(t1==null||t1.equals("")){
                t1 = nosmall;
            }
            if(t1.length()==3 || t1.length() == 4){
                str= t1+"京";
            }else{
                str= t1+"."+t2+"京";
            }
        }
        // With 21 or more integer digits no branch matches, and the digits come back without a
        // unit.
        return str;
	}

	/**
	 * 判断字符串是否是整数
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isInt(String src) {
		// Any number of digits is accepted, so a match does not mean the value fits in an int.
		return sIntPattern.matcher(src).matches();
	}
	
	/**
	 *     转录像时间
	 */
	public static String getDurationText(long duration){
	    // Hours appear only when non-zero; minutes and seconds always take two digits: 3723000
	    // gives "01:02:03", 65000 gives "01:05".
	    int h = (int)(duration/(60*60*1000));
	    int m = (int)(duration%(60*60*1000)/(60*1000));
	    int s = (int)(duration%(60*1000)/1000);
	    sStringBuilder.delete(0, sStringBuilder.length());
	    if(h>0){
	        if(h<10){
	            sStringBuilder.append("0");
	        }
	        sStringBuilder.append(String.valueOf(h));
	        sStringBuilder.append(":");
	    }
	    if(m>0){
	        if(m<10){
	            sStringBuilder.append("0");
	        }
	        sStringBuilder.append(String.valueOf(m));
	        sStringBuilder.append(":");
	    }else{
	        sStringBuilder.append("00:");
	    }
	    if(s>0){
	        if(s<10){
	            sStringBuilder.append("0");
	        }
	        sStringBuilder.append(String.valueOf(s));
	    }else{
	        sStringBuilder.append("00");
	    }
	    return sStringBuilder.toString();
	}
	
	/**
	 *     传递多个字符串进行合并返回
	 * 
	 * @param strings
	 * @return
	 */
	public static String contact(String... strings){
	    // Joins in argument order; a null element is appended as "null".
	    sStringBuilder.delete(0, sStringBuilder.length());
	    for(String s : strings){
	        sStringBuilder.append(s);
	    }
	    return sStringBuilder.toString();
	}

	public static boolean compareString(String str1,String str2){
		// Null-safe equality: two nulls match, one null does not.
		if(str1 == null && str2 == null){
			return true;
		}

		if(str1 == null || str2 == null){
			return false;
		}

		return str1.equals(str2);
	}

	public static String jointOssImg(String url){

		// Null or empty gives "" with no host; otherwise the path follows Constants.OSS_COMMHOST
		// directly, with no separator added.
		if(url == null || url.equals("")){
			return "";
		}
		String urlNew = Constants.OSS_COMMHOST + url;
		return urlNew;
	}
}
