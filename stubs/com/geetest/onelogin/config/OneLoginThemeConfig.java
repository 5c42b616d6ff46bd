// Stand-in for the Geetest OneLogin SDK's auth-page theme. The page is device UI and is not drawn here,
// so the builder only records each setting (by setter name) for inspection.
package com.geetest.onelogin.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OneLoginThemeConfig {
    private final Map<String, List<Object>> settings;

    private OneLoginThemeConfig(Map<String, List<Object>> settings) {
        this.settings = Collections.unmodifiableMap(new LinkedHashMap<>(settings));
    }

    /** The arguments last given to the named builder setter, or null. */
    public List<Object> getSetting(String setterName) {
        return settings.get(setterName);
    }

    public static class Builder {
        private final Map<String, List<Object>> settings = new LinkedHashMap<>();

        private Builder put(String name, Object... args) {
            settings.put(name, Arrays.asList(args));
            return this;
        }

        public Builder setAuthNavReturnImgView(String img, int width, int height, boolean hidden, int offsetX) {
            return put("setAuthNavReturnImgView", img, width, height, hidden, offsetX);
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden,
                                          String webNavText, int webNavColor, int webNavSize) {
            return put("setAuthNavTextView", text, color, size, hidden, webNavText, webNavColor, webNavSize);
        }

        public Builder setSlogan(boolean hidden) {
            return put("setSlogan", hidden);
        }

        public Builder setLogoImgView(String img, int width, int height, boolean hidden,
                                      int offsetY, int offsetBottomY, int offsetX) {
            return put("setLogoImgView", img, width, height, hidden, offsetY, offsetBottomY, offsetX);
        }

        public Builder setLogBtnLayout(String img, String unCheckedImg, int width, int height,
                                       int offsetY, int offsetBottomY, int offsetX) {
            return put("setLogBtnLayout", img, unCheckedImg, width, height, offsetY, offsetBottomY, offsetX);
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return put("setLogBtnTextView", text, color, size);
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden,
                                     int offsetY, int offsetBottomY, int offsetX) {
            return put("setSwitchView", text, color, size, hidden, offsetY, offsetBottomY, offsetX);
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return put("setNumberView", color, size, offsetY, offsetBottomY, offsetX);
        }

        public Builder setNumberText(String text) {
            return put("setNumberText", text);
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return put("setPrivacyClauseView", baseColor, clauseColor, size);
        }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2,
                                            String name3, String url3) {
            return put("setPrivacyClauseText", name1, url1, name2, url2, name3, url3);
        }

        public Builder setPrivacyCheckBox(String unCheckedImg, String checkedImg, boolean checked,
                                          int width, int height) {
            return put("setPrivacyCheckBox", unCheckedImg, checkedImg, checked, width, height);
        }

        public Builder setStatusBar(int color, int navigationBarColor, boolean lightColor) {
            return put("setStatusBar", color, navigationBarColor, lightColor);
        }

        public Builder setPrivacyUnCheckedToastText(boolean enable, String text) {
            return put("setPrivacyUnCheckedToastText", enable, text);
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig(settings);
        }
    }
}
