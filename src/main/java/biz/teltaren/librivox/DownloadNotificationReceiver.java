/*
 * Reloads the owning fragment's chapter list each time it receives the download notification
 * broadcast. Intents with any other action are ignored.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadNotificationReceiver extends BroadcastReceiver {
	
	final ChapterListFragment owner;
	DownloadNotificationReceiver(ChapterListFragment owner) {
		super();
		this.owner = owner;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION".equals(action)) {
			owner.loadChapters();
		}
	}

}
