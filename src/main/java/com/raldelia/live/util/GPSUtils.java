package com.raldelia.live.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.raldelia.live.Comm.MyLog;

import java.util.List;
import java.util.Locale;

/**
 * Device location through the system LocationManager. Callers check the location permission
 * before asking; without a fix (or permission) the getters return null.
 */
public class GPSUtils {
    private static GPSUtils instance;
    private final Context mContext;
    private final LocationManager locationManager;

    private GPSUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GPSUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GPSUtils(context);
        }
        return instance;
    }

    /** Whether GPS or network location is switched on in the system settings. */
    public boolean isLocationProviderEnabled() {
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The newest last known location of the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            MyLog.e("GPSUtils", "getLocation: " + e.getMessage());
            return null;
        }
        return best;
    }

    /** The city name of the current location, or null when there is no fix or no address. */
    public String getLocality() {
        Location location = getLocation();
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            MyLog.e("GPSUtils", "getLocality: " + e.getMessage());
        }
        return null;
    }
}
