/*
 * Builds the app's SQLite database at version 1 from the SQL script in the assets. onCreate reads
 * the whole script into a UTF-8 string and runs it one statement at a time. copyDataBase deletes
 * the file, so the next open runs onCreate again.
 */
package com.bellarex.recipes;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "recipes.db";
	private static final String DB_SCRIPT = "recipes.sql";
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String script;
		try {
			InputStream in = context.getAssets().open(DB_SCRIPT);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
				script = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Rethrown as SQLException, so an unreadable script fails the database open instead of
			// finishing onCreate.
			throw new SQLException("Cannot read " + DB_SCRIPT, e);
		}
		// Statements end with ";" outside single-quoted text.
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < script.length(); i++) {
			char ch = script.charAt(i);
			if (ch == '\'') {
				// A doubled quote inside text toggles twice, so 'it''s' keeps the quote state
				// balanced.
				quoted = !quoted;
			} else if (ch == ';' && !quoted) {
				String sql = script.substring(start, i).trim();
				// Pieces holding only whitespace, such as the gap in ";  ;", are skipped.
				if (sql.length() > 0) db.execSQL(sql);
				start = i + 1;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Drops the current database and builds the shipped one again from the script.
	public void copyDataBase() {
		close();
		context.deleteDatabase(DB_NAME);
		// Opening again finds no file, so onCreate rebuilds everything from the script.
		getWritableDatabase();
	}
}
