// Stand-in for com.qiniu.android.dns.http.DnspodFree (happy-dns HTTP DNS): the HTTP DNS server
// address given is kept but never contacted; names are resolved through Java's system resolver.
package com.qiniu.android.dns.http;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;

public class DnspodFree implements IResolver {
    final String ip;
    private final Resolver system;

    public DnspodFree(String ip, int timeout) {
        this.ip = ip;
        this.system = new Resolver(null, timeout);
    }

    @Override
    public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
        return system.resolve(domain, info);
    }
}
