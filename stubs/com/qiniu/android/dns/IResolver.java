// Stand-in for com.qiniu.android.dns.IResolver (happy-dns): one way of resolving a domain.
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    Record[] resolve(Domain domain, NetworkInfo info) throws IOException;
}
