/*
 * Logs in with Bluetooth LE reported as present, then drives the beacon service's callbacks
 * directly. Entering a region should start ranging it, and each ranged beacon should reach the
 * server as one sighting, in ranging order.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Sighting;

public class BeaconTest extends AppTestBase {

	@Test
	public void enteringRegionRangesAndRangedBeaconsAreReported() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		launch();
		logIn("alice@example.com", "secret123");
		// The first service started since launch is taken as the intent for FlockBeaconService.
		Intent started = shadowOf(app).getNextStartedService();
		FlockBeaconService service = Robolectric.buildService(FlockBeaconService.class, started)
				.create().startCommand(0, 1).get();

		Region region = new Region("flocktag_beacons_all", null, null, null);
		service.didEnterRegion(region);
		assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().contains(region));

		Beacon near = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1")
				.setId3("7").setTxPower(-59).setRssi(-65).build();
		Beacon far = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("2")
				.setId3("9").setTxPower(-59).setRssi(-90).build();
		// Sightings are posted in the background, so the test waits until the server holds both;
		// expected distances come from each Beacon's own getDistance.
		service.didRangeBeaconsInRegion(Arrays.asList(near, far), region);
		waitFor("two sightings", () -> server.beaconSightings().size() == 2);
		List<Sighting> seen = server.beaconSightings();
		assertEquals(new Sighting("alice@example.com", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6",
				String.valueOf(near.getDistance()), "1", "7"), seen.get(0));
		assertEquals(new Sighting("alice@example.com", "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6",
				String.valueOf(far.getDistance()), "2", "9"), seen.get(1));
	}
}
