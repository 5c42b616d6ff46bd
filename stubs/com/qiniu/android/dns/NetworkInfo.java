// Stand-in for com.qiniu.android.dns.NetworkInfo (happy-dns): only the default network value.
package com.qiniu.android.dns;

public class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
