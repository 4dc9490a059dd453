package com.pritarel.airdoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds the phone's location: the newest last known location of the GPS and network providers.
 * A found location is stored where UserPrefs.getLocation reads it (the weather query uses it).
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocation(double latitude, double longitude);

        void onFailure();
    }

    private static LocationHelper instance;

    private final Context context;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocationHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new LocationHelper(activity.getApplicationContext());
        }
        return instance;
    }

    /**
     * Calls onLocation with the location found, or onFailure when there is none or the location
     * permission is not granted.
     */
    public void requestLocation(LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            callback.onFailure();
            return;
        }
        // The keys UserPrefs.getLocation reads.
        SharedPreferencesUtil.saveData(context, "currentLongitude", String.valueOf(location.getLongitude()));
        SharedPreferencesUtil.saveData(context, "currentLatitude", String.valueOf(location.getLatitude()));
        callback.onLocation(location.getLatitude(), location.getLongitude());
    }
}
