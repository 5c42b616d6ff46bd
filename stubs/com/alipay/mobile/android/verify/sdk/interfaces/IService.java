// Stand-in for the Alipay real-person verification SDK's service interface.
package com.alipay.mobile.android.verify.sdk.interfaces;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface IService {
    void startService(Activity activity, JSONObject request, ICallback callback);

    String getBizCode(Context context);
}
