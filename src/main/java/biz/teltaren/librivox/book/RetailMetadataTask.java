/*
 * Background task that fetches a retail book's paid metadata through a new BookCatalog off the
 * main thread. Back on the main thread, a zero result resumes the book's base-class download
 * handling; any other result shows a network-failure toast.
 */
package biz.teltaren.librivox.book;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import biz.teltaren.librivox.BookCatalog;
import biz.teltaren.librivox.LibriVoxApplication;
import biz.teltaren.librivox.R;

class RetailMetadataTask extends AsyncTask<Void, Void, Integer> {
	final RetailBook book;

	RetailMetadataTask(RetailBook book) {
		this.book = book;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		BookCatalog catalog = new BookCatalog(LibriVoxApplication.getAppContext());
		return catalog.fetchPaidUrl(book);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0)
			book.superCancelDownloads();
		else {
			Toast.makeText(LibriVoxApplication.getAppContext(), R.string.download_fail_network, Toast.LENGTH_SHORT).show();
			Log.e("LibriVox", "Unable to load metadata from server.");
		}
	}
}
