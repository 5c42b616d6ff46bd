// Stand-in for the Alipay real-person verification SDK's result callback.
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {
    /** resultStatus: "9000" = verification flow finished, "9001" = cancelled by the user. */
    void onResponse(Map<String, String> response);
}
