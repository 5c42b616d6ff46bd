/*
 * CPU load of this process in percent of all cores, measured between two calls from the process
 * CPU time and the elapsed real time.
 */
package com.qiniu.droid.rtc.helper;

import android.os.Process;
import android.os.SystemClock;

public final class CpuMonitor {
    private static long lastCpuTimeMs = -1;
    private static long lastRealTimeMs;

    private CpuMonitor() {
    }

    /**
     * The first call has no earlier sample and returns 0.
     */
    public static synchronized int getCpuLoading() {
        long cpuTimeMs = Process.getElapsedCpuTime();
        long realTimeMs = SystemClock.elapsedRealtime();
        int load = 0;
        if (lastCpuTimeMs >= 0 && realTimeMs > lastRealTimeMs) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            load = (int) ((cpuTimeMs - lastCpuTimeMs) * 100 / ((realTimeMs - lastRealTimeMs) * cores));
            load = Math.max(0, Math.min(100, load));
        }
        lastCpuTimeMs = cpuTimeMs;
        lastRealTimeMs = realTimeMs;
        return load;
    }
}
