/*
 * Runs as a sticky background service that detects nearby beacons and uploads each sighting.
 * onCreate sets the scan timing and parser on the shared BeaconManager, then gives a catch-all
 * region to RegionBootstrap, which calls didEnterRegion. That method starts ranging and registers
 * this service as the range notifier, so each ranging pass reaches didRangeBeaconsInRegion. There,
 * each beacon's identifiers and distance go to DatabaseAgent with the login email stored in the
 * "settings" preferences. A Flurry session runs from onCreate to onDestroy.
 */
package com.renmeto.nfc.flocktagmobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renmeto.nfc.flocktagmobile.agents.DatabaseAgent;
import com.flurry.android.FlurryAgent;

import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class FlockBeaconService extends BeaconService implements BootstrapNotifier,
		RangeNotifier {

	private static final String TAG = "FlockBeaconService";
	/**
	 * All three identifiers are null, so the region matches any beacon; the same instance is both
	 * monitored and ranged.
	 */
	private final Region mAllBeaconsRegion = new Region("flocktag_beacons_all", null, null, null);
	private BeaconManager mBeaconManager;
	private BackgroundPowerSaver mBackgroundPowerSaver;
	private RegionBootstrap mRegionBootstrap;
	private DatabaseAgent mDatabase;
	/**
	 * Timings are in milliseconds: in the foreground a 1100 ms scan is followed by a 60000 ms
	 * pause, and in the background a 10000 ms scan by a 240000 ms pause.
	 */
	private static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 1100;
	private static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 60000;
	private static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 240000;
	private static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 10000;
	/**
	 * Only passed to DatabaseAgent; it overrides no handling and is bound to the looper of the
	 * thread that constructs the service.
	 */
	private Handler mHandler = new Handler() {
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d(TAG, "Beacon Service onCreate()");
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Tell this service to perform beacon detection
		mBeaconManager = BeaconManager.getInstanceForApplication(this);

		mBeaconManager.setBackgroundBetweenScanPeriod(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);
		mBeaconManager.setBackgroundScanPeriod(DEFAULT_BACKGROUND_SCAN_PERIOD);
		mBeaconManager.setForegroundBetweenScanPeriod(DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD);
		mBeaconManager.setForegroundScanPeriod(DEFAULT_FOREGROUND_SCAN_PERIOD);
		// Adds a parser for the layout below; its three identifier fields are what
		// didRangeBeaconsInRegion reads as id1, id2 and id3.
		mBeaconManager.getBeaconParsers().add(
				new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		// Kept in a field so it stays referenced for the service's lifetime while it switches the
		// manager between the foreground and background timings.
		mBackgroundPowerSaver = new BackgroundPowerSaver(getApplicationContext());

		// monitor all beacons; ranging starts when the region is entered
		mRegionBootstrap = new RegionBootstrap(this, mAllBeaconsRegion);

		mDatabase = new DatabaseAgent(getApplicationContext(), mHandler);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops region monitoring before the base service tears down.
		mRegionBootstrap.disable();
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
		String msg;

		if (beacons.size() > 0) {
			for (Beacon beacon : beacons) {

				msg = "Beacon (manufacturer): " + beacon.getManufacturer() + ", " + beacon.toString()
						+ ", with typeCode: " + beacon.getBeaconTypeCode()
						+ ", is about " + beacon.getDistance() + " meters away, with Rssi: "
						+ beacon.getRssi();
				Log.d(TAG, msg);
				msg = "in Region: " + region.getUniqueId();
				Log.d(TAG, msg);

				// Read again for every beacon, so a login change takes effect on the next
				// sighting; with no stored email the empty default is sent as is.
				SharedPreferences mSettings = getSharedPreferences("settings", 0);
				String mLoginEmail = mSettings.getString("com.flocktag.constants.loginEmail", "");

				String uid = beacon.getId1().toString();
				Double distance = beacon.getDistance();
				String major = beacon.getId2().toString();
				String minor = beacon.getId3().toString();
				// One upload call per beacon per ranging pass, so ten visible beacons give ten
				// calls each cycle.
				mDatabase.sendBeaconData(mLoginEmail, uid, distance, major, minor);

				Log.d(TAG, "sent to db :" + mLoginEmail + "sent to db uid: " + uid + ", distance: " + distance
						+ ",major: " + major + ", minor: " + minor);

				List<Identifier> ids = beacon.getIdentifiers();
				for (Identifier id : ids) {
					Log.d(TAG, id.toString());
				}
			}
		}

	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		String msg = "I have just switched from seeing/not seeing beacons: " + state;
		Log.d(TAG, msg);
	}

	@Override
	public void didEnterRegion(Region region) {
		try {

			Log.d(TAG, "entered region.  starting ranging");
			// Ranging starts before the notifier is set; if this throws, the notifier is never
			// registered and only an error is logged, but the entry message below is still
			// written.
			mBeaconManager.startRangingBeaconsInRegion(mAllBeaconsRegion);
			mBeaconManager.setRangeNotifier(this);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot start ranging");

		}
		String msg = "I just saw a beacon in region: " + region.getUniqueId() + " for the first time!";

		Log.d(TAG, msg);
	}

	@Override
	public void didExitRegion(Region region) {
		String msg = "I no longer see a beacon in region: " + region.getUniqueId();
		Log.d(TAG, msg);
	}

}
