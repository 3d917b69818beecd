/*
 * Creates and reads the app's SQLite database, the file radar.db at schema version 1. onCreate
 * builds both tables the first time the database is opened, taking each column name from a string
 * resource through the stored Context, so code that inserts rows must use the same resource
 * strings as keys. getRecords is the only read path: ContactTable and UserTable pass their table
 * name and get every row back as a Record.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import gmin.app.personalradar.free.R;

/** The app's database: a contacts table and a users table, with columns named by string resources. */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Stored because onCreate runs later, on the first open of the database, and needs it to
	 * resolve column names.
	 */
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
		// All the trailing nulls mean every column, no selection, no grouping and no ordering.
		final Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// Each value keeps its column's type: text read back from a REAL keeps only six digits.
			final ContentValues values = new ContentValues();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// The switch reads each cell's stored type rather than the declared column type,
				// so a NULL cell (such as an unset contact time) falls to the default branch and
				// is read with getString.
				switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						values.put(cursor.getColumnName(i), cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						values.put(cursor.getColumnName(i), cursor.getDouble(i));
						break;
					default:
						values.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			records.add(new Record(values));
		}
		// Each Record owns its own ContentValues, so the rows stay usable after the cursor is
		// closed.
		cursor.close();
		return records;
	}
}
