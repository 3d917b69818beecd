package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import gmin.app.personalradar.free.R;

/** The app's database: a contacts table and a users table, with columns named by string resources. */
public class DatabaseHelper extends SQLiteOpenHelper {

	Context context;

	public DatabaseHelper(final Context context) {
		super(context, "radar.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ContactTable.TABLE + " (" + context.getString(R.string.contact_status) + " INTEGER, "
				+ context.getString(R.string.contact_latitude) + " REAL, " + context.getString(R.string.contact_longitude) + " REAL, "
				+ context.getString(R.string.contact_time) + " INTEGER, " + context.getString(R.string.contact_callsign) + " TEXT)");
		db.execSQL("CREATE TABLE " + UserTable.TABLE + " (" + context.getString(R.string.user_latitude) + " REAL, "
				+ context.getString(R.string.user_longitude) + " REAL, " + context.getString(R.string.user_callsign) + " TEXT)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	/** Every row of the table. */
	ArrayList<Record> getRecords(final String table) {
		final ArrayList<Record> records = new ArrayList<Record>();
		final Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			final ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, values);
			records.add(new Record(values));
		}
		cursor.close();
		return records;
	}
}
