/*
 * Keeps one static Location shared across the app. RadarActivity writes each fix into it, and
 * readers get back the very object that was stored.
 */
package gmin.app.personalradar.free.map;

import android.location.Location;
import android.location.LocationManager;

/** Holds the device's last location: a Location at 0,0 until the first fix is handed in. */
public class LocationHolder {

	static Location location = new Location(LocationManager.GPS_PROVIDER);

	public static Location getLocation() {
		return location;
	}

	public static void setLocation(final Location location) {
		LocationHolder.location = location;
	}
}
