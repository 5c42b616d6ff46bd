// Stand-in for com.qiniu.android.dns.DnsManager (happy-dns): asks its resolvers in order (null ones
// skipped) and returns the first non-empty answer as addresses without host names.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsManager {
    private final NetworkInfo info;
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.info = info == null ? NetworkInfo.normal : info;
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }

    /** True for a dotted IPv4 address or an IPv6 literal. */
    public static boolean validIP(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        if (ip.indexOf(':') >= 0) {
            return ip.matches("[0-9a-fA-F:.\\[\\]]+");
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public InetAddress[] queryInetAdress(Domain domain) throws IOException {
        if (domain == null || domain.domain == null || domain.domain.trim().isEmpty()) {
            throw new IOException("empty domain");
        }
        if (validIP(domain.domain)) {
            return new InetAddress[]{InetAddress.getByAddress(InetAddress.getByName(domain.domain).getAddress())};
        }
        IOException last = null;
        for (IResolver resolver : resolvers) {
            if (resolver == null) {
                continue;
            }
            try {
                Record[] records = resolver.resolve(domain, info);
                if (records != null && records.length > 0) {
                    InetAddress[] addresses = new InetAddress[records.length];
                    for (int i = 0; i < records.length; i++) {
                        addresses[i] = InetAddress.getByAddress(InetAddress.getByName(records[i].value).getAddress());
                    }
                    return addresses;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new UnknownHostException(domain.domain);
    }
}
