/*
 * Names the users table and fetches all of its rows as Records through DatabaseHelper.getRecords.
 */
package data;

import android.content.Context;

import java.util.ArrayList;

public class UserTable {

	public static final String TABLE = "users";

	public static ArrayList<Record> getUsers(final Context context, final DatabaseHelper dbHelper) {
		return dbHelper.getRecords(TABLE);
	}
}
