/*
 * Opens catalog books for listening, or starts their download, after making sure the book's
 * chapter table is in the local database. listenTo and downloadBook check for that table; when it
 * is missing or must be reloaded, they show a progress dialog and run ChapterTask, which fetches
 * chapters or retail details off the UI thread. ChapterTask's onPostExecute uses mDownloadPurpose
 * to go on to listenTableOK or downloadTableOK, so that field and mCurrentBook must be set before
 * the task starts. Listening enlarges a copy of the tapped cover before BookTabsActivity starts,
 * and onResume animates the copy back and removes it. A local broadcast receiver reports download
 * failures and, on a country change, makes the activity restart itself on its next resume.
 */
package biz.teltaren.librivox;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import biz.teltaren.librivox.base.R;

import com.squareup.picasso.Picasso;

public class CatalogActivity extends ActionBarActivity {
	/**
	 * Opened in onCreate, reopened in onResume if it has been closed, and closed in onDestroy.
	 */
	BooksDbAdapter mDbHelper;
	ServerService mServerService;
	ProgressDialog mPd;
	/**
	 * The book that the dialogs and ChapterTask's result act on: the NO_WIFI positive button
	 * downloads it, and UNSTAR_WITH_FILES removes its downloads.
	 */
	Book mCurrentBook;
	/**
	 * Set by DbReceiver on "countrychange". onResume then finishes and restarts with the same
	 * intent, and the new instance starts with it false.
	 */
	private boolean mReload = false;
	/**
	 * Set by listenTo. listenTableOK swaps in the copy it adds to mRootView, and onResume nulls
	 * both fields once that copy is removed.
	 */
	View mImageView;
	private AbsoluteLayout mRootView;
	LocalBroadcastManager mBM;
	private BroadcastReceiver mReceiver;
	/**
	 * Either DOWNLOAD or LISTEN; read by ChapterTask.onPostExecute to choose the follow-up step.
	 */
	private int mDownloadPurpose;
	/**
	 * Window position of the tapped cover, captured in listenTableOK with its y reduced by the
	 * action bar height; onResume animates the copy back to it.
	 */
	private int[] mHomeLocation = new int[2];
	public final static int DOWNLOAD = 0;
	public final static int LISTEN = 1;
	public final static int CONTENTS_ID = 0;
	public final static int CATALOG_ID = CONTENTS_ID + 1;
	public static final int RESULT_CLOSE = 6;
	public static final int RESULT_MINIMIZE = 7;
	/**
	 * Dialog ids for showDialog; onCreateDialog builds dialogs only for NO_WIFI, NO_SERVICE and
	 * UNSTAR_WITH_FILES and returns null for the rest.
	 */
	static final int NO_SERVICE = 3;
	static final int NO_WIFI = 4;
	static final int UNSTAR_WITH_FILES = 5;
	static final int LANGUAGE_ASK = 7;
	static final int RATE_ASK = 8;
	static final int COUNTRY_ASK = 9;
	static final int GLOGIN_ASK = 10;
	SparseIntArray mCursorSupplement;

	public static final String KEY_MINIMIZE_LIST = "minimizeList";

	static final String CATALOG_FRAGMENT = "catalog";
	public final static String KEY_TYPE = "type";
	public final static String KEY_SUBTYPE = "subtype";
	public final static String KEY_MACHINE_TYPE = "machinetype";

	@Override
	protected void onDestroy() {
		mDbHelper.close();
		// Unregisters only the receiver made by the latest onResume.
		mBM.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new BooksDbAdapter(getApplicationContext());
		mDbHelper.open();
		mServerService = new ServerService(getApplicationContext());
		mBM = LocalBroadcastManager.getInstance(this);
		mCursorSupplement = new SparseIntArray();
	}

	@Override
	protected void onPause() {
		// The loading dialog is cancelled so it is not left showing over a paused activity;
		// failures while cancelling are ignored.
		if (mPd != null) {
			try {
				mPd.cancel();
			} catch (Exception e) {
			}
		}
		// Registers the current receiver again for "countrychange" only, so a country change while
		// paused still sets mReload before the next onResume; onResume's unregister call drops the
		// receiver together with all its filters.
		IntentFilter filter = new IntentFilter();
		filter.addAction("countrychange");
		mBM.registerReceiver(mReceiver, filter);
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Runs only after listenTableOK has lifted a cover copy into mRootView.
		if (mRootView != null && mImageView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int[] currentLocation = new int[2];
				mImageView.getLocationInWindow(currentLocation);
				AnimatorSet set = new AnimatorSet();
				// Scales the copy back to 1 over 600 ms and slides it from its current x plus its
				// width, and its current y, to mHomeLocation.
				set.play(
						ObjectAnimator.ofFloat(mImageView, View.SCALE_X,
								mImageView.getScaleX(), 1))
						.with(ObjectAnimator.ofFloat(mImageView, View.SCALE_Y,
								mImageView.getScaleY(), 1))
						.with(ObjectAnimator.ofFloat(
								mImageView,
								View.X,
								currentLocation[0] + mImageView.getWidth(),
								mHomeLocation[0]))
						.with(ObjectAnimator.ofFloat(mImageView, View.Y,
								currentLocation[1], mHomeLocation[1]));
				set.setDuration(600);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					// Ending and cancelling both remove the copy and clear both fields, so a later
					// resume skips this block.
					@Override
					public void onAnimationEnd(Animator arg0) {
						mRootView.removeView(mImageView);
						mRootView = null;
						mImageView = null;
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
						mRootView.removeView(mImageView);
						mRootView = null;
						mImageView = null;
					}
				});

				set.start();
			} else {
				// Below Honeycomb there is no property animation, so the copy is removed at once.
				mRootView.removeView(mImageView);
				mRootView = null;
				mImageView = null;
			}
		}
		// Restarts with the same intent, for example after a country change.
		if (mReload) {
			Intent launchIntent = getIntent();
			finish();
			startActivity(launchIntent);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("biz.teltaren.librivox.DOWNLOAD_FAIL");
		filter.addAction("countrychange");
		// A new receiver is made on each resume and replaces the one registered in onPause.
		// The previous one is unregistered first, so onDestroy needs to unregister only the latest one.
		if (mReceiver != null) {
			mBM.unregisterReceiver(mReceiver);
		}
		mReceiver = new DbReceiver();
		mBM.registerReceiver(mReceiver, filter);
		// The adapter may have been closed while the activity was away, so it is reopened before
		// use.
		if (mDbHelper.isClosed()) {
			mDbHelper = new BooksDbAdapter(getApplicationContext());
			mDbHelper.open();
		}
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog for an id given to showDialog; any other id gives null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (id) {
		case NO_WIFI:
			// Custom layout with its own buttons and a checkbox, instead of the builder's buttons.
			View view = inflater.inflate(R.layout.wifi_dialog, null);
			builder.setView(view);
			TextView tv = (TextView) view.findViewById(R.id.wifi_dialog_message);
			tv.setText(getString(R.string.download_no_wifi));
			Button positiveButton = (Button) view.findViewById(R.id.positive_button);
			Button negativeButton = (Button) view.findViewById(R.id.negative_button);
			final CheckBox downloadCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
			final AlertDialog wifiDownloadDialog = builder.create();

			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A checked box stores "no_wifi_download", so downloadTableOK skips this
					// dialog from then on.
					if (downloadCheckBox.isChecked()) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CatalogActivity.this);
						SharedPreferences.Editor prefEditor = prefs.edit();
						prefEditor.putBoolean("no_wifi_download", true);
						prefEditor.commit();
					}

					launchDownload(mCurrentBook);

					wifiDownloadDialog.cancel();
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					wifiDownloadDialog.cancel();
				}
			});
			dialog = wifiDownloadDialog;
			break;
		// Non-cancelable notice that there is no network; OK only closes it.
		case NO_SERVICE:
			builder.setMessage(getString(R.string.no_service)).setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;

		case UNSTAR_WITH_FILES:
			builder.setMessage(getString(R.string.delete_files)).setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) {
							// "Yes" deletes the downloaded files of mCurrentBook.
							mCurrentBook.removeDownloads(CatalogActivity.this);
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		default:
		}
		return dialog;
	}

	@SuppressLint("NewApi")
	void listenTo(Book book, AbsoluteLayout rl, final View imageView) {
		mCurrentBook = book;

		mRootView = rl;
		mImageView = imageView;

		// Prefetches the cover into Picasso's cache without showing it.
		Picasso.with(this).load(book.getImage()).fetch();

		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Counts a connection that is still being set up as connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			connected = true;
		}
		boolean reloadBook = false;
		DbBook dBook = null;
		if (book instanceof DbBook)
			dBook = (DbBook) book;
		else {
			try {
				// For a book that is not a DbBook, this checks whether the database already holds
				// it; if construction fails, dBook stays null and no staleness check is made.
				dBook = new DbBook(book.getLvid(), getApplicationContext());
			} catch (Exception e) {
				// not a book in the db, so reload
				dBook = null;
			}
		}

		// A stale book is reloaded only when online. Offline, an existing chapter table is used as
		// it is, for example a stale book with a table opens at once without a network.
		if (dBook != null && dBook.isStale() && connected) {
			reloadBook = true;
			Log.d("LibriVox", "Book is stale");
		}

		if (book instanceof RetailBook) {
			// a purchased book without a license has to be reloaded
			RetailBook rBook = (RetailBook) book;
			// Purchase status 1 with no license means the purchased book must be fetched again for
			// its license.
			if (rBook.purchaseStatus() == 1 && rBook.getLicense() == null ) {
				reloadBook = true;
			}
		}

		if (mDbHelper.chapterTableExists(book.getLvid()) && !reloadBook) {
			listenTableOK();
		} else {
			mPd = new ProgressDialog(this);
			mPd.setMessage(getText(R.string.loading_book));
			mPd.show();

			try {
				mDownloadPurpose = LISTEN;
				mCurrentBook = book;

				// From Honeycomb, the thread pool lets this task run alongside other AsyncTasks
				// instead of queueing behind them.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ChapterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
				} else {
					new ChapterTask().execute(book);
				}

			} catch (Exception ex) {
				// If starting the task throws, the dialog is closed and a load error is shown.
				mPd.cancel();
				Log.e("LibriVox", "Could not download chapter information for book: " + book.getLvid() + ": "
						+ ex.toString());
				Toast t = Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG);
				t.show();
			}
		}
	}

	@SuppressLint("NewApi")
	private void listenTableOK() {
		// check for null fields
		if (mImageView != null && mRootView != null) {
			// if we have an image to animate and an api that can animate,
			// do the image transform
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				int actionBarHeight = 0;
				TypedValue tv = new TypedValue();
				// actionBarSize is resolved from the theme and stays 0 when the theme lacks it.
				if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
							.getDisplayMetrics());
				}

				mImageView.getLocationInWindow(mHomeLocation);
				// The copy is placed exactly where the original cover sits in the window.
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						mImageView.getWidth(), mImageView.getHeight(), mHomeLocation[0],
						mHomeLocation[1]);

				// we have to get the drawable from the old view, and use it to
				// construct a new one
				Drawable image = ((ImageView) mImageView).getDrawable();
				// Only the copy is animated and later removed by onResume; the original view keeps
				// its place.
				ImageView newImageView = new ImageView(this);
				newImageView.setImageDrawable(image);

				newImageView.setLayoutParams(params);
				mRootView.addView(newImageView);

				Configuration config = getResources().getConfiguration();
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int offset = actionBarHeight;
				int targetWidth;
				// Landscape targets the screen height minus the action bar, and the y offset is
				// the action bar height. Portrait targets the full width, and the y offset is
				// twice double_module.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					targetWidth = size.y - offset;
				} else {
					// vertical padding in pixels
					offset = (int) getResources().getDimension(R.dimen.double_module) * 2;
					targetWidth = size.x;
				}

				// For example, in portrait on a 1080-pixel-wide screen with a 270-pixel cover,
				// scale is 4.0 and the copy slides to x = 270, targetWidth / 4.
				float scale = (float) targetWidth / mImageView.getWidth();

				// From here mImageView is the copy, so onResume animates and removes the copy and
				// not the original cover.
				mImageView = newImageView;
				mHomeLocation[1] -= actionBarHeight;
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(mImageView, View.SCALE_X, 1, scale)).with(
						ObjectAnimator.ofFloat(mImageView, View.SCALE_Y, 1, scale)).with(
						ObjectAnimator.ofFloat(mImageView, View.X, mHomeLocation[0], targetWidth / 4))
						.with(ObjectAnimator.ofFloat(mImageView, View.Y, mHomeLocation[1], offset));
				set.setDuration(300);
				set.setInterpolator(new DecelerateInterpolator());

				set.start();
			}
			listenNoTransition(mCurrentBook);
		} else {
			listenNoTransition(mCurrentBook);
		}

	}

	private void listenNoTransition(Book book) {
		// Opens the book screen by lvid, and passes on the FORCE_PLAY flag when the intent that
		// started this activity carried it.
		Intent i = new Intent(getApplicationContext(), BookTabsActivity.class);

		i.putExtra("lvid", book.getLvid());
		Intent startingIntent = getIntent();
		Bundle startingExtras = startingIntent.getExtras();
		if (startingExtras != null) {
			if (startingExtras.containsKey("biz.teltaren.librivox.FORCE_PLAY"))
				i.putExtra("biz.teltaren.librivox.FORCE_PLAY", true);
		}

		startActivity(i);
		// The fade is used only when a cover copy was lifted, so the enlarged cover blends into
		// the new screen.
		if (mRootView != null)
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Downloads a book by lvid. Chapters are fetched first when its table is missing, here with
	 * plain execute and not the thread pool.
	 */
	public void downloadBook(int lvid) {
		Book book = new DbBook(lvid, getApplicationContext());

		if (!mDbHelper.chapterTableExists(lvid)) {
			mPd = new ProgressDialog(this);
			mPd.setMessage(getText(R.string.loading_book));
			mPd.show();

			try {
				mDownloadPurpose = DOWNLOAD;
				mCurrentBook = book;
				new ChapterTask().execute(book);
			} catch (Exception ex) {
				mPd.cancel();
				Log.e("LibriVox", "Could not download chapter information for book: " + lvid + ": " + ex.toString());
				Toast t = Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG);
				t.show();
			}
		} else {
			downloadTableOK(book);
		}
	}

	private void downloadTableOK(Book book) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Downloads start at once on Wi-Fi or when the user allowed downloads without Wi-Fi;
		// otherwise the NO_WIFI dialog asks. With no connection at all, the NO_SERVICE notice is
		// shown.
		if (ni != null && ni.isConnected()) {
			NetworkInfo wi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean noWifiDownload = prefs.getBoolean("no_wifi_download", false);
			if (wi.isConnected() || noWifiDownload) {
				launchDownload(book);
			} else {
				try {
					// Stored so the NO_WIFI dialog's positive button downloads this book.
					mCurrentBook = book;
					showDialog(NO_WIFI);
				} catch (Exception ex) {
					Log.e("LibriVox", "Unable to launch no wifi dialog for download: " + ex.toString());
				}
			}
		} else {
			// no network connection, so no download is possible
			try {
				showDialog(NO_SERVICE);
			} catch (Exception ex) {
				Log.e("LibriVox", "Unable to launch no service dialog for download: " + ex.toString());
			}
		}
	}

	private void launchDownload(Book book) {
		// Shows the title being downloaded, then hands the download to the book itself.
		Toast.makeText(this, getString(R.string.downloading) + " " + book.getTitle(), Toast.LENGTH_LONG)
				.show();
		book.download();
	}

	/**
	 * Loads what a book needs before it can be opened or downloaded, and returns the loaded book
	 * or null.
	 */
	private class ChapterTask extends AsyncTask<Book, Integer, Book> {
		@Override
		protected Book doInBackground(Book... lvBooks) {
			Book lvb = null;

			for (Book b : lvBooks) {
				lvb = b;
				// A DbBook with an lvid below 1 is looked up for a retail id and, when one is
				// found, is handled as a RetailBook.
				if (lvb.getLvid() < 1 && lvb instanceof DbBook) {
					String retailId = mDbHelper.getRetailId(lvb.getLvid());
					if (retailId != null) {
						lvb = new RetailBook(retailId, getApplicationContext());
					} else {
						lvb = b;
					}
				}
				if (lvb instanceof RetailBook) {
					// Retail details come from the server and are saved locally. A purchased book
					// without a license also has its paid content fetched. The loop stops after
					// the first retail book, even if loading failed.
					lvb = mServerService.loadRetailBookDetails(((RetailBook) lvb).getID());
					if (lvb == null) {
						lvb = null;
					} else {
						// let's go ahead and load the book into the db if it's
						// not there
							((RetailBook) lvb).save();

						if (((RetailBook) lvb).purchaseStatus() == 1 && ((RetailBook) lvb).getLicense() == null ) {
							ServerService ss = new ServerService(getApplicationContext());
							ss.getPaidBook((RetailBook) lvb);
						}
					}
					break;
				} else {
					// A book counts as loaded only if at least one chapter came back. With 0
					// chapters, the result becomes null and the next book, if any, is tried.
					int chapterCount = mServerService.loadChapters(lvb);
					if (chapterCount > 0) {
						break;
					} else {
						lvb = null;
					}
				}
			}
			return lvb;
		}

		@Override
		protected void onPostExecute(Book lvb) {
			try {
				// The dialog may already be gone, so failures while cancelling are ignored.
				mPd.cancel();
			} catch (Exception e) {
			}
			if (lvb != null) {
				// A reloaded retail book replaces mCurrentBook before listening; a download
				// continues with the stored mCurrentBook.
				if (mDownloadPurpose == LISTEN) {
					mCurrentBook = lvb;
					listenTableOK();
				}
				if (mDownloadPurpose == DOWNLOAD)
					downloadTableOK(mCurrentBook);
			} else {
				// If loading failed but an earlier chapter table exists, such as for a stale book,
				// the book opens from that table; otherwise a load error is shown.
				if (mDbHelper.chapterTableExists(mCurrentBook.getLvid())) {
					listenTableOK();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.load_error),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	/**
	 * Shows a short notice on a failed download and flags a restart on a country change.
	 */
	private class DbReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "biz.teltaren.librivox.DOWNLOAD_FAIL") {
				Toast.makeText(CatalogActivity.this, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
			}
			if (intent.getAction() == "countrychange") {
				mReload = true;
			}
		}
	}

}
