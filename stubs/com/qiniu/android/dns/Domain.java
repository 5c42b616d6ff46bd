// Stand-in for com.qiniu.android.dns.Domain (happy-dns): a host name to look up.
package com.qiniu.android.dns;

public class Domain {
    public final String domain;

    public Domain(String domain) {
        this.domain = domain;
    }
}
