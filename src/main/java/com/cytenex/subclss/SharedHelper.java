/*
 * Stores a page count in the app's private preferences through one editor made in the constructor.
 * Both methods are synchronized on the instance.
 */
package com.cytenex.subclss;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {

	private static final String APP_SHARED_PREFS = "com.cytenex.mazata";
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public static final String PAGE_COUNT = "PAGE_COUNT";

	public SharedHelper(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public synchronized void setPage(int page) {
		prefsEditor.putInt(PAGE_COUNT, page);
		prefsEditor.commit();
	}

	public synchronized int getPage() {
		// Returns 10 until setPage has stored a value.
		return appSharedPrefs.getInt(PAGE_COUNT, 10);
	}
}
