/*
 * Runs the radar screen. onCreate sets up the database helper and the location and sensor
 * services, shows a first radar at heading 0, and asks for fine location if it is not yet granted.
 * While the activity is resumed, each GPS fix goes into the shared LocationHolder and only
 * invalidates the current view, while each compass reading replaces the whole view through
 * showRadar. Range, labels and mode come from the launching Intent and are read again every time a
 * view is built.
 */
package gmin.app.personalradar.free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import data.DatabaseHelper;
import gmin.app.personalradar.free.map.LocationHolder;
import radar.overlay.RadarView;

/**
 * Shows the radar, turned so that what lies ahead is at the top, and redraws it on each GPS fix and
 * compass heading.
 */
public class RadarActivity extends Activity implements LocationListener, SensorEventListener {

	DatabaseHelper dbHelper;

	LocationManager locationManager;

	SensorManager sensorManager;

	RadarView radarView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHelper(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// A view has to exist before any fix arrives, because onLocationChanged calls invalidate
		// on radarView.
		showRadar(0);
		// This only asks for the permission; GPS updates start in an onResume that finds it
		// granted.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		}
	}

	/** RadarView takes the heading only in its constructor, so each heading gets a new view. */
	void showRadar(final float azimuth) {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final Intent intent = getIntent();
		// The heading is negated, so a reading of 90 turns the drawing by -90. Without the extras,
		// range is 150, labels are on and mode is 0.
		radarView = new RadarView(this, dbHelper, metrics.widthPixels, metrics.heightPixels, -azimuth,
				getWindowManager().getDefaultDisplay().getRotation(), intent.getIntExtra("range", 150),
				intent.getBooleanExtra("labels", true), intent.getIntExtra("mode", 0));
		// The view is its own touch listener.
		radarView.setOnTouchListener(radarView);
		setContentView(radarView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Asks for a GPS fix at most every 1000 ms, with no minimum distance. Without the
			// permission no fixes arrive, and LocationHolder keeps whatever it last held.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Both listeners are dropped here, so a paused activity neither updates LocationHolder nor
		// rebuilds its view.
		locationManager.removeUpdates(this);
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(final Location location) {
		LocationHolder.setLocation(location);
		// The current view is only redrawn, not rebuilt.
		radarView.invalidate();
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// values[0] of an orientation event is the azimuth in degrees. Every reading sets a new
		// content view, so any reference to an older radarView goes stale.
		showRadar(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
