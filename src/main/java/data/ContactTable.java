/*
 * Names the contacts table and fetches all of its rows as Records through
 * DatabaseHelper.getRecords.
 */
package data;

import android.content.Context;

import java.util.ArrayList;

public class ContactTable {

	public static final String TABLE = "contacts";

	public static ArrayList<Record> getContacts(final Context context, final DatabaseHelper dbHelper) {
		return dbHelper.getRecords(TABLE);
	}
}
