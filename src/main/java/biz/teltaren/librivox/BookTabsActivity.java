/*
 * Shows one audiobook on a tabbed screen whose action bar tabs and ViewPager are built in
 * handleIntent. handleIntent runs at creation and again for each new intent. It takes the book
 * from the intent's "lvid" extra, or else from the chapter the playback service holds. Playback
 * queries and commands go to audioService, with fallback values when it is null. Retail purchases
 * go through the PayPal SDK: startPayment opens the payment screen, onActivityResult stores the
 * confirmation in preferences and hands it to PurchaseConfirmTask, and confirmPayment can send a
 * stored one again.
 */
package biz.teltaren.librivox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.book.Chapter;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.support.AskDialogs;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.List;

/**
 * Reads and assigns book, chapterNumber, audioService and database without declaring them;
 * audioService may be null, so every forwarding method below checks it before use.
 */
public class BookTabsActivity extends BaseLibriVoxActivity {

	ProgressDialog progressDialog;
	/** The load the progress dialog waits on; nothing sets it yet, so cancelling only closes it. */
	android.os.AsyncTask pendingTask;
	/**
	 * Obtained in onCreate; the receiver is registered with it in onResume and removed in onPause.
	 */
	android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop, so it is connected only
	 * while the screen is started.
	 */
	private com.google.android.gms.common.api.GoogleApiClient apiClient;
	/**
	 * Rebuilt on each onStart from the current book, and the same instance is passed to end in
	 * onStop so the indexing session that was started is the one closed.
	 */
	private com.google.android.gms.appindexing.Action viewAction;
	/**
	 * Created in the constructor, so it exists before the first onResume; register and unregister
	 * must receive this same instance.
	 */
	private BroadcastReceiver notificationReceiver;

    /**
     * Shared by all instances and passed both to the service in startPayPalService and to the
     * payment screen in startPayment.
     */
    private static PayPalConfiguration paypalConfig = new PayPalConfiguration()
	    .environment("live")
	    .clientId("YOUR_PAYPAL_CLIENT_ID");
	
	Handler handler;
	/**
	 * True only between onResume and onPause; refreshMenuOnUiThread and setLoadingIndicator post
	 * nothing while it is false.
	 */
	boolean resumed = false;
	
	public ViewPager pager;

	/**
	 * Set in onPause from the selected action bar tab, written under "tabposition" in
	 * onSaveInstanceState and read back in handleIntent.
	 */
	private int savedTabPosition;

	
	/**
	 * Non-null while a dialog from showSleepDialog is held; its presence is what
	 * onSaveInstanceState records, not its time settings.
	 */
	Dialog sleepDialog = null;
	
	public BookTabsActivity() {
		notificationReceiver = new PlaybackReceiver(this);
		handler = new Handler();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("biz.teltaren.librivox.BookTabsActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		// Must follow setContentView, because handleIntent looks up R.id.pager in the inflated
		// layout.
		handleIntent(getIntent(), savedInstanceState);
		
		apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();

		//Store playback start time in preferences
		Long starttime = System.currentTimeMillis() / 1000;
		// Dividing by 1000 keeps whole seconds, so 12,345 ms is stored as 12; the value is
		// rewritten on every creation, including recreation after rotation.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BookTabsActivity.this).edit();
		editor.putLong("playback_start", starttime);
		editor.apply();	
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("biz.teltaren.librivox.BookTabsActivity");

		super.onStart();
		apiClient.connect();
		// Safe to read book here because handleIntent, run from onCreate, throws instead of
		// leaving it null.
		viewAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction",book.getTitle(),book.getWebUri(), book.getAppLinkUri());
		com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient,viewAction);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Passes no saved state, so no saved tab or sleep dialog is restored, and a
		// PLAY_ON_PREPARED extra can start playback.
		handleIntent(intent, null);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("biz.teltaren.librivox.BookTabsActivity");

		// Capture star changes and download progress
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("biz.teltaren.librivox.STAR_NOTIFICATION");
		filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
		filter.addAction("biz.teltaren.librivox.BUFFERING_START");
		filter.addAction("biz.teltaren.librivox.BUFFERING_STOP");
		// Broadcasts sent while the screen is paused are missed, since the receiver is
		// unregistered in onPause.
		localBroadcastManager.registerReceiver(notificationReceiver, filter);
		resumed = true;
		book.resetCachedStatus();
		// Reviews may have been written or loaded while the screen was away
		book.onUpdate();
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {

		// setLoadingIndicator is called while resumed is still true, so its hide request is
		// posted; after resumed becomes false, later calls post nothing.
		savedTabPosition = getSupportActionBar().getSelectedNavigationIndex();
		setLoadingIndicator(false);
		localBroadcastManager.unregisterReceiver(notificationReceiver);
		resumed = false;
		super.onPause();
	}
	
	public void onStop() {
    	// Clearing the field as well as dismissing means onSaveInstanceState omits the
    	// "sleepdialog" flag if it runs after this.
    	if (sleepDialog != null) {
    		sleepDialog.dismiss();
    		sleepDialog = null;
    	}

		// Ends indexing with the action started in onStart, before the client is disconnected.
		com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, viewAction);
		apiClient.disconnect();

    	super.onStop();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// handleIntent reads both keys back; for "sleepdialog" only the key's presence matters,
		// not the stored value.
		outState.putInt("tabposition", savedTabPosition);
		if (sleepDialog != null) {
			outState.putBoolean("sleepdialog", true);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Shows dialog 9, the three-button exit prompt from onCreateDialog, when the book is not
		// downloaded and getDuration is nonzero; otherwise back works as normal.
		if (!book.isDownloaded() && book.getDuration() != 0) {
			showDialog(9);
		} else {
			super.onBackPressed();
		}
		return;
	}

	public void onDestroy() {
		// Stops the service started by startPayPalService when the screen is destroyed.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.book_menu, menu);
		MenuItem mi = menu.findItem(R.id.menu_star);
		// Star icon mirrors isDownloaded; onPrepareOptionsMenu sets it again each time the menu is
		// prepared.
		if (book != null && book.isDownloaded()) {
			mi.setIcon(R.drawable.ic_starred);
		} else {
			mi.setIcon(R.drawable.ic_not_starred);
		}
		
		// A cast setup failure is logged and the rest of the menu is still shown.
		try {
			com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		} catch (RuntimeException re) {
			Log.w("LibriVox","Unable to initialize Google cast support", re);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (book == null) {
			Log.e("LibriVox","onPrepareOptionsMenu called before mBook initialized.");
		} else {
			// Removes the download item when the book's getDuration is 1, and the remove-downloads
			// item when it is 0.
			if (book.getDuration() == 1) {
				menu.removeItem(R.id.menu_download);
			}
			if (book.getDuration() == 0) {
				menu.removeItem(R.id.menu_remove_downloads);
			}
			MenuItem mi = menu.findItem(R.id.menu_star);
			if (book.isDownloaded()) {
				mi.setIcon(R.drawable.ic_starred);
			} else {
				mi.setIcon(R.drawable.ic_not_starred);
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each matched branch sets handled; unmatched items, and menu_preferences, which leaves it
		// false, also reach the superclass.
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			Intent intent;
			// A default view of 0 returns to CatalogDetailsActivity and any other value to
			// LibriVoxActivity; CLEAR_TOP plus finish drops this screen from the back stack.
			if (LibriVoxApplication.getDefaultView() == 0) {
				intent = new Intent(BookTabsActivity.this, biz.teltaren.catalogbase.CatalogDetailsActivity.class);
			} else {
				intent = new Intent(BookTabsActivity.this, LibriVoxActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			handled = true;
		} else {
			if (item.getItemId() == R.id.menu_star) {
				// The icon is changed right after the call, not from the result of the download or
				// reset.
				if (book.isDownloaded()) {
					book.resetDownloads();
					item.setIcon(R.drawable.ic_not_starred);
				} else {
					book.checkNetworkAndDownload(BookTabsActivity.this);
					item.setIcon(R.drawable.ic_starred);
				}
				handled = true;
			} else if (item.getItemId() == R.id.menu_download) {
				book.startDownloadWithMessage(BookTabsActivity.this);
				handled = true;
			} else if (item.getItemId() == R.id.menu_remove_downloads) {
				showDialog(8);
				handled = true;
			} else if (item.getItemId() == R.id.menu_ebook) {
				Intent intent = new Intent();
				intent.setAction("biz.teltaren.gutebooks.SEARCH");
				String queryString = book.getTitle();
				// The lazy pattern removes each parenthesised part, so "Poems (Vol 1)" becomes
				// "Poems "; the author is appended unless it is null, empty or "Unknown".
				queryString = queryString.replaceAll("\\(.*?\\)", "");
				String authorString = book.getAuthorNames();
				if (authorString != null && !"".equals(authorString) && !"Unknown".equals(authorString)) {
					queryString += " " + authorString;
				}
				intent.putExtra("query", queryString);
				// startActivity with no matching app would throw ActivityNotFoundException, so
				// handlers are looked up first and a dialog offering the app is shown when there
				// are none.
				List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (!infos.isEmpty()) {
					startActivity(intent);

				} else {
					Log.i("LibriVox","No app responds to selector for GuteBooks search");
	                AlertDialog.Builder notFoundBuilder = new AlertDialog.Builder(BookTabsActivity.this, R.style.LVDialogTheme);
	                notFoundBuilder.setTitle(R.string.gutebooks_not_found);
	                notFoundBuilder.setMessage(R.string.gutebooks_not_found_details)
	                .setPositiveButton(android.R.string.ok, new GetAppClickListener(this))
	                .setNegativeButton(android.R.string.cancel, new DismissListener(this));
	                Dialog notFoundDialog = notFoundBuilder.create();
	                notFoundDialog.show();
				}

				handled = true;
			} else if (item.getItemId() == R.id.menu_sleep) {
				// showSleepDialog always returns true.
				handled = showSleepDialog();
			} else if (item.getItemId() == R.id.menu_share) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// Shares the book's web URL as plain text, sent straight to startActivity without
				// a chooser.
				intent.putExtra(Intent.EXTRA_TEXT, book.getWebUrl());
				intent.setType("text/plain");
				startActivity(intent);

				handled = true;
			} else if (item.getItemId() == R.id.menu_preferences) {
				Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
			} 

		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LVDialogTheme);
		
        switch (id) {
		case 1:
			builder.setMessage(getString(R.string.no_service))
			.setPositiveButton(getString(android.R.string.ok), new DismissOnlyListener(this));
			dialog = builder.create();
			break;
		case 6:
			GoogleAccountListener googleLoginListener = new GoogleAccountListener(this);
			RetailBookListener skipLoginListener = new RetailBookListener(this);
			dialog = AskDialogs.showAskDialog(this, R.string.google_dialog_message, R.string.google_dialog_pre_buy, googleLoginListener, skipLoginListener, "biz.teltaren.librivox.GLOGIN_ASK");
			break;
			
		// Not cancelable, so the only way out is the OK button and its FinishActivityListener.
		case 7:
			builder.setMessage(getString(R.string.select_book))
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.ok), new FinishActivityListener(this));
			dialog = builder.create();
			break;
		case 8:
			builder.setMessage(getString(R.string.remove_download_prompt_book))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new DeleteBookListener(this))
			.setNegativeButton(getString(R.string.no), new CancelButtonListener(this));
			dialog = builder.create();
			break;
		case 9:
			builder.setMessage(getString(R.string.exit_download_no_star))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new BookCloseListener(this))
			.setNegativeButton(getString(R.string.no), new ExitListener(this))
			.setNeutralButton(getString(android.R.string.cancel), new CancelOnlyListener(this));
			dialog = builder.create();
			break;

		case 11:
			builder.setMessage(getString(R.string.cancel_download))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new CancelDownloadClickListener(this))
			.setNegativeButton(getString(R.string.no), new DismissOnlyListener(this));
			dialog = builder.create();
			break;
		case 12:
			builder.setMessage(getString(R.string.resume_download))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new ResumeDownloadClickListener(this))
			.setNegativeButton(getString(R.string.no), new DismissDialogClickListener2(this));
			dialog = builder.create();
			break;
		case 13:
			builder.setMessage(getString(R.string.download_retail_prompt))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new BookActionListener(this))
			.setNegativeButton(getString(R.string.no), new CancelListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
       	return dialog;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the low 16 bits are compared, because the support library adds high bits to request
		// codes routed through fragments.
		if ((requestCode & 0xFFFF) == 32771) {
			if (resultCode > 0) {
				// A positive result code is used as a bookmark id; RESULT_OK (-1) and
				// RESULT_CANCELED (0) never reach this branch.
				Bookmark bm = book.getBookmarkById(resultCode);
				// The result comes before the player service is bound again; the play request
				// starts it.
					startPlaybackAt(bm.getListId(),
							bm.getChapter(),
							(int) bm.getPosition());
			}
		} else if ((requestCode & 0xFFFF) == 2465) {
			// 2465 is the request code startPayment uses for the PayPal payment screen.
			switch(resultCode) {
			case Activity.RESULT_OK:
				((RetailBook) book).setLicenseStatus(2);
				// The license status is saved before the confirmation is examined, so it stays set
				// even when the confirmation extra is missing.
				book.saveToDatabase(database);
				
				// The DRM id keys the stored confirmation, and confirmPayment reads the same
				// "PAYPAL_CONFIRM_" key through book.getDrmId.
				String drmId = database.getDrmIdByLvid(book.getLibrivoxId());
				PaymentConfirmation confirm =
						data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					// Store confirmation in preferences
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BookTabsActivity.this).edit();
					// Stored before it is sent, so confirmPayment can send it again later.
					editor.putString("PAYPAL_CONFIRM_" + drmId, confirm.toJSONObject().toString());
					editor.apply();
					sendPaymentConfirmation(confirm.toJSONObject().toString(), drmId);
				} else {
					String msg = "Received RESULT_OK from PayPal, but with null PaymentConfirmation.";
					Log.w("LibriVox",msg);
					new BookCatalog(this).reportMessage(msg, "paypal-response-error");
				}
	            break;
	        case Activity.RESULT_CANCELED:
	    		Log.i("LibriVox","The user canceled.");
	    		break;
	        case 2:
	    		String msg = "Paypal reported invalid extras for book: " + book.getTitle();
	    		Log.w("LibriVox",msg);
	    		new BookCatalog(this).reportMessage(msg, "paypal-response-error");
	    		break;
	        default:
	        	String msg2 = "Paypal returned unknown result code: " + resultCode + " ignoring.";
	    		Log.w("LibriVox",msg2);
	    		new BookCatalog(this).reportMessage(msg2, "paypal-response-error");
			}
		}
	}
	   
	private void handleIntent(Intent intent, Bundle savedInstanceState) {
		boolean usePlayback = false;
 		
		final ActionBar actionBar = getSupportActionBar();

		Bundle extras = intent.getExtras();
		
		// SHOW_PLAY makes the service's current chapter take over the book, even when an lvid is
		// also given.
		if ("biz.teltaren.librivox.SHOW_PLAY".equals(intent.getAction())) {
			usePlayback = true;
		}
		if (extras != null && extras.containsKey("lvid")) {
			int lvid = extras.getInt("lvid");
			
			// When another book is requested, the screen finishes and restarts with the new
			// intent, with animations suppressed on both sides of finish; returning leaves the
			// current screen's state untouched.
			if (book != null && lvid != book.getLibrivoxId()) {
				// A different book was requested: restart with the new intent
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
				return;
			}
			book = BookBase.forId(lvid, getApplicationContext(), database);

			Bookmark bm = book.getCurrentBookmark();			
			// Opens at the chapter of the current bookmark, or chapter 1 when there is none.
			if (bm != null) {
				chapterNumber = bm.getChapter();
			} else {
				chapterNumber = 1; 
			}
			// Auto-play happens only without saved state, so recreating the screen after rotation
			// does not restart playback.
			if (extras.getBoolean("biz.teltaren.librivox.PLAY_ON_PREPARED", false) && savedInstanceState == null) {
				startPlayback(lvid, chapterNumber);
			}
		} else {
			// With no lvid, the book must come from the playback service.
			usePlayback = true;
		}
		if (usePlayback && audioService != null) {
			Chapter ch = audioService.getCurrentChapter(); // Chapter currently in playback service.
			if (ch != null) {
				book = ch.getBook();
				chapterNumber = ch.getChapterId();
			}
		}
		// Fails here so that the title, tabs and later callers never see a null book.
		if (book == null) {
			throw new UnsupportedOperationException("BookTabsActivity launched without LVID in intent and null/empty audio service.");
		}
		
		// Set (or reset) activity label to book title
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(book.getTitle());
		actionBar.setTitle(book.getTitle());
		
		// ViewPager and its adapters to support swiping between tabs.
		BookTabsPagerAdapter mAdapter = new BookTabsPagerAdapter(this, getSupportFragmentManager());
		
		// The adapter is replaced on every call, so a new intent rebuilds all pages for the
		// current book.
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
	
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Specify that tabs should be displayed in the action bar.
		
		TabSelectListener tabListener = new TabSelectListener(this);
		
		// Clears earlier tabs so that a repeat call from onNewIntent does not add duplicates.
		actionBar.removeAllTabs();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
				.setText(mAdapter.getPageTitle(i))
				.setTabListener(tabListener));			
		}
		pager.setOnPageChangeListener(new PageChangeListener(this, actionBar));
		String action = intent.getAction();
		// Download actions select tab index 2 and show dialog 11 or 12; they take precedence over
		// any saved tab or sleep dialog.
		if ("biz.teltaren.librivox.CANCEL_DOWNLOAD".equals(action)) {
			actionBar.setSelectedNavigationItem(2);
			showDialog(11);
		} else if ("biz.teltaren.librivox.RESUME_DOWNLOAD".equals(action)) {
			actionBar.setSelectedNavigationItem(2);
			showDialog(12);
		} else if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("tabposition")) {
				actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tabposition"));			
			}
			if (savedInstanceState.containsKey("sleepdialog")) {
				showSleepDialog();
			}
		}
		// A retail book with one section and getDuration 0 triggers the download prompt, dialog
		// 13.
		if (book instanceof RetailBook) {
			RetailBook rBook = (RetailBook) book;
			if (rBook.getSectionCount() == 1 && rBook.getDuration() == 0) {
				showDialog(13);
			}
		}
	}

	/**
	 * Returns 0 while no playback service is available; getCurrentPosition and isPlaying fall back
	 * to 0 and false in the same way.
	 */
	public int getBufferPercent() {
		return audioService != null ? audioService.getBufferPercent() : 0;
	}
	
	public int getCurrentPosition() {
		return audioService != null ?  audioService.getCurrentPosition() : 0;
	}
	
	/**
	 * Prefers the service's duration when it is positive; otherwise uses the book's stored chapter
	 * duration, for example 1800 for a chapter stored at 1800, cast from long to int, and 0 when
	 * there is no book or chapterNumber is 0.
	 */
	public int getDuration() {
		int ch = 0;
		if (audioService != null) {
			ch = audioService.getDuration(); 
			if (ch > 0) {
				return ch;
			}
		}
		if (book == null) {
			ch = 0;
		} else if (chapterNumber == 0) {
			ch = 0;
		} else {
			ch = (int) book.getChapter(chapterNumber).getDuration();
		}
		return ch;
	}
	
	public boolean isPlaying() {
		return audioService != null ? audioService.isPlaying() : false;
	}

	public void togglePlayback() {
		if (audioService != null) {
			audioService.togglePlayback();
		}
	}
	
	public void seekTo(int pos) {
		if (audioService != null) {
			audioService.seekTo(pos);
		}
	}
	
	/**
	 * Passes the shared configuration under the SDK's configuration extra key.
	 */
	public void startPayPalService() {
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
        startService(intent);
	}
	
	/**
	 * Each call creates and starts a new load task for the given book.
	 */
	public void downloadBook(RetailBook book) {
        RetailBookLoadTask task = new RetailBookLoadTask(this, book);
        task.execute();
	}
	
	/**
	 * Sends the confirmation onActivityResult stored for this book's DRM id, or shows a toast when
	 * none was saved.
	 */
	public void confirmPayment(RetailBook book) {
		Context context = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String confirmation = pref.getString("PAYPAL_CONFIRM_" + book.getDrmId(), null);
		if (confirmation != null) {
			sendPaymentConfirmation(confirmation, book.getDrmId());
		} else {
			Toast.makeText(this, R.string.no_saved_transaction, Toast.LENGTH_LONG).show();
		}
	}
	
    private void sendPaymentConfirmation(String confirmation, String drmId) {
        PurchaseConfirmTask task = new PurchaseConfirmTask(this, confirmation, drmId);
        task.execute();
    }

	final void startPayment(RetailBook book) {
		Intent payIntent;
		// The price is converted to a BigDecimal, the format and title describe the item, and
		// "sale" is the payment intent.
		PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(book.getPrice()),
				book.getFormat(), book.getTitle(),
				"sale");
		payIntent = new Intent(this,
		    com.paypal.android.sdk.payments.PaymentActivity.class);
		payIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", paypalConfig);
		payIntent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
		// Request code 2465 routes the result to the PayPal branch of onActivityResult.
		startActivityForResult(payIntent, 2465);
    }
	
	/**
	 * Starts the current chapter first when nothing is playing, then arms the timer on the
	 * service; with no service, only an error is logged.
	 */
	void setSleepTimer(long millis, boolean endChapter) {
		if (audioService != null) {
			if (!audioService.isPlaying()) {
				startPlayback(book.getLibrivoxId(), chapterNumber);
			}
			audioService.startSleepTimer(millis, endChapter);
		} else {
			Log.e("LibriVox","No audio service to contact for sleep");
		}
	}
	
	/**
	 * Posts to the main looper, so it can be called from any thread; calls made while not resumed
	 * are dropped.
	 */
	public void refreshMenuOnUiThread() {
		if (resumed) {
			Handler handler = new Handler(getMainLooper());
			handler.post(new ShowProgressRunnable(this));
		}
	}
		
	/**
	 * Like refreshMenuOnUiThread, it posts only while resumed, so the visibility change runs on
	 * the main thread.
	 */
	public void setLoadingIndicator(boolean visible) {
		if (resumed) {
			Handler handler = new Handler(getMainLooper());
			handler.post(new HideProgressRunnable(this, visible));
		}
	}
	
	private boolean showSleepDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(BookTabsActivity.this);

		View dialogLayout = getLayoutInflater().inflate(R.layout.sleep_dialog, null);
		final TimePicker tp = (TimePicker) dialogLayout.findViewById(R.id.time_picker);
		final CheckBox eow = (CheckBox) dialogLayout.findViewById(R.id.chapter_check_box);
		final View darkStrip = dialogLayout.findViewById(R.id.overlay);
		tp.setIs24HourView(true);
		darkStrip.setOnTouchListener(new CheckBoxTouchListener(this, eow));
		eow.setOnCheckedChangeListener(new BackgroundToggleListener(this, darkStrip));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored value is whole minutes, so 95 shows as 1:35 and the default 0 shows as 0:00.
		int mins = prefs.getInt("sleeptime", 0);
		tp.setCurrentHour(mins / 60);
		tp.setCurrentMinute(mins % 60);
		if (prefs.getBoolean("sleepchapter", false)) {
			eow.setChecked(true);
		}

		alert.setView(dialogLayout)
		.setPositiveButton(android.R.string.ok, new SleepTimerListener(this, eow, tp))
		.setNegativeButton(android.R.string.cancel, new CancelPendingListener(this));

		// Kept in the field so onStop can dismiss it and onSaveInstanceState can record that it
		// was open.
		sleepDialog = alert.create();
		sleepDialog.show();

		// Widen the dialog in landscape
		Resources resources = getResources();
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(sleepDialog.getWindow().getAttributes());
			// Converts 500 dp to pixels for the screen density, for example 1000 px at density
			// 2.0, and applies it to the window of the dialog already shown.
			lp.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 500, resources.getDisplayMetrics());;
					sleepDialog.getWindow().setAttributes(lp);
		}
		return true;	
	}
}
