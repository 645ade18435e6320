/*
 * Checks the distributor map. Near distributors the map gets one marker for each of them and its
 * camera moves to the device. Where none are near, a toast says so. A fix that arrives before the
 * map is ready still ends in markers. openAt reaches the screen through the More list, and at asks
 * for the map, idles the main looper so the callback runs, then simulates a GPS fix; the tests
 * read the map's markers and camera fields directly.
 */
package net.lanrerio.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DistributorActivityTest extends AppTestBase {

	/**
	 * Set by openAt or by the third test; at and the toast check read from it.
	 */
	private Activity activity;

	@Test
	public void showsTheDistributorsNearTheDevice() throws Exception {
		final GoogleMap map = openAt(24.68, 46.70);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !map.markers.isEmpty();
			}
		});
		List<String> shown = new ArrayList<>();
		for (MarkerOptions marker : map.markers) {
			shown.add(marker.title + "|" + marker.snippet);
		}
		// Every title and snippet must start with the U+200E left-to-right mark, for the Arabic
		// entry as for the English one.
		assertEquals(Arrays.asList("\u200eOlaya Mobile Shop|\u200eOlaya Street, Riyadh",
				"\u200eمكتبة الملز|\u200eشارع الجامعة، الرياض"), shown);
		// A delta of 0 means the camera must target exactly the device's latitude.
		assertEquals(24.68, map.camera.target.latitude, 0);
	}

	@Test
	public void tellsWhenNoDistributorIsNear() throws Exception {
		// At 0,0 the test expects the no-distributor toast and an empty map.
		GoogleMap map = openAt(0, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(activity.getString(R.string.distributor_error_nonear), ShadowToast.getTextOfLatestToast());
		assertTrue(map.markers.isEmpty());
	}

	@Test
	public void fixBeforeTheMapIsReadyWaitsForTheMapsOwn() throws Exception {
		ActivityController<DistributorActivity> screen = Robolectric.buildActivity(DistributorActivity.class).create();
		// The fix is delivered after create but before start, while the map cannot be ready yet;
		// markers must still appear once at supplies a fix at the same place.
		screen.get().onLocationChanged(location(24.68, 46.70));
		activity = screen.start().resume().visible().get();
		final GoogleMap map = at(24.68, 46.70);
		waitUntil(() -> !map.markers.isEmpty());
	}

	/** Opens More > distributors and puts the device at the given place. */
	private GoogleMap openAt(double latitude, double longitude) {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Row 3 of the More list opens the distributor screen.
		more.getListView().performItemClick(null, 3, 3);
		activity = next(more);
		return at(latitude, longitude);
	}

	/** Puts the device at the given place once the map is ready. */
	private GoogleMap at(double latitude, double longitude) {
		// A one-element array lets the anonymous callback hand the map out of its scope.
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) activity.getFragmentManager().findFragmentById(R.id.distributor_map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// Idling runs onMapReady before map[0] is read; without it the method would return null.
		shadowOf(Looper.getMainLooper()).idle();
		// The fix goes through the shadow LocationManager to whatever listener the screen
		// registered.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(latitude, longitude));
		return map[0];
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
