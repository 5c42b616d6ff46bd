/*
 * Maps each native library kind to a fixed library name and loads it. Loading takes either a full
 * path or a bare name, and failure comes back as false instead of an exception. InstanceHolder
 * gives a lazily created singleton whose initialization is thread-safe through class loading.
 */
package com.qiniu.droid.rtc.helper;

import com.qiniu.droid.beauty.BeautyLibrary;

import org.webrtc.Logging;

public class SharedLibraryNameHelper {

    public enum SoType {
        PL_SO_TYPE_BEAUTY, PL_SO_TYPE_AMIX;
    }

    private static class InstanceHolder {
        public static final SharedLibraryNameHelper INSTANCE = new SharedLibraryNameHelper();
    }

    public static SharedLibraryNameHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String beautyLibName;

    private String amixLibName;

    private SharedLibraryNameHelper() {
        beautyLibName = "qndroid_beauty";
        amixLibName = "qndroid_amix";
    }

    /**
     * A null soType throws NullPointerException from the switch. The default branch cannot be
     * reached with the two current constants.
     */
    public String getLibName(SoType soType) {

        switch (soType) {
            case PL_SO_TYPE_BEAUTY:
                return beautyLibName;
            case PL_SO_TYPE_AMIX:
                return amixLibName;
            default:
                throw new IllegalArgumentException(
                        "cannot support the so type:" + soType);
        }
    }


    /**
     * Returns BeautyLibrary.available unchanged. When log is true and the flag is false, it also
     * logs an error.
     */
    public static boolean checkBeautyAvailable(boolean log) {
        if (log && !BeautyLibrary.available) {
            Logging.e("SharedLibraryNameHelper", "Beauty is not available");
        }
        return BeautyLibrary.available;
    }

    /**
     * load beauty lib
     *
     * @return true if load successfully
     */
    public boolean loadBeautyLib() {
        return loadSharedLibrary(getLibName(SoType.PL_SO_TYPE_BEAUTY));
    }

    /**
     * load amix lib
     *
     * @return true if load successfully
     */
    public boolean loadAmixLib() {
        return loadSharedLibrary(getLibName(SoType.PL_SO_TYPE_AMIX));
    }

    /**
     * @param libName so name, contain or not contain '/'
     * @return true if load successfully
     */
    private boolean loadSharedLibrary(String libName) {
        // A name containing '/' goes to System.load as a file path. A bare name such as
        // "qndroid_beauty" goes to System.loadLibrary, which looks for libqndroid_beauty.so. Only
        // UnsatisfiedLinkError is caught and turned into false.
        if (libName == null)
            return false;
        try {
            if (libName.contains("/")) {
                System.load(libName);
            } else {
                System.loadLibrary(libName);
            }
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logging.e("SharedLibraryNameHelper", "Load error:" + e.getMessage());
            return false;
        }
    }
}
