// A plain stand-in for Google Play services' GoogleMap, called members only: it keeps the markers
// and camera it is given and, with my-location on, hands its listener the device's location from
// LocationManager (the last known one, then each update) as a map's my-location layer does.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();

    public CameraUpdate camera;

    private final LocationManager locationManager;

    private OnMyLocationChangeListener myLocationListener;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * An empty body: the type is ignored, where the real GoogleMap switches the map type.
     */
    public void setMapType(int type) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationManager.removeUpdates(fixes);
        if (enabled) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, fixes);
            final Location last = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fixes.onLocationChanged(last);
                    }
                });
            }
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    /**
     * Only stores the update; the real map moves its camera.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Returns no Marker, unlike the real addMarker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
