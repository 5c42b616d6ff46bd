// Stand-in for com.qiniu.android.dns.Record (happy-dns): one resolved address.
package com.qiniu.android.dns;

public class Record {
    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;

    public final String value;
    public final int type;

    public Record(String value, int type) {
        this.value = value;
        this.type = type;
    }
}
