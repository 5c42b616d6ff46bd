// Stand-in for the Geetest OneLogin SDK (carrier one-tap sign-in). It plays a device whose number
// pre-fetch and token request succeed. The device number is System property "onelogin.phone"
// (default 13800138000; empty = no SIM, pre-fetch fails). The auth page is not drawn: requestToken
// reports the masked number and then, on the main looper, the token result as the page's login button
// would; with System property "onelogin.autologin" = "false" the page waits for clickLoginButton().
// Custom views given to addOneLoginRegisterViewConfig are kept and clickable.
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Map<String, AuthRegisterViewConfig> registerViewConfigs = new LinkedHashMap<>();
    private Context context;
    private String appId;
    private boolean logEnable;
    private String phone;
    private OneLoginThemeConfig themeConfig;
    private AbstractOneLoginListener listener;
    private boolean authActivityShowing;
    private boolean loading;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
        return this;
    }

    /** Pre-fetches the device number (done at once here; the timeout is not needed). */
    public void register(String appId, int timeout) {
        String p = System.getProperty("onelogin.phone", "13800138000");
        phone = (p == null || p.trim().isEmpty()) ? null : p.trim();
    }

    public boolean isPreGetTokenResultValidate() {
        return phone != null;
    }

    /** The masked pre-fetched number, e.g. 138****8000, or null without a valid pre-fetch. */
    public String getSecurityPhone() {
        if (phone == null) {
            return null;
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public void addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
        registerViewConfigs.put(id, config);
        View view = config.getView();
        if (view != null && config.getCustomInterface() != null) {
            view.setOnClickListener(v -> config.getCustomInterface().onClick(v.getContext()));
        }
    }

    public Map<String, AuthRegisterViewConfig> getOneLoginRegisterViewConfigs() {
        return Collections.unmodifiableMap(registerViewConfigs);
    }

    public AuthRegisterViewConfig getOneLoginRegisterViewConfig(String id) {
        return registerViewConfigs.get(id);
    }

    /** Clicks a custom view of the auth page; false if it is unknown or has no click callback. */
    public boolean clickRegisterView(String id) {
        AuthRegisterViewConfig config = registerViewConfigs.get(id);
        if (config == null || config.getCustomInterface() == null) {
            return false;
        }
        Context c = config.getView() != null ? config.getView().getContext() : context;
        config.getCustomInterface().onClick(c);
        return true;
    }

    /** Opens the auth page and presses its login button. */
    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        this.themeConfig = themeConfig;
        this.listener = listener;
        authActivityShowing = true;
        final String security = getSecurityPhone();
        if (security != null) {
            listener.onRequestTokenSecurityPhone(security);
        }
        if (!"false".equals(System.getProperty("onelogin.autologin"))) {
            clickLoginButton();
        }
    }

    /** Presses the auth page's login button: the token result arrives on the main looper. */
    public void clickLoginButton() {
        if (listener == null || !authActivityShowing) {
            return;
        }
        loading = true;
        final AbstractOneLoginListener listener = this.listener;
        final String devicePhone = phone;
        new Handler(Looper.getMainLooper()).post(() -> {
            long now = System.currentTimeMillis();
            JSONObject result = new JSONObject();
            try {
                if (devicePhone == null) {
                    result.put("status", 500);
                    result.put("errorCode", "-20200");
                    result.put("msg", "pre-get token result invalid");
                } else {
                    result.put("status", 200);
                    result.put("process_id", "pid-" + now);
                    result.put("token", "onelogin-" + devicePhone);
                    result.put("authcode", "ac-" + now);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onResult(result);
        });
    }

    /** Presses the auth page's back button. */
    public void clickBackButton() {
        if (listener != null && authActivityShowing) {
            listener.onBackButtonClick();
        }
    }

    public void stopLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void dismissAuthActivity() {
        authActivityShowing = false;
        loading = false;
    }

    public boolean isAuthActivityShowing() {
        return authActivityShowing;
    }

    public OneLoginThemeConfig getThemeConfig() {
        return themeConfig;
    }
}
