/*
 * Wraps the ContentValues built by getRecords and hands back that same object, not a copy.
 */
package data;

import android.content.ContentValues;

/** One row of a table, keyed by its column names. */
public class Record {

	ContentValues values;

	public Record(final ContentValues values) {
		this.values = values;
	}

	public ContentValues getValues() {
		return values;
	}
}
