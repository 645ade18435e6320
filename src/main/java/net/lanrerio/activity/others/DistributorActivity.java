/*
 * Shows a map centred on the device's location and pins the nearest distributors the server
 * returns for that location. onCreate asks the map fragment for its GoogleMap and picks a location
 * provider, and onResume and onPause add and remove this activity as a listener on that provider.
 * Each location fix reaches onLocationChanged, which moves the camera and starts a
 * DistributorAsyncTask whose callback stores the result in static fields and draws markers. The
 * changingLocation flag keeps at most one request in flight, and the map's own first my-location
 * fix also triggers a load.
 */
package net.lanrerio.activity.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonMapActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;

/**
 * Activity that is responsible of all methods to present the distributor
 * activity.
 */
public class DistributorActivity extends CommonMapActivity implements
        LocationListener, OnMapReadyCallback {

    /**
     * Zoom level passed to newLatLngZoom each time the camera is centred on a new fix.
     */
    private static final int MAP_ZOOM_LEVEL = 12;

    /**
     * Minimum time in milliseconds between provider updates, passed to requestLocationUpdates in
     * onResume.
     */
    private static final long MIN_TIME_BW_UPDATES = 5000;

    /**
     * Minimum distance in metres between provider updates, passed together with
     * MIN_TIME_BW_UPDATES.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;

    private static final String SCREEN_NAME = "Distributor screen";

    /**
     * Relative request path used by every DistributorAsyncTask, sent with the fix's latitude and
     * longitude as parameters.
     */
    private static final String URL = "iphone/apiGetNearestDistributors.html";

    /**
     * Static, so the last loaded list and error outlive this activity instance and are seen by any
     * later one; both are overwritten on every completed request.
     */
    private static List<Map<String, String>> geoPointsList;

    private static OnecardErrorEnum error;

    private GoogleMap googleMap;

    private LocationManager locationManager;

    /**
     * Provider name chosen once in initializeLocationManager and reused each time onResume
     * registers for updates.
     */
    private String locationProvider;

    // Set while a location change is being processed and distributors are loading
    private boolean changingLocation = false;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.title_distributor);
        setContentView(R.layout.distributor);

        // In a fresh instance googleMap is still null here, so the map is requested asynchronously
        // and onMapReady finishes the setup.
        if (googleMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.distributor_map)).getMapAsync(this);
        }
        // Must run in onCreate, before onResume, because onResume and onPause use locationManager
        // and locationProvider.
        initializeLocationManager();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap != null) {
            initializeMap();
        }
    }


    /**
     * Called from the task callback after the static fields are set. The no-distributors error
     * shows a toast and draws nothing; otherwise each entry's latitude and longitude strings are
     * parsed as doubles and its name and address are URL-decoded as UTF-8, e.g. "Main+St%2E"
     * becomes "Main St.". Markers from earlier loads are not removed here, so each load adds to
     * the map.
     */
    private void addMarkers() {
        if (error == OnecardErrorEnum.DISTRIBUTORS_NO_DISTRIBUTORS_NEAR) {
            Toast.makeText(this, R.string.distributor_error_nonear,
                    Toast.LENGTH_LONG).show();
        } else if (geoPointsList != null) {
            for (Map<String, String> geoPoint : geoPointsList) {
                try {
                    // create marker
                    MarkerOptions marker = new MarkerOptions()
                            .position(
                                    new LatLng(Double.parseDouble(geoPoint
                                            .get("latitude")), Double
                                            .parseDouble(geoPoint
                                                    .get("longitude"))))
                            .title("\u200e"
                                    + URLDecoder.decode(geoPoint.get("name"),
                                    "UTF-8"))
                            .snippet(
                                    "\u200e"
                                            + URLDecoder.decode(
                                            geoPoint.get("address"),
                                            "UTF-8"));

                    // Changing marker icon
                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_default_marker));

                    // adding marker
                    googleMap.addMarker(marker);

                } catch (NumberFormatException e) {
                    // A malformed coordinate skips only that entry; the loop carries on with the
                    // next one.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("called", "Activity --> onResume");
        // Registers for provider updates while the screen is visible; each delivered fix goes to
        // onLocationChanged.
        locationManager.requestLocationUpdates(locationProvider,
                MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    }

    /* Remove the locationlistener updates when Activity is paused */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("called", "Activity --> onPause");
        // Stops updates while paused so fixes are not handled in the background; onResume
        // registers again.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    private void initializeMap() {
        // Turn on Show my location feature
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Enabling my-location makes the map report its own fixes, which the listener below relies
        // on.
        googleMap.setMyLocationEnabled(true);
        googleMap.setBuildingsEnabled(true);

        googleMap
                .setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    // Per-listener flag: only the map's first fix is forwarded, so a load can
                    // start as soon as the map is ready even before the provider reports; later
                    // fixes come through the LocationManager registration.
                    private boolean firstTime = true;

                    @Override
                    public void onMyLocationChange(final Location location) {
                        if (firstTime) {
                            firstTime = false;
                            onLocationChanged(location);
                        }
                    }
                });

    }

    private void initializeLocationManager() {
        // Get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // An empty Criteria sets no accuracy or power requirement, and passing false to
        // getBestProvider lets a currently disabled provider be chosen.
        Criteria criteria = new Criteria();

        locationProvider = locationManager.getBestProvider(criteria, false);
        locationManager.getLastKnownLocation(locationProvider);
    }

    /**
     * Slides the map to the current location.
     */
    @Override
    public void onLocationChanged(final Location location) {

        // The flag drops fixes while a load is pending, and a null map means onMapReady has not
        // run yet.
        if (!changingLocation && googleMap != null) {
            changingLocation = true;
            Log.i("called", "onLocationChanged");

            // Fixes that come before onMapReady are dropped; the map's first my-location fix
            // starts the load once it is ready.
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(location.getLatitude(), location
                            .getLongitude()), MAP_ZOOM_LEVEL));

            // Load Distributors
            Map<String, String> params = new HashMap<String, String>();
            // Coordinates are sent as decimal strings, e.g. a latitude of 31.77 becomes "31.77".
            params.put("longitude", String.valueOf(location.getLongitude()));
            params.put("latitude", String.valueOf(location.getLatitude()));

            // No progress dialog and no login intent; the task is told to extract the
            // "distributor" entries, and its callback is doAfterRequestResult below.
            new DistributorAsyncTask(this, URL, false, false, "distributor", params,
                    null).execute(null, null, null);
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        Log.i("called", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(final String provider) {
        Log.i("called", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(final String provider,
                                      final int status, final Bundle extras) {
        Log.i("called", "onStatusChanged");
    }

    /**
     * Defines the AsyncTasks which gets the distributors give the user's
     * location to the server.
     * <p/>
     */
    private class DistributorAsyncTask extends CommonAsyncTask {
        public DistributorAsyncTask(Activity activity, String url,
                                    boolean isLoginActivity,
                                    boolean showProgressDialog,
                                    String tagToExtract,
                                    Map<String, String> requestParams,
                                    Intent loginIntent) {
            super(activity, url, isLoginActivity, showProgressDialog,
                    tagToExtract, requestParams, loginIntent);
        }

        /**
         * @see net.lanrerio.utils.CommonAsyncTask#doAfterRequestResult()
         */
        @Override
        protected void doAfterRequestResult() {
            // Results go into the static fields before addMarkers runs, because addMarkers takes
            // no arguments and reads them from there.
            geoPointsList = getTags();
            error = getError();
            addMarkers();
            // Clearing the flag last lets the next location fix start a new load.
            changingLocation = false;
        }
    }
}
