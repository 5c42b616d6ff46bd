// Stand-in for com.qiniu.android.dns.local.AndroidDnsServer (happy-dns): the device's default
// resolver, here Java's system resolver.
package com.qiniu.android.dns.local;

import android.content.Context;

import com.qiniu.android.dns.IResolver;

public class AndroidDnsServer {
    public static IResolver defaultResolver(Context context) {
        return new Resolver(null, 3);
    }
}
