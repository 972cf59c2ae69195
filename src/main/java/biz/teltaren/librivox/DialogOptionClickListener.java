/*
 * Queues a download of one chapter of the current book when a dialog option is clicked. The
 * chapter position is fixed when the listener is built, so every option of the dialog queues the
 * same chapter.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;

class DialogOptionClickListener implements DialogInterface.OnClickListener {
	private final int position;
	final ChapterListFragment owner;
	DialogOptionClickListener(ChapterListFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChapterFileManager mgr = new ChapterFileManager(owner.activity.getApplicationContext());
		mgr.queueChapterDownload(owner.activity.book.getLibrivoxId(), position);
	}
}
