// Stand-in for LitePal's LitePal (org.litepal): holds the app's SQLite database for DataSupport.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	public static synchronized void initialize(Context context) {
		sContext = context.getApplicationContext();
		sDatabase = null;
	}

	/** The database behind DataSupport, opened on first use. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null || !sDatabase.isOpen()) {
			if (sContext == null) {
				throw new IllegalStateException("LitePal.initialize(Context) was not called");
			}
			// The file name is fixed here, while LitePal takes the database name from its
			// litepal.xml.
			sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
		}
		return sDatabase;
	}
}
