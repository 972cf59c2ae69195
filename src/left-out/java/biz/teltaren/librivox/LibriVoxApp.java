/*
 * Keeps the application Context in a static field set in onCreate, and stores the preferred start
 * screen in default shared preferences.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LibriVoxApp extends Application {
	public static final int DEFAULT_VIEW_EXPANDED = 0;
	public static final int DEFAULT_VIEW_LIST = 1;
	public static final String KEY_DEFAULT_VIEW = "defaultview";

	/**
	 * Null until onCreate runs; every static helper here depends on it.
	 */
	private static Context mContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setDefaultView(int viewType) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_DEFAULT_VIEW, viewType);
		editor.apply();
	}
	
	public static int getDefaultView() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// An unset preference falls back to 1, which is DEFAULT_VIEW_LIST.
		return prefs.getInt(KEY_DEFAULT_VIEW, 1);
	}
	
	public static void launchDefaultActivity(Activity currentActivity) {
		Intent intent;
		if (getDefaultView() == DEFAULT_VIEW_LIST) {
			intent = new Intent(mContext, LibriVoxActivity.class);
		} else {
			intent = new Intent(mContext, CatalogDetailsActivity.class);
		}
		// CLEAR_TOP reuses an existing instance of the target activity and finishes the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		currentActivity.startActivity(intent);
	}
}
