// Stand-in for the Qiniu beauty library loader. The native filter library is not part of this build, so
// it reports unavailable; the field stays writable so a test can switch the pass-through filter on.
package com.qiniu.droid.beauty;

public class BeautyLibrary {
    public static boolean available = false;
}
