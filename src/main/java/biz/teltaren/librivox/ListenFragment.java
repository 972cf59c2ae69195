/*
 * Drives the playback screen of a book: it wires the transport buttons, seek bar, chapter spinner,
 * cover, optional video pane, purchase button and companion ad, and mirrors the playback state
 * held by BookTabsActivity and its audio service. Views are inflated in onCreateView and wired in
 * onActivityCreated; onResume registers a local receiver whose broadcasts call back into the
 * package-private methods here, and onPause unregisters it. Two runnables posted on the activity's
 * handler redraw the position every 300 ms and the sleep countdown every second. The listener
 * classes read the package fields directly, so those fields are state shared with them.
 */
package biz.teltaren.librivox;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.librivox.book.Chapter;
import biz.teltaren.librivox.book.RetailBook;
import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;
import biz.teltaren.librivox.support.ScalingImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ListenFragment extends Fragment {

	private PlaybackReceiver2 playbackReceiver;
	
	/**
	 * Set in onActivityCreated; every method that reaches the service, database or handler needs
	 * it, so none of them may run before then.
	 */
	BookTabsActivity activity;
	
	/**
	 * Wall-clock time in ms at which the sleep timer ends; SleepCountdown counts down to it.
	 */
	long sleepEndTime;

	LinearLayout rootLayout;
	TextView positionText, sleepTimeText;
	SeekBar seekBar;
	private TextView durationText;
	
	/**
	 * False until the chapter spinner has delivered its first selection; reset each time the view
	 * is inflated.
	 */
	boolean spinnerReady;
	
	private MediaSurfaceView videoPane;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Both formats run in GMT so a Date built from a millisecond count prints as elapsed time
	 * rather than a local clock time.
	 */
	SimpleDateFormat shortTimeFormat, longTimeFormat;

	/**
	 * Shared with PlaybackReceiver2 and SeekBarListener, which remove it from the handler to stop
	 * the loop.
	 */
	Runnable progressUpdater;
	private Runnable sleepCountdown;
	/** Picasso holds its targets weakly, so the cover's target is kept here while it loads. */
	private CoverImageCallback coverTarget;

	// ---------------------------------------------------------------------------
	public ListenFragment() {
		// m:ss is used below one hour and H:mm:ss from one hour on: 65000 ms prints 1:05, 3723000
		// ms prints 1:02:03.
		shortTimeFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
		longTimeFormat = new SimpleDateFormat("H:mm:ss", Locale.getDefault());
		shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		// The runnables are built once and reused, so removeCallbacks on the handler can find and
		// cancel the pending copy.
		progressUpdater = new ProgressUpdater(this);
		sleepCountdown = new SleepCountdown(this);
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// activity created and fragment attached
		activity = (BookTabsActivity) super.getActivity();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		
		longTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		// rootLayout was inflated in onCreateView, which runs before this method, so these lookups
		// find the buttons.
		ImageButton playButton = (ImageButton) rootLayout.findViewById(ViewIds.playButton);
		ImageButton rewButton = (ImageButton) rootLayout.findViewById(ViewIds.rewButton);
		ImageButton ffButton = (ImageButton) rootLayout.findViewById(ViewIds.ffButton);

		seekBar = (SeekBar) rootLayout.findViewById(ViewIds.seekBar);
		positionText = (TextView) rootLayout.findViewById(ViewIds.currentPosition);
		durationText = (TextView) rootLayout.findViewById(ViewIds.duration);

		playButton.setOnClickListener(new PlayPauseClickListener(this));

		rewButton.setOnClickListener(new RewindClickListener(this, rewButton));

		ffButton.setOnClickListener(new ForwardClickListener(this, ffButton));

		final ImageButton bmButton = (ImageButton) rootLayout.findViewById(ViewIds.bookmarkButton);
		bmButton.setOnClickListener(new BookmarkClickListener2(this));

		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		// Favorite books also get their cover loaded through the catalog application.
		if (activity.book.isFavorite())
			CatalogApplication.getInstance().loadCover(rootLayout, activity.book.getWebUrl());
	}

	// ---------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootLayout = (LinearLayout) inflater.inflate(LayoutIds.listen, container, false);
	
			spinnerReady = false;
	
			return rootLayout;
	}

    // ---------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Stops the progress loop so it does not keep touching the views while the fragment is not
        // shown.
        activity.handler.removeCallbacks(progressUpdater);

        if (videoPane != null) {
            // Tells the video pane its surface is gone; the holder argument is passed as null.
            videoPane.surfaceDestroyed(null);
    	}
      
        // Pairs with the registration in onResume, so broadcasts reach this fragment only while it
        // is resumed.
        localBroadcastManager.unregisterReceiver(playbackReceiver);
        
        hideCompanionAd();
        
        super.onPause();
    }

    // ---------------------------------------------------------------------------
    @Override
    public void onDestroy() {
    	// Releases the whole view tree recursively before the fragment goes away.
    	detachViews(rootLayout);
    	super.onDestroy();
    }
    
    // ---------------------------------------------------------------------------
    private void detachViews(View v) {
        // Clearing each background's callback stops the drawable from keeping a reference to its
        // view.
        if (v.getBackground() !=  null)
        	v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
        	for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        		this.detachViews(((ViewGroup) v).getChildAt(i));
        	// AdapterView does not support removeAllViews and throws, so its children are left in
        	// place.
        	if (!(v instanceof AdapterView))
        		((ViewGroup) v).removeAllViews();
        }
    }

    
    // ---------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        
        // If the service is not bound yet, SERVICE_CONNECTED_NOTIFICATION later triggers refreshUi
        // through the receiver.
        if (activity.audioService != null)
        	refreshUi();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("biz.teltaren.librivox.CHAPTER_NOTIFICATION");
        intentFilter.addAction("biz.teltaren.librivox.PREPARED");
        intentFilter.addAction("biz.teltaren.librivox.COMPLETED");
        intentFilter.addAction("biz.teltaren.librivox.ERROR");
        intentFilter.addAction("biz.teltaren.librivox.BUFFER_STATUS_NOTIFICATION");
        intentFilter.addAction("biz.teltaren.librivox.BUFFERING_START");
        intentFilter.addAction("biz.teltaren.librivox.BUFFERING_STOP");
        intentFilter.addAction("biz.teltaren.librivox.PAUSE_NOTIFICATION");
        intentFilter.addAction("biz.teltaren.librivox.SERVICE_CONNECTED_NOTIFICATION");
        intentFilter.addAction("biz.teltaren.librivox.SLEEP_NOTIFICATION");
        intentFilter.addAction("biz.teltaren.librivox.show_companion_ad");
        intentFilter.addAction("biz.teltaren.librivox.hide_companion_ad");
        
        // A fresh receiver is made on each resume; onPause unregisters the one stored here.
        playbackReceiver = new PlaybackReceiver2(this);
        
        localBroadcastManager.registerReceiver(playbackReceiver, intentFilter);
    }

    // ---------------------------------------------------------------------------
    final void refreshUi() {
    	// Requires a bound audio service. Any pending progress update is cancelled first, and
    	// updateProgressDisplay reposts it only while playing. syncCurrentChapter runs before
    	// updateChapterAndPurchase so the spinner is set to the chapter the service is actually
    	// playing.
    	activity.handler.removeCallbacks(progressUpdater);
		updateProgressDisplay();
    	updatePlayButton();
    	syncCurrentChapter();
    	updateChapterAndPurchase();
    	updateVideoPane();
    	activity.audioService.loadNotificationImage();
    }
    
    // ---------------------------------------------------------------------------
    void scheduleProgressUpdate() {
    	// Removing before posting keeps at most one copy queued, so repeated calls never start
    	// parallel update loops.
    	activity.handler.removeCallbacks(progressUpdater);
    	activity.handler.post(progressUpdater);
    }

    // ---------------------------------------------------------------------------
	private void updateChapterAndPurchase() {
		if (activity.book != null) {
			populateChapterSpinner();

			Spinner spinner = (Spinner) rootLayout.findViewById(ViewIds.chapter_spinner);
			if (spinner != null) {
				// chapterNumber is 1-based and spinner positions 0-based, hence the minus one.
				spinner.setSelection(activity.chapterNumber - 1);

				// Retail books supply their best cover URL; other books use the plain cover URL.
				String url = activity.book instanceof RetailBook ? ((RetailBook) activity.book)
						.getBestCoverUrl() : activity.book.getCoverUrl();

				ScalingImageView imageView = (ScalingImageView) rootLayout.findViewById(ViewIds.album_cover);
				// The target is stored in coverTarget so it stays alive until Picasso calls back.
				com.squareup.picasso.Picasso.with(activity).load(url).placeholder(DrawableIds.default_book_image)
				.error(DrawableIds.default_book_image).noFade()
				.into(coverTarget = new CoverImageCallback(this, imageView));

				// A section count of exactly 1 gets the chapter listener; any other count leads to
				// the purchase branch.
				if (activity.book.getSectionCount() == 1)
					spinner.setOnItemSelectedListener(new ChapterSelectedListener(this));
				else {
					// On API 16 and up the spinner is hidden and the purchase button shown; the
					// button is labelled and wired only when the database has a SKU for this book.
					if (Build.VERSION.SDK_INT >= 16) {
						spinner.setVisibility(View.GONE);
						
						Button purchaseButton = (Button) rootLayout
								.findViewById(ViewIds.purchase_button);
						purchaseButton.setVisibility(View.VISIBLE);

						String sku = activity.database.getSkuByLvid(activity.book.getLibrivoxId());
						if (sku != null) {

							activity.startPayPalService();

							double price = activity.database.getPriceBySku(sku);
							
							String text;
							// A section count of 0 offers a purchase with its price, so 4.99
							// becomes "$4.99" and 1234.5 becomes "$1,234.50"; other counts offer
							// to resend the purchase.
							if (activity.book.getSectionCount() == 0) {
								text = activity.getString(StringIds.buy) + " "
										+ new DecimalFormat("$###,###.00").format(price);
								purchaseButton.setOnClickListener(new PurchaseClickListener2(this));
							} else {
								text = activity.getString(StringIds.resend_purchase);
								purchaseButton.setOnClickListener(new ResendPurchaseListener(this));
							}
							purchaseButton.setText(text);
						}
					}
				}
			}
		} else {
			Log.e("LibriVox", "ListenActivity called, but no book specified.");
			activity.showDialog(7);
		}
		
	}

    // ---------------------------------------------------------------------------
	private void syncCurrentChapter() {
		Chapter playerService = activity.audioService.getCurrentChapter();
		// The service's chapter is adopted only when it belongs to this book; a chapter of another
		// book leaves chapterNumber unchanged.
		if (playerService != null
				&& playerService.getBookId() == activity.book.getLibrivoxId()) {
			activity.chapterNumber = playerService.getChapterId();
		}
	}

    // ---------------------------------------------------------------------------
	final void updateProgressDisplay() {
		// Duration and position each choose their own format, so a 2-hour book at 5 minutes shows
		// 2:00:00 and 5:00.
		int duration = activity.getDuration();
		// From one hour (3600000 ms) the H:mm:ss format is used, otherwise m:ss.
		SimpleDateFormat f = (duration >= 3600000) ? longTimeFormat : shortTimeFormat;
		Date d = new Date(duration);
		durationText.setText(f.format(d));

		int position = activity.getCurrentPosition();
		f = (position >= 3600000) ? longTimeFormat : shortTimeFormat;
		d = new Date(position);
		positionText.setText(f.format(d));

		// Max is the duration, so seek bar units are milliseconds and progress can take the raw
		// position.
		seekBar.setMax(duration);
		seekBar.setProgress(position);
		// Buffered part as a share of the duration: 600000 ms at 40 percent gives 240000.
		seekBar.setSecondaryProgress(duration * activity.getBufferPercent() / 100);

		// Restarts the 300 ms loop only while playing, so a paused player shows a still position.
		if (activity.isPlaying())
			scheduleProgressUpdate();
	}

    // ---------------------------------------------------------------------------
	private void populateChapterSpinner() {
		Spinner spinner = (Spinner) rootLayout.findViewById(ViewIds.chapter_spinner);
		if (spinner != null) {
			Cursor chapterCursor = activity.database.getChaptersOfBook(activity.book
					.getLibrivoxId());

			// Titles are read from the title column in cursor order, one per row, and the cursor
			// is closed before the adapter is built.
			chapterCursor.moveToFirst();

			List<String> chapters = new ArrayList<String>();
			while (chapterCursor.getPosition() < chapterCursor.getCount()) {
				chapters.add(chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("title")));
				chapterCursor.moveToNext();
			}
			chapterCursor.close();

			// A selection past the end of the new list is moved back to the first item without
			// animation.
			if (spinner.getSelectedItemPosition() > chapters.size())
				spinner.setSelection(0, false);

			// spinner_row_base draws the closed spinner and spinner_row each drop-down row.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					LayoutIds.spinner_row_base, chapters);
			adapter.setDropDownViewResource(LayoutIds.spinner_row);
			spinner.setAdapter(adapter);
		}
	}

	// ---------------------------------------------------------------------------
	final void updatePlayButton() {
		ImageButton playButton = (ImageButton) rootLayout
				.findViewById(ViewIds.playButton);
		if (playButton != null) {
			Resources r = activity.getResources();
			// Shows the pause icon while playing and the play icon otherwise, with a matching
			// content description for accessibility.
			if (activity.isPlaying()) {
				playButton.setImageDrawable(
						ResourcesCompat.getDrawable(r, DrawableIds.ic_pause_black_24dp, null));
				playButton.setContentDescription(getString(StringIds.pause));
			} else {
				playButton.setImageDrawable(
						ResourcesCompat.getDrawable(r, DrawableIds.ic_play_arrow_black_24dp, null));
				playButton.setContentDescription(getString(StringIds.play));
			}
		}
	}

	// ---------------------------------------------------------------------------
	void selectChapter(int chapter) {
		
		// Ignored while the fragment is not added or the service is unbound.
		if (isAdded() && activity.audioService != null) {
			Chapter playerService = activity.audioService.getCurrentChapter();
			
			if (playerService != null) {
				if (activity.book != null &&
						playerService.getBookId() == activity.book.getLibrivoxId()) {
					// chapterNumber is set before the spinner moves, so ChapterSelectedListener
					// sees the same chapter and does not restart playback.
					activity.chapterNumber = chapter;

					updateProgressDisplay();

					try {
						Spinner spinner = (Spinner) rootLayout
								.findViewById(ViewIds.chapter_spinner);
						// A chapter beyond the spinner's item count leaves the selection as it is;
						// exceptions are logged so this broadcast cannot crash the screen.
						if (chapter <= spinner.getCount())
							spinner.setSelection(chapter - 1);
					} catch (Exception e) {
						Log.e("LibriVox", "Exception setting spinner", e);
					}

					updatePlayButton();
				}
	
				// Runs whenever the service has a current chapter, even one from another book.
				updateVideoPane();
			}
		}
	}

	// ---------------------------------------------------------------------------
	final void onPlaybackCompleted() {
		// Stops the progress loop and switches the button back to the play icon.
		activity.handler.removeCallbacks(progressUpdater);

		updatePlayButton();
	}
	
	// ---------------------------------------------------------------------------
	final void showSleepTimer(long time, boolean stopAtChapterEnd) {
	
		// Cancels any running countdown first so only one loop posts to the handler.
		activity.handler.removeCallbacks(sleepCountdown);
		
		sleepTimeText = (TextView) rootLayout.findViewById(ViewIds.sleepTime);
		if (sleepTimeText != null) {
			// A future end time starts the countdown at once; a past one shows an empty label when
			// stopping at chapter end and hides the label otherwise.
			if (time > System.currentTimeMillis()) {
				sleepEndTime = time;
				sleepTimeText.setVisibility(View.VISIBLE);
				sleepCountdown.run();
			} else {
				if (stopAtChapterEnd) {
					sleepTimeText.setText("");
					sleepTimeText.setVisibility(View.VISIBLE);
				} else {
					sleepTimeText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	private void updateVideoPane() {
	
		// Does nothing for chapters that are not MP4, and needs a bound audio service.
		if (activity.audioService.isMp4Chapter()) {
			RelativeLayout playLayout = (RelativeLayout) rootLayout.findViewById(ViewIds.play_layout);
			
	    	// A new pane is registered as its own SurfaceHolder callback.
	    	if (videoPane == null) {
		    	videoPane = new MediaSurfaceView(this, activity);
		    	videoPane.getHolder().addCallback(videoPane);
	    	
		    	// In landscape the pane takes the play layout's params and gets a MediaController;
		    	// in portrait it takes the cover's params, so it occupies the cover's place.
		    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    		videoPane.setLayoutParams(playLayout.getLayoutParams());
	
		    		MediaController controller = new MediaController(activity);
		    		controller.setAnchorView(videoPane);
		    		controller.setMediaPlayer(videoPane);
	
		    		videoPane.setController(controller);
		    	} else {
		    		View coverView = rootLayout.findViewById(ViewIds.album_cover);
		    		videoPane.setLayoutParams(coverView.getLayoutParams());
		    	}
	
		    	playLayout.addView(videoPane);
		    	// Brings the pane above the cover and the play layout's other children.
		    	playLayout.bringChildToFront(videoPane);
	    	} else if (! videoPane.getHolder().getSurface().isValid()) { // recreate
	    		Log.i("LibriVox", "Recreating Video Pane");
	    		
	    		playLayout.removeView(videoPane);
	    		videoPane = null;
	    		updateVideoPane();
	    	} else {
	    		Log.i("LibriVox", "Reusing Video Pane");
	    	}
		}
	}

	// ---------------------------------------------------------------------------
	final void showCompanionAd() {
		
		boolean newCompanion;
		
		View companionAdView = rootLayout.findViewById(ViewIds.ad_companion_view);
		
		// When no ad view exists yet the application supplies an empty one; if that returns null
		// nothing changes.
		if (companionAdView == null) { // To create companion ad view
			companionAdView = ((LibriVoxApplication) activity.getApplication())
					.createEmptyView();
			
			newCompanion = true;
		} else
			newCompanion = false;
	
		if (companionAdView != null) {
			View view = rootLayout.findViewById(ViewIds.album_cover);
			if (view != null)
				view.setVisibility(View.GONE);
	
			if (newCompanion) { // To create companion ad view
				// Giving the new view the ad id lets later calls and hideCompanionAd find it
				// instead of creating another; index 0 places it beneath the play layout's other
				// children.
				companionAdView.setId(ViewIds.ad_companion_view);
				((ViewGroup) rootLayout.findViewById(ViewIds.play_layout)).addView(companionAdView, 0);
	
				// The cast relies on the play layout being a RelativeLayout, which gives its
				// children RelativeLayout params on addView.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) companionAdView.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				Resources resources = getResources();
				// Sized 300 by 250 dp converted to pixels, so at density 2.0 the view is 600 by
				// 500 pixels.
				lp.width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, resources.getDisplayMetrics());
				lp.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 250, resources.getDisplayMetrics());
				
				companionAdView.setLayoutParams(lp);
			} else
				companionAdView.setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------------------------------------
	final void hideCompanionAd() {
			
		// Hides the ad view and shows the cover again; either view may be absent.
		View view = rootLayout.findViewById(ViewIds.ad_companion_view);
		if (view != null)
			view.setVisibility(View.GONE);
		
		view = rootLayout.findViewById(ViewIds.album_cover);
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}
}
