/*
 * Lets a type render itself as an org.json JSONObject.
 */
package com.qiniu.droid.rtc.qos;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();
}
