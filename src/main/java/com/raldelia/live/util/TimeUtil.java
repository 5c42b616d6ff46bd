/*
 * Converts between date strings, Date objects and epoch milliseconds or seconds, builds
 * clock-style and relative labels, and counts days in months. Parsing and full-timestamp output
 * mostly pin "GMT+8". Calendar.getInstance and formatters built without a zone follow the JVM
 * default, which setTimeZone, getDateTimeSecond and delayDate overwrite process-wide. Two static
 * formatters are reused: dateFormat for "yyyy-MM-dd" in the default zone captured at class load,
 * and dateFormat2 for full timestamps in GMT+8.
 */
package com.raldelia.live.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Each method reads these when it builds a formatter, but dateFormat and dateFormat2 took
     * their patterns once at class load.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String ADVICE_FORMAT = "yyyyMMddHHmmss";
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String DATE_FORMAT_NO_CONNECTOR = "yyyyMMdd";
    public static String CHINA_TIME_STRING = "GMT+8";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
    private static SimpleDateFormat dateFormat2 = new SimpleDateFormat(TIME_FORMAT);
    static {
        dateFormat2.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_STRING));
    }

    public static String date2String(Date date) {
        // The zone is fixed at GMT+8, so epoch 0 prints with hour 08.
        return dateFormat2.format(date);
    }

    public static String date2String(Date date, String formatStr) {
        // Uses the current default zone, so output can differ from the one-argument overload.
        return new SimpleDateFormat(formatStr).format(date);
    }

    public static Date string2Date(String date) {
        Date date2 = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            format.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_STRING));
            date2 = format.parse(date);
        } catch (ParseException e) {
            // Parse errors are printed and turned into null for the caller.
            e.printStackTrace();
            date2 = null;
        }
        return date2;
    }
    /**
     * 计算当前年份到现在的年龄
     * @param birthdayStr  生日字符串
     * @return
     */
    public static int getAgeByBirthday(String birthdayStr) {
    	// DateFormat.parse may stop before the end of the text, so a longer string starting with a
    	// four-digit year is read by that year alone.
    	Date birthday = string2Date(birthdayStr,"yyyy");
    	Calendar cal = Calendar.getInstance();
    	// The current year is taken before the zone and time change. The count includes the
    	// current year, so a birth year Y seen in year Y+24 gives 25.
    	int currentYearInt = cal.get(Calendar.YEAR);
    	cal.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_STRING));
    	cal.setTime(birthday);
    	return (currentYearInt - cal.get(Calendar.YEAR) + 1);
    }

    public static Date string2Date(String date, String formatStr) {
        Date date2 = null;
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        format.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_STRING));
        try {
            date2 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date2 = null;
        }
        return date2;
    }

    public static Date string2Date(String date, String formatStr,String timeZoneString) {
        Date date2 = null;
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneString));
        try {
            date2 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date2 = null;
        }
        return date2;
    }

    public static long date2Long(Date date) {
        return date.getTime();
    }

    public static String getAdviceTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ADVICE_FORMAT);
        return dateFormat.format(new Date());
    }

    public static Date long2Date(long time) {
        return new Date(time);
    }

    public static long string2Long(String date) {
        // Unparseable text makes string2Date return null, and date2Long then throws
        // NullPointerException.
        return date2Long(string2Date(date));
    }

    public static String getDateDay() {
        // Uses the shared dateFormat, so the day follows the zone captured at class load.
        return dateFormat.format(new Date());
    }

    public static String long2String(Long time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(CHINA_TIME_STRING));
        // DateFormat.format takes a Number as epoch milliseconds, so the boxed Long prints in
        // GMT+8.
        return format.format(time);
    }

    public static String long2String(Long time,String formatStr,String timeZoneString) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        format.setTimeZone(TimeZone.getTimeZone(timeZoneString));
        return format.format(time);
    }

    public static void setTimeZone() {
        // Changes the default for the whole JVM, so every later Calendar.getInstance and zone-less
        // SimpleDateFormat, here and elsewhere, follows it.
        TimeZone.setDefault(TimeZone.getTimeZone(CHINA_TIME_STRING));
    }

    public static void setTimeZone(String timeZone) {
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }

    public static Date getNowTime() {
        return new Date();
    }

    /** 获得当前UTC标准时间的Date */
    public static Date getUtcDate() {
        // The zone only changes how fields are read; the returned instant is now, the same as new
        // Date().
        Calendar c = Calendar.getInstance();
        c.setTimeZone((TimeZone.getTimeZone("GMT")));
        return c.getTime();
    }

    /** 获得当前UTC标准时间的毫秒数 */
    public static long getUtcTimeMillis() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        cal.setTimeZone(timeZone);
        return cal.getTimeInMillis();
    }

    /**
     * 返回从1970年1月1日开始的秒数
     */
    public static long getUtcTime() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        cal.setTimeZone(timeZone);
        // Whole seconds of the current instant, truncated.
        return cal.getTimeInMillis() / 1000;
    }
//正常UTC返回，本地时间，转换到秒
    public static long getTimeUTCSecond(String date){
        // Both strings parse in the default zone, so the offset cancels and the text is read as if
        // it were UTC: a string eight hours past the epoch string gives 28800 in any zone. Any
        // parse error returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date3 = null;
        Date date4 = null;
        try {
            date3 = sdf.parse(date);
            date4 = sdf.parse("1970-01-01 00:00:00");
        } catch (ParseException e) {
            return 0;
        }
        return (date3.getTime() - date4.getTime())/1000;
    }

    public static long getNowTimeSecond() {
        return ms2Second(getNowTime().getTime());
    }

    public static long getDateTimeSecond(String date) {
        // Sets the default zone to GMT+8 as a side effect; string2Long already parses in GMT+8.
        setTimeZone();
        return ms2Second(string2Long(date));
    }

    /** day是正数的时候，表示往后，负数表示往前 */
    public static Date delayDate(String date, int day, int hour, int minute, int second) {
        // Setting the default first makes the calendar arithmetic run in the zone the string was
        // parsed in. Calendar.add normalises overflow, so minute 90 moves an hour and a half, and
        // negative values move back.
        setTimeZone();
        Calendar c = Calendar.getInstance();
        c.setTime(string2Date(date));
        c.add(Calendar.DAY_OF_MONTH, day);// 今天+天
        c.add(Calendar.HOUR_OF_DAY, hour);
        c.add(Calendar.MINUTE, minute);
        c.add(Calendar.SECOND, second);
        return c.getTime();
    }

    public static String delayDateString(String date, int day, int hour, int minute, int second) {
        // Unlike delayDate, this leaves the default zone alone, and it prints the result in GMT+8
        // through date2String.
        Calendar c = Calendar.getInstance();
        c.setTime(string2Date(date));
        c.add(Calendar.DAY_OF_MONTH, day);// 今天+天
        c.add(Calendar.HOUR_OF_DAY, hour);
        c.add(Calendar.MINUTE, minute);
        c.add(Calendar.SECOND, second);
        return date2String(c.getTime());
    }

    /** day是正数的时候，表示往后，负数表示往前 */
    public static Date delayDays(String date, int day) {
        Calendar c = Calendar.getInstance();
        // Unreadable input gives a null date, and Calendar.setTime then throws
        // NullPointerException.
        c.setTime(string2Date(date));
        c.add(Calendar.DAY_OF_MONTH, day);// 今天+天
        return c.getTime();
    }

    public static long ms2Second(long ms) {
        // Truncates toward zero: 1999 gives 1, -1500 gives -1.
        return ms / 1000;
    }

    public static long subTime(Date oldDate, Date date) {

        return ms2Second(oldDate.getTime() - date.getTime());
    }
    
    /**
     * 获取时间差毫秒
     * @param oldDate  14点
     * @param date    13时50分
     * @return
     */
    public static long subTime_mil(Date oldDate, Date date) {

        // Positive when oldDate is later; the documented 14:00 and 13:50 give 600000.
        return oldDate.getTime() - date.getTime();
    }

    /** 获取分钟:秒 格式 */
    public static String getMinuteSecondTime(int second) {
        // GMT makes the value a plain duration. With no hour field, minutes wrap each hour, so
        // 3725 gives "02:05". second * 1000 is int arithmetic, so inputs above 2147483 overflow.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(second * 1000);
    }
    
    /**
     * 得到小时:分:秒
     */
    public static String getHourMinuteSecondTime(int second) {
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    	// HH wraps at 24 hours: 90000 gives "01:00:00".
    	return sdf.format(second * 1000);
    }

    public static String formatTimeS(int time) {
        // Under a minute shows seconds (45 gives "45秒"), and under an hour shows minutes to one
        // decimal (150 gives "2.5分钟", 630 gives "10.5分钟"). Otherwise it shows hours (5400 gives
        // "1.5h", 36000 gives "10.0h").
        if(time < 60) {
            return "" + time + "秒";
        }else if (time< 10 * 60) {
            DecimalFormat df = new DecimalFormat("0.0");
            float i = time / 60.0f;
            return df.format(i) + "分钟";
        }else if(time < 60 * 60) {
            DecimalFormat df = new DecimalFormat("00.0");
            float i = time / 60.0f;
            return df.format(i) + "分钟";
        }else if(time < 10 * 60 * 60) {
            DecimalFormat df = new DecimalFormat("0.0");
            float i = time / (60.0f * 60);
            return df.format(i) + "h";
        }else {
            DecimalFormat df = new DecimalFormat("00.0");
            float i = time / (60.0f * 60);
            return df.format(i) + "h";
        }

    }
    /**
     *     get the first date string of the month of the given date
     * @param date  
     * @return
     */
    public static String getStartDayOfMonth(Date date){
        long firstLong = date.getTime();
        Calendar calendar = Calendar.getInstance();
        
        // Day 1 of the same month in the default zone, printed through dateFormat so only the date
        // shows.
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);//时
        calendar.set(Calendar.MINUTE,0);//分
        calendar.set(Calendar.SECOND,0);//秒
        calendar.set(Calendar.MILLISECOND,0);//毫秒
        Date firsDate = calendar.getTime();
        return dateFormat.format(firsDate);
    }
    
    /**
     *      get  the last date string of the month of the given date
     * @param date
     * @return
     */
    public static String getEndDayOfMonth(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives 28 to 31 for that month and year, so leap-year February ends on
        // day 29.
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        Date lastDate = calendar.getTime();
        return dateFormat.format(lastDate);
    }
    
    
    public static String getDayAndHourSecond(String time) {
        try {
            // Parsed in GMT+8 but printed by a new default-zone formatter, so the hour shifts when
            // the default differs. Unparseable input returns unchanged.
            Date date = dateFormat2.parse(time);
            return new SimpleDateFormat("dd日HH:mm").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 今日显示时间（21:45），昨天显示"昨天"，更早的时间显示"MM月dd日"，解析失败时原样返回
     */
    public static String getMsgTime(String time) {
        try {
            Date date = dateFormat2.parse(time);
            // isToday and isYesterday compare in the default zone.
            if (isToday(date)) {
                return new SimpleDateFormat("HH:mm").format(date);
            } else if (isYesterday(date)) {
                return "昨天";
            }
            return new SimpleDateFormat("MM月dd日").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    
  //判断选择的日期是否是今天
    public static boolean isToday(Date date) {
        Calendar calendarToDay = Calendar.getInstance();
        calendarToDay.setTime(new Date(System.currentTimeMillis()));
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        // Year and day-of-year must both match, so the same day number in another year is not
        // today.
        if (calendarDate.get(Calendar.YEAR) == calendarToDay.get(Calendar.YEAR)
                && calendarDate.get(Calendar.DAY_OF_YEAR)
                        - calendarToDay.get(Calendar.DAY_OF_YEAR) == 0) {
            return true;
        } else {
            return false;
        }
    }
    //判断选择的日期是否是昨天
    public static boolean isYesterday(Date date) {
        Calendar calendarYesterday = Calendar.getInstance();
        calendarYesterday.setTime(new Date(System.currentTimeMillis()));
        // Calendar.add crosses the year boundary, so on a year's first day the previous year's
        // last day counts as yesterday.
        calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);

        if (calendarDate.get(Calendar.YEAR) == calendarYesterday.get(Calendar.YEAR)
                && calendarDate.get(Calendar.DAY_OF_YEAR)
                        == calendarYesterday.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else
            return false;
    }

    public static String getYearMonthByDate(Date date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月");
        String strDate = sdf1.format(date);
        return strDate;
    }
    
    /**
     * 返回时间差,类似"刚刚,1分钟前，1小时前"
     * 传过来的时间，格式是yyyy-MM-dd'T'HH:mm:ss
     * @param time
     * @return
     */
    public static String getTimeDiff(String time){
    	if(TextUtils.isEmpty(time)){
    		return "";
    	}
    	StringBuilder sb=new StringBuilder();
    	// The pattern has no zone, so the time is read in the default zone. Only the largest
    	// non-zero unit is shown, truncated: 3 days 5 hours gives "3天前", 90 minutes gives "1小时前".
    	SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	try {
			Date attentionDate=format.parse(time);
			Date date=new Date();
			long result= date.getTime()-attentionDate.getTime();
			long day=result/86400000L;
			long day_mod=result%86400000L;
			
			if(day>0){
				sb.append(day);
				sb.append("天前");
				return sb.toString();
			}
			long hour=day_mod/3600000L;
			long hour_mod=day_mod%3600000L;
			if(hour>0){
				sb.append(hour);
				sb.append("小时前");
				return sb.toString();
			}
			
			long min=hour_mod/60000L;
			long min_mod=hour_mod%60000L;
			if(min>0){
				sb.append(min);
				sb.append("分钟前");
				return sb.toString();
			}
			
			long second=min_mod/1000L;
			// Reached with under a minute elapsed or with a future time, whose negative result
			// leaves every quotient above non-positive; both show "刚刚".
			if(second>=0 || result<0){
				sb.append("");
				sb.append("刚刚");
				return sb.toString();
			}
			return sb.toString();
		} catch (ParseException e) {
			return "";
		}

    }
    
    public static int getYear(){
    	return Calendar.getInstance().get(Calendar.YEAR);
    }

    
    /**
     * 根据指定的年份和月份，得到所有的天
     */
    public static List<String> getMonthDaysArray(int year,int month){
    	List<String> days = new ArrayList<String>();
    	// One "N日" entry per day: 29 entries for February of a leap year.
    	int dayCount  = getMonthDays(year, month);
    	for(int i = 1 ; i<=dayCount ;i++){
    		days.add(i+"日");
    	}
    	return days;
    }
    
    public static int getMonthDays(int year, int month) {
        // Out-of-range months move one step only: any month above 12 becomes January of the next
        // year, and any month below 1 becomes December of the previous year, keeping the array
        // index in range.
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] arr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int days = 0;
        if (isLeapYear(year)) {
            arr[1] = 29; // 闰年2月29天
        }
        try {
            days = arr[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return days;
    }
    
    /**
     * 是否闰年
     */
    public static boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: a century year is leap only when
        // divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }
}
