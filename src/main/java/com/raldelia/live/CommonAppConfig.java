package com.raldelia.live;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the image loaders. HEADER holds the HTTP headers sent with every image
 * request (gift.ImgLoader reads it per request, so later changes apply to later loads).
 */
public class CommonAppConfig {
    public static Map<String, String> HEADER = new HashMap<>();
}
