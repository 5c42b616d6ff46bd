// Stand-in for the Alipay real-person verification SDK (face check in the Alipay app). The face check
// itself is outside this process: a started verification is reported finished ("9000") to the callback
// on the main looper; whether it passed is left to the backend's certification calls.
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.alipay.mobile.android.verify.sdk.interfaces.IService;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final String BIZ_CODE = "FACE";

    public static IService build() {
        return new IService() {
            @Override
            public void startService(Activity activity, JSONObject request, ICallback callback) {
                final Map<String, String> response = new HashMap<>();
                response.put("resultStatus", "9000");
                if (request != null && request.getString("certifyId") != null) {
                    response.put("certifyId", request.getString("certifyId"));
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(response));
            }

            @Override
            public String getBizCode(Context context) {
                return BIZ_CODE;
            }
        };
    }
}
