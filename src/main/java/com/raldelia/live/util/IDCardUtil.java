package com.raldelia.live.util;

import java.util.Calendar;

/**
 * Checks of the 18-digit resident identity number: 17 digits and a check character, a real
 * date of birth in digits 7-14 and the ISO 7064 mod 11-2 check character. Also the age from the
 * number and the masked forms of a name and a number.
 */
public class IDCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid(String cardId) {
        if (cardId == null) {
            return false;
        }
        String id = cardId.trim().toUpperCase();
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /** Full years of age today from the date of birth in the number; -1 if it cannot be read. */
    public static int getAge(String cardId) {
        if (cardId == null || cardId.trim().length() != 18) {
            return -1;
        }
        String birth = cardId.trim().substring(6, 14);
        if (!isValidBirthday(birth)) {
            return -1;
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /** "张三" becomes "张*", "欧阳娜娜" becomes "欧**娜". */
    public static String getDesensitizedNameXingCenter(String name) {
        if (name == null || name.length() < 2) {
            return name == null ? "" : name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        return name.charAt(0) + stars(name.length() - 2) + name.charAt(name.length() - 1);
    }

    /** Keeps the first 3 and the last 4 characters, e.g. "110***********123X". */
    public static String getDesensitizedCardIdXingCenter(String cardId) {
        if (cardId == null || cardId.length() <= 7) {
            return cardId == null ? "" : cardId;
        }
        return cardId.substring(0, 3) + stars(cardId.length() - 7) + cardId.substring(cardId.length() - 4);
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        if (!yyyyMMdd.matches("\\d{8}")) {
            return false;
        }
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        return !date.after(now);
    }

    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
