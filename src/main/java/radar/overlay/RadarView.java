/*
 * Draws a circular radar display on an Android View: a shaded disc with three rings and a
 * crosshair, a marker on the top edge, a centre dot for the device's own position, and a circle
 * for each shown contact and user. Each onDraw reads the current location from LocationHolder and
 * reloads contacts and users from the database through the given helper. Each record's east-west
 * and north-south distances in metres are scaled so that a distance equal to range maps to half
 * the view width. The signs of those offsets come from the bearing. Mode 1 adds two fixed sample
 * markers.
 */
package radar.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.List;

import gmin.app.personalradar.free.R;
import gmin.app.personalradar.free.map.LocationHolder;
import data.UserTable;
import data.ContactTable;
import data.DatabaseHelper;
import data.Record;

/**
 * No constructor here can be called by layout inflation, so the view can only be created in code;
 * the annotation silences the lint check for that.
 */
@SuppressLint("ViewConstructor")
public class RadarView extends View implements OnTouchListener {

	/**
	 * Supplies the resources and the string keys used to read each record's columns.
	 */
	Context context;

	/**
	 * Ring radii, marker sizes and the distance scale all come from width, so circles keep their
	 * size on a view that is not square.
	 */
	int width;

	int height;

	/**
	 * Heading in degrees; the canvas is turned by it, less the display rotation, on every draw.
	 */
	float rotation;

	/**
	 * Expected to be a Surface.ROTATION_* constant; any other value leaves the heading unchanged.
	 */
	int orientation;

	/**
	 * Divisor for metre offsets; a zero range makes the float division give infinite or NaN
	 * positions.
	 */
	int range;

	boolean showLabels;

	DatabaseHelper dbHelper;

	int strokeColor;

	/**
	 * The shaders on these paints are replaced during each draw, so their colours depend on what
	 * was drawn last.
	 */
	Paint fillPaint;
	Paint strokePaint;
	Paint markerPaint;
	Paint dotPaint;

	Path crosshairPath;

	List<Record> entries;

	CornerPathEffect cornerEffect;

	Path path;

	/**
	 * Only the value 1 changes drawing: it adds sample markers and keeps the centre dot yellow
	 * without a fix.
	 */
	int mode = 0;

	/**
	 * Stores the arguments, sets up the paints and builds the crosshair; no drawing happens here.
	 */
	public RadarView(final Context context, final DatabaseHelper dbHelper,
					 final int screenWidth, final int screenHeight,
					 final float rotation, final int orientation, final int rangeKm,
					 final boolean showLabels, final int mode) {
		super(context);
		entries = new ArrayList<Record>();
		fillPaint = new Paint();
		strokePaint = new Paint();
		dotPaint = new Paint();
		markerPaint = new Paint();
		path = new Path();
		crosshairPath = new Path();
		range = 150;
		this.showLabels = true;
		strokeColor = Color.argb(255, 60, 60, 60);

		this.mode = mode;
		this.context = context;
		this.dbHelper = dbHelper;
		width = screenWidth;
		height = screenHeight;
		this.rotation = rotation;
		this.orientation = orientation;
		range = rangeKm;
		this.showLabels = showLabels;

		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		cornerEffect = new CornerPathEffect(30);

		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStrokeWidth(0);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setAntiAlias(true);

		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setAntiAlias(true);

		dotPaint.setStyle(Style.FILL);
		dotPaint.setStrokeWidth(0);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(0xffaaaaaa);

		markerPaint.setStyle(Style.FILL);
		markerPaint.setStrokeWidth(0);
		markerPaint.setStrokeJoin(Paint.Join.ROUND);
		markerPaint.setStrokeCap(Paint.Cap.ROUND);
		markerPaint.setAntiAlias(true);

		// Integer division puts the lines at the floor of the mid-point, e.g. a width of 1081
		// gives a vertical line at x 540.
		crosshairPath.moveTo(0, screenHeight / 2);
		crosshairPath.lineTo(screenWidth, screenHeight / 2);
		crosshairPath.moveTo(screenWidth / 2, 0);
		crosshairPath.lineTo(screenWidth / 2, screenHeight);
		crosshairPath.close();
	}

	/**
	 * Allocates gradients, a text Paint and a Location on every draw, which the annotation lets
	 * pass lint. Layers are drawn in this order: disc, rings, crosshair, edge marker, centre dot,
	 * sample markers, contacts, users, so later ones cover earlier ones.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(final Canvas canvas) {

		super.onDraw(canvas);
		final int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Only the extra-large size class counts, and it selects smaller divisors for the dot and
		// label sizes.
		boolean isLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// The display rotation angle is subtracted from a local copy of the heading, so every draw
		// turns the canvas about the view centre by the same angle.
		float rotation = this.rotation;
		// For example a heading of 30 with ROTATION_90 gives -60.
		switch (orientation) {
			case Surface.ROTATION_90: {
				rotation = rotation - 90.0f;
				break;
			}
			case Surface.ROTATION_180: {
				rotation = rotation - 180.0f;
				break;
			}
			case Surface.ROTATION_270: {
				rotation = rotation - 270.0f;
				break;
			}
		}
		// Everything after this is drawn in the turned frame; labels are turned back one by one.
		canvas.rotate(rotation, width / 2, height / 2);

		// Draw rings
		final Resources resources = getResources();
		final int strokeW = resources.getDimensionPixelSize(R.dimen.ring_stroke);
		int radius = (width / 2) - strokeW;
		// MIRROR tiling reflects the gradient past its radius of half the height.
		fillPaint.setShader(new RadialGradient(width / 2, height / 2, height / 2, Color.argb(255, 12, 70, 10), Color.argb(255, 2, 23, 6), Shader.TileMode.MIRROR));
		canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
		// Rings sit at a sixth, a third and a half of the width less the stroke, e.g. width 600
		// and stroke 4 give 96, 196 and 296.
		radius = (width / 6) - strokeW;
		final int color = strokePaint.getColor();
		// The inner ring gets a colour derived from the stroke colour, which is restored at once
		// so the other rings and the crosshair keep it.
		strokePaint.setColor(color - 15658735);
		canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
		strokePaint.setColor(color);
		radius = (width / 3) - strokeW;
		canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
		radius = width / 2 - strokeW;
		// Only the outer ring uses the wide stroke; the width is reset to 1 before the crosshair.
		strokePaint.setStrokeWidth(strokeW);
		canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
		strokePaint.setStrokeWidth(1);
		canvas.drawPath(crosshairPath, strokePaint);

		// Draw the edge marker and our position indicator

		int size = width / 80;
		if (isLarge) {
			size = width / 100;
		}

		// Sits at the top centre on the outer ring, so it turns with the canvas and marks the
		// heading.
		dotPaint.setShader(new RadialGradient(width / 2, strokeW, size, Color.argb(255, 20, 200, 240), Color.argb(255, 10, 180, 200), Shader.TileMode.MIRROR));
		canvas.drawCircle(width / 2, strokeW, size, dotPaint);

		size = width / 50;
		if (isLarge) {
			size = width / 65;
		}

		// The location is used without a null check, so LocationHolder must hold one before
		// drawing.
		final Location myLocation = LocationHolder.getLocation();

		// Latitude and longitude both zero are taken as no fix and shown grey, except in mode 1;
		// otherwise the dot is yellow.
		if (myLocation.getLatitude() == 0 && myLocation.getLongitude() == 0 && mode != 1) {
			dotPaint.setShader(new RadialGradient(width / 2, height / 2, size, Color.argb(255, 220, 220, 220), Color.argb(255, 170, 170, 170), Shader.TileMode.MIRROR));
		}

		else {
			dotPaint.setShader(new RadialGradient(width / 2, height / 2, size, Color.argb(255, 220, 220, 17), Color.argb(255, 180, 180, 12), Shader.TileMode.MIRROR));
		}

		canvas.drawCircle(width / 2, height / 2, size, dotPaint);

		// Used as the marker radius, with 1.8 times it as the text size, e.g. width 800 gives 20
		// px and 36 px.
		int labelSize = width / 40;

		if (isLarge) {
			labelSize = width / 65;
		}
		final Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setTextSize(labelSize * 1.8F);
		// These markers sit at fixed fractions of the view, not at positions from the database.
		if (mode == 1) {
			int posX = width / 3;
			int posY = height / 3;
			markerPaint.setShader(new RadialGradient(posX, posY, labelSize, Color.argb(255, 10, 255, 10), Color.argb(255, 5, 170, 5), Shader.TileMode.MIRROR));
			canvas.drawCircle(posX, posY, labelSize, markerPaint);
			if (showLabels) {
				canvas.save();
				// Undoes the canvas rotation about the marker; the text starts one label size left
				// of the marker and its baseline is three label sizes below.
				canvas.rotate(-rotation, posX, posY);
				canvas.drawText("H.S", posX - labelSize, posY + (labelSize * 3), paint);
				canvas.restore();
			}

			posX = (int) (width * 0.8F);
			posY = (int) (height * 0.5F);
			markerPaint.setShader(new RadialGradient(posX, posY, labelSize, Color.argb(255, 255, 10, 10), Color.argb(255, 170, 7, 7), Shader.TileMode.MIRROR));
			canvas.drawCircle(posX, posY, labelSize, markerPaint);
			if (showLabels) {
				canvas.save();
				canvas.rotate(-rotation, posX, posY);
				canvas.drawText("D.V", posX - labelSize, posY + (labelSize * 3), paint);
				canvas.restore();
			}

		}

		// Draw contacts
		final Location tmpLocation = new Location(LocationManager.GPS_PROVIDER);

		// Read from the database on every draw; a null result skips all contacts.
		final ArrayList<Record> contacts = ContactTable.getContacts(context, dbHelper);

		int posX;
		int posY;

		if (contacts != null) {
			for (final Record contact : contacts) {

				// Contacts with status 0 are not drawn; the value is unboxed, so each contact must
				// carry a status.
				if (contact.getValues().getAsInteger(context.getString(R.string.contact_status)) == 0) {
					continue;
				}

				final float lon = contact.getValues().getAsFloat(context.getString(R.string.contact_longitude));
				final float lat = contact.getValues().getAsFloat(context.getString(R.string.contact_latitude));
				contact.getValues().getAsLong(context.getString(R.string.contact_time));

				// The callsign is required; its trim also keeps leading spaces out of the split
				// below.
				final String callsign = contact.getValues().getAsString(context.getString(R.string.contact_callsign)).trim();

				// Reuses one Location. Setting the longitude to our own leaves only the latitude
				// difference, so this distance is the north-south offset in metres.
				tmpLocation.setAltitude(0);
				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				tmpLocation.setLongitude(myLocation.getLongitude());
				final float latMeters = myLocation.distanceTo(tmpLocation);
				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				tmpLocation.setLatitude(myLocation.getLatitude());
				final float lonMeters = myLocation.distanceTo(tmpLocation);

				// distanceTo gives magnitudes, e.g. range 150 and width 600 put a point 75 m east
				// 150 px right of centre.
				float distFactorX = lonMeters / range;

				float tmpX = width / 2.0F * distFactorX;
				float tmpY;

				float distFactorY = latMeters / range;
				tmpY = distFactorY * (width / 2.0F);

				posX = width / 2;
				posY = height / 2;

				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				final float bearing = myLocation.bearingTo(tmpLocation);

				// bearingTo gives degrees east of true north in -180..180. A positive bearing
				// moves right, and a magnitude up to 90 moves up, since screen y grows downward. A
				// bearing of exactly 0 (due north) goes with the north-east quarter.
				if (bearing >= 0 && bearing <= 90) {
					posX = (int) (posX + tmpX);
					posY = (int) (posY - tmpY);
				}

				else if (bearing > 90 && bearing <= 180) {
					posX = (int) (posX + tmpX);
					posY = (int) (posY + tmpY);
				}

				else if (bearing < 0 && bearing >= -90) {
					posX = (int) (posX - tmpX);
					posY = (int) (posY - tmpY);
				}

				else if (bearing < -90 && bearing >= -180) {
					posX = (int) (posX - tmpX);
					posY = (int) (posY + tmpY);
				}

				// Status 0 was skipped above, so this chooses green for positive values and red
				// for negative ones.
				if (contact.getValues().getAsInteger(context.getString(R.string.contact_status)) > 0) {
					markerPaint.setShader(new RadialGradient(posX, posY, labelSize, Color.argb(255, 10, 255, 10), Color.argb(255, 5, 170, 5), Shader.TileMode.MIRROR));
				} else {
					markerPaint.setShader(new RadialGradient(posX, posY, labelSize, Color.argb(255, 255, 10, 10), Color.argb(255, 170, 7, 7), Shader.TileMode.MIRROR));
				}

				canvas.drawCircle(posX, posY, labelSize, markerPaint);

				String name = callsign;

				// Long callsigns are shortened to initials or their first four characters
				if (callsign.length() >= 5) {
					// For example "Alpha Bravo" becomes "A.B" and "Charlie" becomes "Char".
					final String[] parts = callsign.split("\\s+");

					if (parts.length > 1) {
						name = parts[0].substring(0, 1) + "." + parts[1].substring(0, 1);
					}

					else {
						name = callsign.substring(0, 4);
					}
				}

				if (showLabels) {
					canvas.save();
					canvas.rotate(-rotation, posX, posY);
					canvas.drawText(name, posX - labelSize, posY + (labelSize * 3), paint);
					canvas.restore();
				}
			}
		}

		// Draw users
		final ArrayList<Record> users = UserTable.getUsers(context, dbHelper);

		if (users != null) {

			for (final Record user : users) {

				final float lon = user.getValues().getAsFloat(context.getString(R.string.user_longitude));
				final float lat = user.getValues().getAsFloat(context.getString(R.string.user_latitude));
				final String callsign = user.getValues().getAsString(context.getString(R.string.user_callsign)).trim();

				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				tmpLocation.setLongitude(myLocation.getLongitude());
				tmpLocation.setAltitude(0);
				final float latMeters = myLocation.distanceTo(tmpLocation);
				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				tmpLocation.setLatitude(myLocation.getLatitude());
				tmpLocation.setAltitude(0);
				final float lonMeters = myLocation.distanceTo(tmpLocation);

				float distFactorX = lonMeters / range;

				// width / 2 is integer division here, unlike the contact loop, so a width of 601
				// scales by 300 rather than 300.5.
				float tmpX = distFactorX * (width / 2);
				float tmpY;

				float distFactorY = latMeters / range;
				tmpY = distFactorY * (width / 2);

				posX = width / 2;
				posY = height / 2;

				tmpLocation.setLongitude(lon);
				tmpLocation.setLatitude(lat);
				final float bearing = myLocation.bearingTo(tmpLocation);

				if (bearing >= 0 && bearing <= 90) {
					posX = (int) (posX + tmpX);
					posY = (int) (posY - tmpY);
				} else if (bearing > 90 && bearing <= 180) {
					posX = (int) (posX + tmpX);
					posY = (int) (posY + tmpY);
				} else if (bearing < 0 && bearing >= -90) {
					posX = (int) (posX - tmpX);
					posY = (int) (posY - tmpY);
				} else if (bearing < -90 && bearing >= -180) {
					posX = (int) (posX - tmpX);
					posY = (int) (posY + tmpY);
				}

				markerPaint.setShader(new RadialGradient(posX, posY, labelSize, Color.argb(255, 255, 10, 255), Color.argb(255, 170, 5, 160), Shader.TileMode.MIRROR));
				canvas.drawCircle(posX, posY, labelSize, markerPaint);

				if (showLabels) {
					canvas.save();
					canvas.rotate(-rotation, posX, posY);
					canvas.drawText(callsign, posX - labelSize, posY + (labelSize * 3), paint);
					canvas.restore();
				}
			}
		}
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// Returning false leaves the touch unhandled, so it passes on.
		return false;
	}

}
