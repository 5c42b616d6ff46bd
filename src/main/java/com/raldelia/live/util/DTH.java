package com.raldelia.live.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data type helper: lenient conversions of loosely typed values (fastjson or org.json values,
 * raw map/list entries, SharedPreferences values, user text). Nothing here throws: a value that
 * cannot be read gives "" / 0 / false, or null for getMap/getList.
 */
public class DTH {

    /** Never null: null gives "", maps and lists give their JSON text. */
    public static String getStr(Object o) {
        if (o == null) return "";
        if (o instanceof String) return (String) o;
        if (o instanceof BigDecimal) return ((BigDecimal) o).toPlainString();
        if (o instanceof Map || o instanceof Collection) {
            try {
                return JSON.toJSONString(o);
            } catch (Exception e) {
                return o.toString();
            }
        }
        return o.toString();
    }

    /** The default is used when the value is null. */
    public static String getStr(Object o, String def) {
        return o == null ? def : getStr(o);
    }

    public static int getInt(Object o) {
        return getInt(o, 0);
    }

    /** Numbers are truncated, text is parsed ("0123" gives 123, "12.5" gives 12); else def. */
    public static int getInt(Object o, int def) {
        if (o == null) return def;
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        Double d = parse(o);
        return d == null ? def : d.intValue();
    }

    public static long getLong(Object o) {
        if (o == null) return 0L;
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Boolean) return (Boolean) o ? 1L : 0L;
        String s = o.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            Double d = parse(s);
            return d == null ? 0L : d.longValue();
        }
    }

    public static float getFloat(Object o) {
        if (o == null) return 0f;
        if (o instanceof Number) return ((Number) o).floatValue();
        Double d = parse(o);
        return d == null ? 0f : d.floatValue();
    }

    public static boolean getBool(Object o) {
        return getBool(o, false);
    }

    /** Booleans as they are; numbers are true when not 0; text "true"/"1" is true. */
    public static boolean getBool(Object o, boolean def) {
        if (o == null) return def;
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        String s = o.toString().trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        Double d = parse(s);
        return d == null ? def : d != 0;
    }

    /** The map itself, a map parsed from JSON text or an org.json object, otherwise null. */
    public static Map getMap(Object o) {
        if (o == null) return null;
        if (o instanceof Map) return (Map) o;
        try {
            String s = (o instanceof String || o.getClass().getName().startsWith("org.json.")) ? o.toString().trim() : null;
            if (s != null && s.startsWith("{")) return JSON.parseObject(s);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** The list itself, a list parsed from JSON text or an org.json array, otherwise null. */
    public static List getList(Object o) {
        if (o == null) return null;
        if (o instanceof List) return (List) o;
        if (o instanceof Object[]) return Arrays.asList((Object[]) o);
        try {
            String s = (o instanceof String || o.getClass().getName().startsWith("org.json.")) ? o.toString().trim() : null;
            if (s != null && s.startsWith("[")) return JSON.parseArray(s);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static Double parse(Object o) {
        String s = o.toString().trim();
        if (s.isEmpty()) return null;
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
