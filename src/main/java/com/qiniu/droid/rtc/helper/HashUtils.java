/*
 * Folds values into an int hash by multiplying the running hash by 37 and adding the next value,
 * walking arrays element by element so that an array adds its contents rather than its identity.
 */
package com.qiniu.droid.rtc.helper;

import java.lang.reflect.Array;

/**
 * 哈希
 */
public final class HashUtils {

    /**
     * 哈希合并
     *
     * @param result 当前哈希
     * @param next   待合并的值
     * @return 合并后的哈希
     */
    public static int combineHash(int result, int next) {
        // Example: combineHash(1, 5) = 1 * 37 + 5 = 42; int arithmetic wraps silently on overflow.
        return scaleHash(result) + next;
    }

    /**
     * 值哈希
     *
     * @param result 哈希值
     * @param value  用于获取哈希的参数值
     * @return 哈希值
     */
    public static int hashValue(int result, Object value) {
        if (value == null) {
            result = combineHash(result, 0);
        } else if (!isArray2(value)) {
            result = combineHash(result, value.hashCode());
        } else {
            // Arrays of any depth recurse, and a null element adds 0, just as a null value does.
            for (int i = 0, length = Array.getLength(value); i < length; ++i) {
                result = hashValue(result, Array.get(value, i));
            }
        }
        return result;
    }

    private static boolean isArray2(Object object) {
        return object.getClass().isArray();
    }

    private static int scaleHash(int hash) {
        return hash * 37;
    }
}
