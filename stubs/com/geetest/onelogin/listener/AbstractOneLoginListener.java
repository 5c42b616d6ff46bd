// Stand-in for the Geetest OneLogin SDK's auth-page listener.
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

    /** Token result: status (200 = success), process_id, token, authcode. */
    public abstract void onResult(JSONObject jsonObject);

    public void onBackButtonClick() {
    }

    /** The masked number of the device, shown on the auth page. */
    public void onRequestTokenSecurityPhone(String phone) {
    }
}
