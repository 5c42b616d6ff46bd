// Stand-in for com.qiniu.android.dns.local.Resolver (happy-dns): resolves through Java's own system
// resolver. The DNS server address given is kept but never contacted.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;

public class Resolver implements IResolver {
    final InetAddress address;
    final int timeout;

    public Resolver(InetAddress address, int timeout) {
        this.address = address;
        this.timeout = timeout;
    }

    @Override
    public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
        InetAddress[] found = InetAddress.getAllByName(domain.domain);
        Record[] records = new Record[found.length];
        for (int i = 0; i < found.length; i++) {
            records[i] = new Record(found[i].getHostAddress(),
                    found[i] instanceof Inet6Address ? Record.TYPE_AAAA : Record.TYPE_A);
        }
        return records;
    }
}
