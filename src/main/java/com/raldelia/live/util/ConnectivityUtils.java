/*
 * Reads network state through ConnectivityManager: one method reports whether the active network
 * is connected, the other warns the user with a toast when the connection is not Wi-Fi.
 */
package com.raldelia.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class ConnectivityUtils {
    public static boolean isConnected(Context context) {
        try {
            //得到网络连接信息
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //去进行判断网络是否连接
            if (manager.getActiveNetworkInfo() != null) {
                // A null active network or any exception, such as one from a null context, gives
                // false.
                return manager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public static void isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // API 23 and above inspect the capabilities of the active network, while older
            // versions query the Wi-Fi network info. No Wi-Fi or no active network shows the
            // toast, and nothing is returned to the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Toast.makeText(context, "当前为非无线网络，注意流量的使用", Toast.LENGTH_LONG).show();
                }
            } else {
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi == null || !wifi.isConnected()) {
                    Toast.makeText(context, "当前为非无线网络，注意流量的使用", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
