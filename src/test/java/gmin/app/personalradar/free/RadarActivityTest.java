/*
 * Drives RadarActivity under Robolectric and checks what RadarView draws by handing it a Recorder
 * canvas, which logs circles, texts and turns instead of painting them. Each test starts the
 * activity with listeners registered, feeds GPS fixes with fix and database rows with contact or
 * user, then draws. Expected positions come from px, which turns geodesic distance into screen
 * pixels; east is +x and south is +y from the centre. Circles 0 to 5 belong to the bare radar, and
 * markers follow from index 6.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import data.ContactTable;
import data.UserTable;
import gmin.app.personalradar.free.map.LocationHolder;
import radar.overlay.RadarView;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

	/**
	 * Expected marker and centre colours; drawCircle shows how a drawn circle's colour is read.
	 */
	static final int GREY = Color.argb(255, 220, 220, 220);
	static final int YELLOW = Color.argb(255, 220, 220, 17);
	static final int GREEN = Color.argb(255, 10, 255, 10);
	static final int RED = Color.argb(255, 255, 10, 10);
	static final int MAGENTA = Color.argb(255, 255, 10, 255);

	// The default display is 320 x 470 px: the centre lies at 160,235 and range metres are 160 px.
	static final int W = 320, CX = 160, CY = 235;

	record Circle(float x, float y, float radius, int color) {
	}

	/**
	 * angle is the net canvas turn in force when the text was drawn, so 0 means the label ends up
	 * upright.
	 */
	record Text(String text, float x, float y, float angle) {
	}

	/** Records each circle with its colour, each text with the canvas turn in force, and each turn. */
	static class Recorder extends Canvas {
		final List<Circle> circles = new ArrayList<>();
		final List<Text> texts = new ArrayList<>();
		final List<float[]> turns = new ArrayList<>();
		final ArrayDeque<Float> saved = new ArrayDeque<>();
		float angle, pivotX, pivotY;
		int paths;

		@Override
		public void translate(float dx, float dy) {
			// Only the latest translation is kept, and it is logged as the pivot of the rotations
			// that follow.
			pivotX = dx;
			pivotY = dy;
		}

		@Override
		public void rotate(float degrees) {
			// angle adds up every turn since the last restore, so drawText can see the net turn.
			// Each turn is also logged with its pivot.
			angle += degrees;
			turns.add(new float[] { degrees, pivotX, pivotY });
		}

		@Override
		public int save() {
			// Only the angle is saved and restored; the pivot stays as it was last set.
			saved.push(angle);
			return saved.size();
		}

		@Override
		public void restore() {
			angle = saved.pop();
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			paths++;
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			// A shaded paint carries its colours in the shader. An sRGB colour long holds its ARGB
			// int in the upper 32 bits, so the unsigned shift by 32 gives the first gradient
			// colour.
			int color = paint.getShader() == null ? paint.getColor()
					: (int) (((long[]) ReflectionHelpers.getField(paint.getShader(), "mColorLongs"))[0] >>> 32);
			circles.add(new Circle(x, y, radius, color));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(new Text(text, x, y, angle));
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Added to the shadow SensorManager in noFix, so the activity registers with it and tests can
	 * send it events.
	 */
	Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	@Before
	public void noFix() {
		// LocationHolder is static and outlives each test, so it is reset to a fresh Location at
		// 0,0 before every test.
		LocationHolder.setLocation(new Location(LocationManager.GPS_PROVIDER));
		// Granted by default so that onResume asks for GPS updates; the permission test denies it
		// again.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(compass);
	}

	RadarActivity start(Intent intent) {
		// setup runs create, start and resume, so both listeners are registered before the test
		// acts.
		return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
	}

	static Recorder draw(RadarView view) {
		Recorder recorder = new Recorder();
		view.draw(recorder);
		return recorder;
	}

	void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// Runs whatever the fix posted to the main looper, so onLocationChanged has finished
		// before the test draws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * No contact time is put, so that column stays NULL.
	 */
	static void contact(RadarActivity activity, int status, double lat, double lon, String callsign) {
		ContentValues values = new ContentValues();
		values.put(activity.getString(R.string.contact_status), status);
		values.put(activity.getString(R.string.contact_latitude), lat);
		values.put(activity.getString(R.string.contact_longitude), lon);
		values.put(activity.getString(R.string.contact_callsign), callsign);
		activity.dbHelper.getWritableDatabase().insert(ContactTable.TABLE, null, values);
	}

	static void user(RadarActivity activity, double lat, double lon, String callsign) {
		ContentValues values = new ContentValues();
		values.put(activity.getString(R.string.user_latitude), lat);
		values.put(activity.getString(R.string.user_longitude), lon);
		values.put(activity.getString(R.string.user_callsign), callsign);
		activity.dbHelper.getWritableDatabase().insert(UserTable.TABLE, null, values);
	}

	/** Screen offset from the centre of a point so many metres away, with range 150 m at half the width. */
	static float px(double lat1, double lon1, double lat2, double lon2) {
		float[] metres = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, metres);
		// For example, 75 m is half the range, so 75 / 150 * 160 = 80 px.
		return metres[0] / 150 * (W / 2);
	}

	static void assertCircle(Circle circle, float x, float y, int color) {
		// One pixel of slack either way absorbs rounding between px and the view's own placement.
		assertEquals(x, circle.x(), 1);
		assertEquals(y, circle.y(), 1);
		assertEquals(color, circle.color());
	}

	@Test
	public void radarOpensWithGreyCentreUntilAFix() {
		RadarActivity activity = start(new Intent());
		Recorder recorder = draw(activity.radarView);
		// With no rows the radar draws one path and six circles; index 5 is the centre, which
		// stays grey until a fix.
		assertEquals(1, recorder.paths);
		assertEquals(6, recorder.circles.size());
		assertCircle(recorder.circles.get(0), CX, CY, Color.argb(255, 12, 70, 10));
		assertEquals(150, recorder.circles.get(0).radius(), 0);
		assertEquals(43, recorder.circles.get(1).radius(), 0);
		assertEquals(96, recorder.circles.get(2).radius(), 0);
		assertEquals(150, recorder.circles.get(3).radius(), 0);
		assertCircle(recorder.circles.get(4), CX, 10, Color.argb(255, 20, 200, 240));
		assertCircle(recorder.circles.get(5), CX, CY, GREY);

		// The fix only invalidates the same view, and on the next draw the centre is yellow.
		fix(10, 10);
		assertCircle(draw(activity.radarView).circles.get(5), CX, CY, YELLOW);
	}

	@Test
	public void contactsArePlacedColouredAndLabelled() {
		RadarActivity activity = start(new Intent());
		fix(10, 10);
		contact(activity, 1, 10, 10.0007, "John Smith");
		contact(activity, -1, 9.9995, 9.9996, "Echo7");
		contact(activity, 2, 9.9996, 10.0003, "Bob");
		contact(activity, 0, 10.0002, 9.9998, "Zero");
		Recorder recorder = draw(activity.radarView);

		// Six base circles plus three markers: the status 0 contact draws nothing, statuses 1 and
		// 2 are green and -1 is red.
		assertEquals(9, recorder.circles.size());
		assertCircle(recorder.circles.get(6), CX + px(10, 10, 10, 10.0007), CY, GREEN);
		// Lower latitude and longitude than the fix put this contact below and to the left of the
		// centre.
		assertCircle(recorder.circles.get(7), CX - px(10, 10, 10, 9.9996), CY + px(10, 10, 9.9995, 10), RED);
		assertCircle(recorder.circles.get(8), CX + px(10, 10, 10, 10.0003), CY + px(10, 10, 9.9996, 10), GREEN);
		// The expected labels are shortened forms of the callsigns, in marker order; the status 0
		// contact has no label.
		assertEquals(List.of("J.S", "Echo", "Bob"), recorder.texts.stream().map(Text::text).toList());
		// A label sits 8 px left of its marker and 24 px below it.
		assertEquals(recorder.circles.get(6).x() - 8, recorder.texts.get(0).x(), 0);
		assertEquals(recorder.circles.get(6).y() + 24, recorder.texts.get(0).y(), 0);
	}

	@Test
	public void usersAreMagentaWithTheirWholeCallsign() {
		RadarActivity activity = start(new Intent());
		fix(10, 10);
		user(activity, 10.0005, 9.9995, "Alpha Team");
		Recorder recorder = draw(activity.radarView);

		assertCircle(recorder.circles.get(6), CX - px(10, 10, 10, 9.9995), CY - px(10, 10, 10.0005, 10), MAGENTA);
		// Unlike a contact's, a user's callsign is drawn whole.
		assertEquals("Alpha Team", recorder.texts.get(0).text());
	}

	@Test
	public void labelsOffDrawsMarkersWithoutText() {
		RadarActivity activity = start(new Intent().putExtra("labels", false));
		fix(10, 10);
		contact(activity, 1, 10, 10.0007, "John Smith");
		user(activity, 10.0005, 9.9995, "Alpha Team");
		Recorder recorder = draw(activity.radarView);

		// Six base circles plus both markers, and no text at all.
		assertEquals(8, recorder.circles.size());
		assertTrue(recorder.texts.isEmpty());
	}

	@Test
	public void modeOneDrawsFixedMarkersAndYellowCentreWithoutAFix() {
		// Mode 1 needs no fix and no rows: its markers come at set places, and the centre is
		// yellow even though no fix was given.
		Recorder recorder = draw(start(new Intent().putExtra("mode", 1)).radarView);

		assertCircle(recorder.circles.get(5), CX, CY, YELLOW);
		assertCircle(recorder.circles.get(6), W / 3, 470 / 3, GREEN);
		assertCircle(recorder.circles.get(7), 256, CY, RED);
		assertEquals(List.of("H.S", "D.V"), recorder.texts.stream().map(Text::text).toList());
	}

	@Test
	public void headingTurnsTheRadarAndLabelsStayUpright() {
		RadarActivity activity = start(new Intent());
		fix(10, 10);
		contact(activity, 1, 10, 10.0007, "Bob");
		// The heading event replaces activity.radarView with a new view, which is why radarView is
		// read only after the event.
		shadowOf(app.getSystemService(SensorManager.class))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90, 0, 0 }).build());
		Recorder recorder = draw(activity.radarView);

		// showRadar negates the heading, so the first turn is -90 about the centre. The label's
		// net angle of 0 means the view turns it back.
		assertEquals(-90, recorder.turns.get(0)[0], 0);
		assertEquals(CX, recorder.turns.get(0)[1], 0);
		assertEquals(CY, recorder.turns.get(0)[2], 0);
		assertEquals(0, recorder.texts.get(0).angle(), 0);
	}

	@Test
	public void touchIsLeftUnconsumed() {
		RadarView view = start(new Intent()).radarView;
		// The view is its own touch listener, and a false return means the touch is not consumed.
		assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, CX, CY, 0)));
	}

	@Test
	public void pausedRadarIgnoresFixes() {
		// pause runs onPause, which removes the location listener.
		Robolectric.buildActivity(RadarActivity.class, new Intent()).setup().pause();
		fix(10, 10);
		// Latitude 0 is the value noFix reset, so the fix never reached LocationHolder.
		assertEquals(0, LocationHolder.getLocation().getLatitude(), 0);
	}

	@Test
	public void locationPermissionIsAskedForWhenNotGranted() {
		// Denied before start, so onCreate finds the permission missing and asks for it.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		RadarActivity activity = start(new Intent());
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void displayRotationTurnsEveryDrawByTheSameAngle() {
		RadarActivity activity = start(new Intent());
		// Built directly with heading 0 and display rotation 90, so any turn comes from the
		// rotation alone; mode 1 supplies a label to check.
		RadarView view = new RadarView(activity, activity.dbHelper, W, 470, 0, Surface.ROTATION_90, 150, true, 1);
		assertEquals(-90, draw(view).turns.get(0)[0], 0);
		// A second draw of the same view turns by -90 again, so the turn does not build up across
		// draws.
		Recorder second = draw(view);
		assertEquals(-90, second.turns.get(0)[0], 0);
		assertEquals(0, second.texts.get(0).angle(), 0);
	}

	@Test
	public void dueNorthIsDrawnAboveTheCentre() {
		RadarActivity activity = start(new Intent());
		fix(10, 10);
		// 0.000678 degrees of latitude here is about 75 m, half the range, so both markers sit W /
		// 4 = 80 px straight above the centre.
		contact(activity, 1, 10.000678, 10, "North");
		user(activity, 10.000678, 10, "Up");
		Recorder recorder = draw(activity.radarView);

		assertCircle(recorder.circles.get(6), CX, CY - W / 4, GREEN);
		assertCircle(recorder.circles.get(7), CX, CY - W / 4, MAGENTA);
	}
}
