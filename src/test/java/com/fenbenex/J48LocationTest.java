package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenex.main.HomePageActivity;
import com.fenbenex.util.manager.LocationManager;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J48: the one-shot location fix, as the home asks for it and as a second caller gets it. */
public class J48LocationTest extends SocialTestBase {

	@After
	public void clearFix() {
		System.clearProperty("fenbenex.location.lat");
		System.clearProperty("fenbenex.location.lng");
		System.clearProperty("fenbenex.location.city");
		System.clearProperty("fenbenex.location.province");
	}

	@Test
	public void homeStoresTheDevicesFix() throws Exception {
		System.setProperty("fenbenex.location.lat", "39.9142");
		System.setProperty("fenbenex.location.lng", "116.4012");
		System.setProperty("fenbenex.location.province", "北京市");
		System.setProperty("fenbenex.location.city", "北京市");
		start(HomePageActivity.class, null);
		waitFor(() -> !settings().getString("last_latitude", "").isEmpty());
		assertEquals(39.9142, Double.parseDouble(settings().getString("last_latitude", "0")), 0.0005);
		assertEquals(116.4012, Double.parseDouble(settings().getString("last_longitude", "0")), 0.0005);
		assertEquals(39.9142, MyApplication.mLatitude, 0.0005);
		assertTrue(MyApplication.mAddr, MyApplication.mAddr.contains("北京"));
		// one fix: the request has stopped and the gate is open for the next one
		assertEquals(0, MyApplication.nLocationCount);
	}

	@Test
	public void noFixIsPassedOnAsNoneAndTheGateReopens() throws Exception {
		System.setProperty("fenbenex.location.lat", "none");
		MyApplication.nLocationCount = 0; // as in a freshly started app
		final List<Double> fixes = new ArrayList<>();
		LocationManager manager = new LocationManager(context());
		manager.setmUpLocationInfo((lng, lat, addr, code) -> fixes.add(lat));
		manager.startLocation();
		// a second caller meanwhile starts nothing of its own
		LocationManager other = new LocationManager(context());
		other.startLocation();
		assertEquals(null, other.mLocationClient);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// the failure is passed on with a position no caller takes for a fix, and the gate reopens
		assertEquals(1, fixes.size());
		assertTrue(fixes.get(0) < 0.1);
		assertEquals(0, MyApplication.nLocationCount);
	}
}
