// Stand-in for org.webrtc.NetworkMonitor of the RTC SDK's WebRTC build: keeps observers and a
// monitoring count; no network watching, so no type changes are reported.
package org.webrtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType);
    }

    private static final NetworkMonitor instance = new NetworkMonitor();
    private final List<NetworkObserver> observers = new CopyOnWriteArrayList<>();
    private int numObservers;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void addObserver(NetworkObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(NetworkObserver observer) {
        observers.remove(observer);
    }

    public synchronized void startMonitoring(Context applicationContext) {
        numObservers++;
    }

    public synchronized void stopMonitoring() {
        if (numObservers > 0) {
            numObservers--;
        }
    }
}
