/*
 * A generic mutable box whose public value field starts null and can be written by any holder of
 * the box.
 */
package com.qiniu.droid.rtplayer.util;

public class Holders {
    public static class ValueHolder<T> {
        public ValueHolder() {
        }

        public T value;
    }
}
