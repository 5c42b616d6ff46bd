/*
 * Static helpers that report device and app facts, decode and convert bitmaps, and build a DNS
 * resolver chain. The device name comes from Build fields passed through sanitizeModel and then
 * filterPrintable. Each image decode first reads only the bounds, picks a sample size with
 * calculateInSampleSize, and then decodes for real. The class has no fields, so each call reads
 * system services, shared preferences or the Build constants again.
 */
package com.qiniu.droid.rtc.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Random;

public final class DeviceUtils {
    /**
     * A square screen gives false, because width must be strictly greater than height.
     */
    public static boolean isLandscape(Context context) {
        Point screenSize = getScreenSize(context);
        return screenSize.x > screenSize.y;
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        // Fills the Point with the display width and height in pixels.
        windowManager.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }

    public static void assertTrue(boolean value) {
        if (!value) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * A null context gives false instead of throwing. The check runs against this process's own
     * pid and uid.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkPermission(
                permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both getBytes and new String use the platform default charset. Malformed Base64 gives null
     * instead of throwing, and a null input throws NullPointerException.
     */
    public static String base64Decode(String data) {
        try {
            return new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Keeps only characters from 32 through 126, which drops control characters and all non-ASCII
     * text, so "a\tb" becomes "ab". The value must not be null.
     */
    public static String filterPrintable(String value) {
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i = 0, len = value.length(); i < len; i++) {
            c = value.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the manufacturer string starts with one of the listed prefixes, ignoring
     * case, or already appears inside the model. For example, "Xiaomi" with model "MI 8" is kept,
     * but "samsung" with model "samsung SM-X" gives null, so the name is not doubled.
     */
    private static String sanitizeModel(String type, String model) {
        String lowerType = type.toLowerCase(Locale.getDefault());
        if (lowerType.startsWith("unknown")
                || lowerType.startsWith("alps")
                || lowerType.startsWith("android")
                || lowerType.startsWith("sprd")
                || lowerType.startsWith("spreadtrum")
                || lowerType.startsWith("rockchip")
                || lowerType.startsWith("wondermedia")
                || lowerType.startsWith("mtk")
                || lowerType.startsWith("mt65")
                || lowerType.startsWith("nvidia")
                || lowerType.startsWith("brcm")
                || lowerType.startsWith("marvell")
                || model.toLowerCase(Locale.getDefault()).contains(lowerType)) {
            return null;
        }
        return type;
    }

    /**
     * Keeps the upper 16 bits, for example 0x00030002 becomes 3.
     */
    private static int getHighWord(int x) {
        return (x & 0xffff0000) >> 16;
    }

    /**
     * Returns only the major OpenGL ES version from the high word of reqGlEsVersion. When the
     * version is undefined it falls back to 1.
     */
    public static int getGlesVersion(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED) {
            return getHighWord(configurationInfo.reqGlEsVersion);
        } else {// OpenGL ES version is not supported.
            return 1;
        }
    }

    /**
     * Trims and filters the string so it holds only printable ASCII.
     */
    public static String getOsInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("os version:")
                .append(Build.VERSION.RELEASE)
                .append(", Android SDK_INT:")
                .append(Build.VERSION.SDK_INT)
                .append(", SoC Hardware:")
                .append(Build.HARDWARE);
        return filterPrintable(sb.toString().trim());
    }

    /**
     * Tries MANUFACTURER first and falls back to BRAND when sanitizeModel rejects it. For example,
     * manufacturer "Xiaomi" with model "MI 8" gives "Xiaomi_MI_8". When both are rejected, only
     * the model is used, with spaces turned into underscores.
     */
    public static String getDeviceModel() {
        String model = Build.MODEL.trim();
        String type = Build.MANUFACTURER.trim();
        String manufacturer = sanitizeModel(type, model);
        if (TextUtils.isEmpty(manufacturer)) {
            type = Build.BRAND.trim();
            manufacturer = sanitizeModel(type, model);
        }
        // The trailing space becomes an underscore in the return line below.
        manufacturer = (manufacturer == null) ? "" : manufacturer + " ";
        return filterPrintable(manufacturer + model).replace(" ", "_");
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Joins the current millis and a random value from 0 to 998 as text, with no separator or
     * padding, so millis 1000 and draw 7 give "10007".
     */
    public static String generateRequestId() {
        Random r = new Random();
        return "" + System.currentTimeMillis() + r.nextInt(999);
    }

    public static boolean isHuawei() {
        // The comparison ignores case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static long nextPositiveLong() {
        Random r = new Random();
        return Math.abs(r.nextLong());
    }

    public static boolean isTestingEnv(Context context) {
        // Reads a flag stored in a private preferences file and returns false when it has never
        // been written.
        SharedPreferences prefs = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return prefs.getBoolean("QNRTCTestingEnvEnabled", false);
    }

    public static String getTestingMcuAddr(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.qiniu.rtn.testing", Context.MODE_PRIVATE);
        return prefs.getString("QNRTCTestingEnvMcuAddr", "");
    }

    /**
     * Builds each BigDecimal from Double.toString, so the decimal form is divided and not the
     * exact binary value. Rounding is toward zero at the given scale, so (10, 3, 2) gives 3.33 and
     * (-10, 3, 2) gives -3.33. Division by zero is caught and returns 0.
     */
    public static double divideDecimal(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0d;
        }
    }

    /**
     * Builds the resolvers in order: a fixed-address resolver, then DnspodFree at a fixed address,
     * then the system resolver.
     */
    public static DnsManager createDnsManager(Context context) {
        Resolver resolver = null;
        try {
            resolver = new Resolver(InetAddress.getByName("223.5.5.5"), 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DnspodFree dnspodFree = new DnspodFree("119.29.29.29", 3);
        IResolver androidDnsServer = AndroidDnsServer.defaultResolver(context);
        DnsManager dnsManager = new DnsManager(NetworkInfo.normal, new IResolver[]{resolver, dnspodFree, androidDnsServer});

        return dnsManager;
    }

    /**
     * Divides along the side that is relatively larger than the requested aspect ratio, using
     * integer division. For example, a 4000x3000 source with a 1000x1000 request gives a ratio of
     * 1.33 against 1, so the result is 4000/1000 = 4. Results below 1 are treated as 1 by
     * BitmapFactory. Both requested sizes must be positive.
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        float screenAspectRatio = (float) outWidth / (float) outHeight;
        float destAspectRatio = (float) reqWidth / (float) reqHeight;
        if (screenAspectRatio > destAspectRatio) {
            return outWidth / reqWidth;
        }
        return outHeight / reqHeight;
    }

    public static Point getResourceSize(Resources res, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        // BitmapFactory sets them to -1 when the image cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public static Point getFileSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * A request that is not positive skips sampling and passes null options, which decodes at full
     * size.
     */
    public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = null;
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            options.inScaled = true;
            // inJustDecodeBounds must be cleared before the second decode, or that decode returns
            // no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        }
        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * Uses the same two-pass decode as decodeSampledResource, but reads from a file path.
     */
    public static Bitmap decodeSampledFile(String file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = null;
        if (reqWidth > 0 && reqHeight > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inJustDecodeBounds = false;
            options.inScaled = true;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        }
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * A request that is not positive returns the same Bitmap instance unchanged. A positive
     * request scales to exactly that size with filtering, even if that changes the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap res, int reqWidth, int reqHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            return Bitmap.createScaledBitmap(res, reqWidth, reqHeight, true);
        }
        return res;
    }

    /**
     * Allocates 4 bytes per pixel. Pixels are copied only for ARGB_8888; for any other config the
     * direct buffer stays zero-filled.
     */
    public static ByteBuffer toBuffer(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // The copy advances the position, so it is reset to 0 so that readers start at the
            // first pixel.
            bitmap.copyPixelsToBuffer(buffer);
            ((Buffer) buffer).position(0);
        }
        return buffer;
    }

}
