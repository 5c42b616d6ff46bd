/*
 * Process-wide singleton that caches per-device media settings. init2 loads cached values from
 * SharedPreferences. fetchConfigIfNeeded starts a thread that GETs JSON from the config host,
 * overwrites the fields and saves them back. The getters combine the built-in model lists with
 * those values. init2 must run first, because without appContext a fetch returns at once. The
 * fields are written on the fetch thread and read by the callers' threads.
 */
package com.qiniu.droid.rtc.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class RtcConfigHelper {
    /**
     * Matched with List.contains, which is an exact, case-sensitive comparison against Build.MODEL
     * or modelOverride.
     */
    public static final List<String> hardwareModels = Arrays.asList("MI 8", "MI 5s", "MI 5s Plus", "Nexus 6P", "OE106",
            "OPPO R9s", "vivo X7", "BAH-W09", "oi118 V18 Pro", "vivo X9s Plus", "MI 5X", "LLD-AL00", "PCRM00", "S3",
            "MI CC 9 Meitu Edition", "OPPO R9s Plus", "HWI-AL00", "vivo X21i A", "vivo x9puls", "SM-G9750", "SHT-W09",
            "MI NOTE PRO", "vivo X20A", "BND-AL10", "V1913A", "MI PAD 4 PLUS", "MI PAD 4", "vivo X7Plus", "ANE-AL00",
            "vivoY7s", "LYA-AL00", "V1818CA", "Mi Note 3", "LLD-AL10", "V1901A", "vivo X6S A");

    /**
     * These models get soft AEC whatever the server flag says.
     */
    public static final List<String> softAecModels = Arrays.asList("V1913A", "ANE-AL00");

    public static final Map<String, Integer> alignmentByModel = new HashMap<String, Integer>() {{
        put("SCH-I959", 16);
        put("DUK-AL20", 32);
        put("STF-AL00", 32);
    }};


    private static String logTag = "RTCConfigHelper";
    private static String PREFS_NAME = "com.qiniu.droid.rtc.config";
    private static String audioSampleRateKey2 = "audioSampleRate";
    private static String resolutionAlignmentKey = "resolutionAlignmentForMediaCodec";
    private static String webrtcSoftAecKey = "webrtcSoftAec";
    private static String openH264ModeKey = "openH264Mode";
    private static RtcConfigHelper instance = null;

    private int audioSampleRate;

    private boolean softAecEnabled;
    private Context appContext;
    private long lastFetchTime;
    private String modelOverride;
    private SharedPreferences prefs;

    private int resolutionAlignment;

    private int openH264Mode = 0;

    private boolean fetching = false;

    private boolean initialized = false;

    public static synchronized RtcConfigHelper getInstance() {
        if (instance == null) {
            instance = new RtcConfigHelper();
        }
        return instance;
    }

    /**
     * Only the first call has any effect. It stores the application context, so the singleton does
     * not hold on to the component that was passed in.
     */
    public void init2(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logging.d(logTag, "init()");
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadPrefs();
    }

    /**
     * -1 marks "not set". openH264Mode defaults to 0 when nothing has been saved.
     */
    private void loadPrefs() {
        audioSampleRate = prefs.getInt(audioSampleRateKey2, -1);
        resolutionAlignment = prefs.getInt(resolutionAlignmentKey, -1);
        softAecEnabled = prefs.getBoolean(webrtcSoftAecKey, false);
        openH264Mode = prefs.getInt(openH264ModeKey, 0);
    }

    /**
     * apply writes the values to disk in the background.
     */
    private void savePrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(audioSampleRateKey2, audioSampleRate);
        editor.putInt(resolutionAlignmentKey, resolutionAlignment);
        editor.putBoolean(webrtcSoftAecKey, softAecEnabled);
        editor.putInt(openH264ModeKey, openH264Mode);

        editor.apply();
    }

    /**
     * Skips the call while a fetch is running or within 5000 ms of the last successful fetch. For
     * example, after a success at time t, a call at t+3000 is ignored and a call at t+6000 starts
     * a new thread. A failed fetch leaves lastFetchTime unchanged, so the next call retries.
     */
    public void fetchConfigIfNeeded() {
        if (fetching) {
            return;
        }
        if (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime > 1000 * 5) {
            new Thread(new FetchConfigTask()).start();
        }
    }

    /**
     * True if the model is listed or the fetched sample rate is exactly 16000.
     */
    public boolean isHardwareSupported() {
        return hardwareModels.contains(getModel()) || isSampleRate16k();
    }

    public boolean isSampleRate16k() {
        return audioSampleRate == 16000;
    }

    public boolean isSoftAecEnabled() {
        return softAecModels.contains(getModel()) || softAecEnabled;
    }

    public int getOpenH264Mode() {
        return openH264Mode;
    }

    /**
     * Depends only on the manufacturer: 32 on Huawei and 16 on any other device.
     */
    public int getResolutionAlignment() {
        if (DeviceUtils.isHuawei()) {
            Logging.i(logTag, "Resolution Alignment : 32");
            return 32;
        } else {
            return 16;
        }
    }

    private void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    /**
     * A null or empty override falls back to Build.MODEL.
     */
    private String getModel() {
        return TextUtils.isEmpty(modelOverride) ? Build.MODEL : modelOverride;
    }

    private void fetchRtcConfig() {
        Logging.d(logTag, "fetchRtcConfigToken()");
        if (appContext == null) {
            return;
        }

        // The query carries the OS version, brand, model, SDK version and package name, so the
        // server can return settings for this device.
        String url = Uri.parse(com.qiniu.droid.rtc.server.ServerConfig.getConfigHost(appContext) + "/v3/config/android")
                .buildUpon()
                .appendQueryParameter("osVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("brand", Build.BRAND)
                .appendQueryParameter("model", getModel())
                .appendQueryParameter("sdkVersion", "3.0.2")
                .appendQueryParameter("packageName", DeviceUtils.getPackageName(appContext))
                .build()
                .toString();

        if (!TextUtils.isEmpty(modelOverride)) {
            Logging.d(logTag, "fetchRtcConfigToken, " + url);
        }

        HttpConnection connection = new HttpConnection("GET", url, null);
        String responseJson = connection.send(false);

        // A failed request keeps the current values and leaves lastFetchTime as it was.
        if (responseJson == null) {
            Logging.w(logTag, "fetchRtcConfigToken error, " + connection.getErrorMessage());
            return;
        } else {
            Logging.d(logTag, "fetchRtcConfigToken success, " + responseJson);
        }

        try {
            JSONObject jsonObject = new JSONObject(responseJson);

            // Keys missing from the JSON reset to their defaults instead of keeping older values,
            // so "{}" stores a sample rate of -1 and openH264Mode 0.
            audioSampleRate = jsonObject.optInt("audioSampleRate", -1);
            resolutionAlignment = jsonObject.optInt("resolutionAlignmentForMediaCodec", -1);
            softAecEnabled = jsonObject.optBoolean("enableSoftAec", false);
            openH264Mode = jsonObject.optInt("enableOpenH264", 0);

            lastFetchTime = System.currentTimeMillis();

            savePrefs();
        } catch (JSONException je) {
            Logging.w(logTag, "fetchRtcConfigToken error, " + je.getMessage());
        }
    }

    /**
     * The flag brackets the fetch, so fetchConfigIfNeeded skips while it runs. It is set on the
     * worker thread, not by the caller.
     */
    private static class FetchConfigTask implements Runnable {

        @Override
        public void run() {
            getInstance().setFetching(true);
            getInstance().fetchRtcConfig();
            getInstance().setFetching(false);
        }
    }

}
