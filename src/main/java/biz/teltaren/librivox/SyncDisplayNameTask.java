/*
 * Sends a display name through BookCatalog.setName on a background thread. onPostExecute, on the
 * UI thread, stores the outcome with the supplied editor and runs the optional callback.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class SyncDisplayNameTask extends AsyncTask<Void, Void, Boolean> {
		SyncDisplayNameTask(Context context, String displayName,
			SharedPreferences.Editor editor, Runnable callback) {
		this.context = context;
		this.displayName = displayName;
		this.editor = editor;
		this.callback = callback;
	}
	final Context context;
	final String displayName;
	final SharedPreferences.Editor editor;
	final Runnable callback;
	
	protected Boolean doInBackground(Void... v) {
		Boolean success = false;
		BookCatalog manager = new BookCatalog(this.context);
		success = manager.setName(this.displayName);
		return success;
	}
	
	protected void onPostExecute(Boolean result) {
		// The result is written even when it is false, so a failed attempt overwrites an earlier
		// true flag; apply saves asynchronously.
		this.editor.putBoolean("biz.teltaren.librivox.displaynamesynced", result);
		editor.apply();
		if (this.callback != null) {
			this.callback.run();
		}
	}
}
