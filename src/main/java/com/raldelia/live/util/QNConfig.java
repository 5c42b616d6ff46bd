package com.raldelia.live.util;

/**
 * Video presets of the RTC screens: resolutions {width, height}, frame rates and bitrates (bps),
 * from low to high.
 */
public class QNConfig {
    public static final int[][] DEFAULT_RESOLUTION = {
            {352, 288},
            {640, 480},
            {960, 544},
            {1280, 720},
            {1920, 1080}
    };
    public static final int[] DEFAULT_FPS = {10, 15, 20, 25, 30};
    public static final int[] DEFAULT_BITRATE = {400 * 1000, 800 * 1000, 1200 * 1000, 2000 * 1000, 4000 * 1000};
}
