package com.brivafen.ownerji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * One location fix for a screen: the last known one, or else the next update of an enabled
 * provider. Callers ask for the location permissions first.
 */
public class MyLocation {

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public interface AddressResult {
        void gotAddresses(List<Address> addresses);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns false when no provider is enabled or there is no result to hand a fix to;
     * otherwise result gets a location once.
     */
    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, LocationResult result) {
        // The family screens ask at start, before their add dialog has set its result.
        if (result == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String enabled = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.isProviderEnabled(provider)) {
                continue;
            }
            enabled = enabled == null ? provider : enabled;
            Location last = lm.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            result.gotLocation(best);
            return true;
        }
        if (enabled == null) {
            return false;
        }
        lm.requestSingleUpdate(enabled, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
        return true;
    }

    /**
     * Looks up the address of a fix with coder on a worker thread, because the lookup waits on the
     * network, and hands its result (null when the lookup fails) to result on the main thread.
     */
    public static void getAddresses(Geocoder coder, double latitude, double longitude, AddressResult result) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Address> addresses = null;
            try {
                addresses = coder.getFromLocation(latitude, longitude, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Address> found = addresses;
            main.post(() -> result.gotAddresses(found));
        }).start();
    }
}
