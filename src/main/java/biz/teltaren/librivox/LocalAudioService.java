/*
 * Plays audiobook chapters either through a local MediaPlayer or through a Google Cast
 * RemoteMediaClient; playerMode decides which one every control method uses. Commands arrive as
 * start intents (from the notification's buttons or a book and chapter id), media buttons,
 * media-session callbacks and direct calls from bound clients. startPlayback picks the chapter
 * source, playUri builds a player and calls prepareAsync, onPrepared seeks to startPosition and
 * calls play, and onCompletion saves a bookmark and moves on to the next chapter. The flags
 * playbackActive, prepared and completed, together with startPosition and lastPosition, carry this
 * sequence between callbacks. Progress goes into BookDatabase bookmarks, and state goes out
 * through local broadcasts, the MediaSessionCompat and a foreground notification. onCreate must
 * run before anything else, because it opens the database and creates the managers that the other
 * methods use.
 */
package biz.teltaren.librivox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Bookmark;
import biz.teltaren.librivox.book.Chapter;
import biz.teltaren.librivox.resources.ColorIds;
import biz.teltaren.librivox.resources.DrawableIds;
import biz.teltaren.librivox.resources.StringIds;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.seismic.ShakeDetector;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements the player, audio-focus and shake listener interfaces, so this one instance receives
 * those callbacks; playUri registers it on each MediaPlayer that it creates.
 */
public class LocalAudioService extends Service implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, ShakeDetector.Listener {

    /**
     * onBind returns this same binder for every intent, so all bound clients reach this one
     * service instance.
     */
    private final IBinder binder = new LocalBinder(this);
    /**
     * The current local player. It is null before the first playUri and after resetPlayer or
     * onError detaches it; playUri releases it before creating a new one.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * currentBook and currentChapter are restored from the first bookmark in onCreate and replaced
     * by onStartCommand and the skip methods. A null chapter means there is nothing to play.
     */
    public BookBase currentBook = null;
    public Chapter currentChapter = null;
    /**
     * Set by startPlayback before preparation finishes, so a second startPlayback during
     * preparation is refused. Cleared on pause, completion, error and reset.
     */
    private boolean playbackActive = false;
    /**
     * True only between onPrepared and the next reset, error or completion. It guards the player
     * calls in getCurrentPosition, getDuration, isPlaying, isPaused, seekTo, pause and play,
     * because MediaPlayer throws IllegalStateException when queried in the wrong state.
     */
    private boolean prepared = false;
    /**
     * Set in onCompletion and cleared by startPlayback and seekTo; while it is set, play() reloads
     * through startPlayback instead of calling start.
     */
    private boolean completed = false;
    /**
     * Becomes true once onError has switched to the chapter's alternative URI. startPlayback
     * resets it for each local start, so each start gets at most one fallback.
     */
    private boolean cacheRetried = false;
    /**
     * -1 means no pending seek; any other value is a millisecond offset applied in onPrepared or
     * passed to the remote load, then set back to -1.
     */
    int startPosition = -1;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private boolean pausedForFocus = false;
    /**
     * Last position read from the player. It survives the player, so onError can still bookmark it
     * after the player is gone.
     */
    private int lastPosition = 0;
    private LocalBroadcastManager broadcastManager;
    /**
     * When set, onCompletion pauses at the end of the chapter instead of starting the next one.
     */
    boolean stopAtChapterEnd = false;
    private int bufferPercent;
    /**
     * Wall-clock millisecond time at which sleepRunnable is due; 0 means no timed sleep is
     * running.
     */
    private long sleepTimerEnd;
    Handler handler = new Handler();
    float volume = 1;
    BookDatabase database;
    private AudioManager audioManager;
    private BecomingNoisyReceiver becomingNoisyReceiver;
    private BroadcastReceiver volumeBoostReceiver;
    /**
     * Posted by startSleepTimer after the chosen delay, and removed by startSleepTimer and
     * clearSleepTimer.
     */
    private Runnable sleepRunnable = new VolumeFader(this);
    /**
     * Posted 20 seconds after each startBuffering and removed by stopBuffering, so it runs only if
     * buffering does not end in time.
     */
    Runnable bufferingTimeout = new BufferingTimeoutTask(this);
    private RemoteMediaClient.Listener remoteClientListener;
    private MediaSessionCompat mediaSession;
    /**
     * Set in onCreate from the Cast session state; LOCAL when Cast setup fails.
     */
    PlaybackLocation playerMode;
    private Target castImageTarget = new NotificationCoverTarget(this);
    private SessionManagerListener<CastSession> sessionManagerListener;
    private SessionManager sessionManager;
    CastSession castSession;
    /**
     * Gates both the wake lock and the Wi-Fi lock in playUri. onCreate clears it on devices that
     * report the telephony feature.
     */
    private boolean useWifiLocks;
    /**
     * Attached to the current player's audio session; releasePlayer drops it together with the
     * player.
     */
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Built once and cached, because abandonAudioFocusRequest must receive the same request object
     * that was used to gain focus.
     */
    private AudioFocusRequest audioFocusRequest;
    ShakeDetector shakeDetector;
    private FirebaseAnalytics analytics;
    /**
     * Picasso delivers the cover loaded by loadNotificationImage into this target; castImageTarget
     * gets the cover loaded in onCreate.
     */
    private Target notificationImageTarget = new CoverImageTarget(this);

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no extras there is no command, and the method returns 2 instead of the
        // 1 returned after a handled command.
        if (intent == null) {
            return 2;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return 2;
        }
        // These three extras are the ones carried by the PendingIntents built in
        // buildNotification.
        if (bundle.containsKey("play_key")) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (bundle.containsKey("biz.teltaren.librivox.FAST_FORWARD")) {
            // Fast forward jumps 30000 ms and rewind 10000 ms, matching the forward-30 and
            // replay-10 notification icons.
            seekTo(getCurrentPosition() + 30000);
        } else if (bundle.containsKey("biz.teltaren.librivox.REWIND")) {
            seekTo(getCurrentPosition() - 10000);
        } else {
            // Any other extras are read as a play request; a missing lvid or chid reads as 0 and a
            // missing position as -1.
            int lvid = bundle.getInt("lvid");
            int chid = bundle.getInt("chid");
            int position = bundle.getInt("position", -1);
            // When the requested book and chapter are already loaded, the player is kept: the
            // method only seeks, if a position was given, and resumes.
            if (currentBook != null && currentBook.getLibrivoxId() == lvid &&
                    currentChapter != null && currentChapter.getChapterId() == chid) {
                if (position != -1) {
                    seekTo(position);
                }
                play();
            } else {
                // Pausing first bookmarks the outgoing chapter's position, because pause calls
                // saveProgress, before the book and chapter are replaced.
                if (playbackActive) {
                    pause();
                }
                currentBook = BookBase.forId(lvid, this, database);
                currentChapter = currentBook.findChapter(chid);
                startPosition = position;
                // With no explicit position, playback resumes from the book's bookmark, but only
                // when that bookmark is in the requested chapter.
                if (startPosition == -1) {
                    Bookmark bookmark = currentBook.getCurrentBookmark();
                    if (bookmark != null && bookmark.getChapter() == chid) {
                        startPosition = (int) bookmark.getPosition();
                    }
                }
                startPlayback();
            }
        }
        return 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        bufferPercent = 0;
        // The database is opened first, because the bookmark restore below and the later playback
        // calls read from it.
        database = new BookDatabase(getApplicationContext());
        database.open();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // This receiver is registered with the system for the becoming-noisy and media-button
        // actions; the volume-boost receiver below uses the local broadcast manager and sees only
        // broadcasts sent inside the app.
        becomingNoisyReceiver = new BecomingNoisyReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(becomingNoisyReceiver, intentFilter);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                "biz.teltaren.librivox.WIFILOCK");

        // Starts with locks enabled and turns them off if any reported system feature is
        // telephony; a null feature array leaves them enabled.
        FeatureInfo[] avail = getPackageManager().getSystemAvailableFeatures();
        useWifiLocks = true;
        if (avail != null) for (FeatureInfo feature : avail) {
            if (PackageManager.FEATURE_TELEPHONY.equals(feature.name)) {
                useWifiLocks = false;
            }
        }

        volumeBoostReceiver = new MediaEventReceiver(this);
        IntentFilter volumeBoostFilter = new IntentFilter();
        volumeBoostFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        volumeBoostFilter.addAction("biz.teltaren.librivox.VOLUME_BOOST");
        volumeBoostFilter.addAction("biz.teltaren.librivox.VOLUME_BOOST_DISABLE");
        broadcastManager.registerReceiver(volumeBoostReceiver,
            volumeBoostFilter);
        shakeDetector = new ShakeDetector(this);

        // Cast setup runs inside try, so a RuntimeException here leaves playback local.
        // sessionManager can then stay null, which is why onDestroy checks it.
        try {
            // The listener is created before getSharedInstance, so it exists when it is registered
            // below.
            initCastListener();
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            castSession = sessionManager.getCurrentCastSession();
            // Start in remote mode only when a session already exists and is connected.
            if (castSession != null && castSession.isConnected()) {
                playerMode = PlaybackLocation.REMOTE;
            } else {
                playerMode = PlaybackLocation.LOCAL;
            }
            sessionManager.addSessionManagerListener(sessionManagerListener, CastSession.class);
        } catch (RuntimeException e) {
            // Cast support is optional; fall back to local playback.
            Log.w ("LibriVox-AudioService", "Unable to initiate Google cast support", e);
            playerMode = PlaybackLocation.LOCAL;
        }

        ComponentName componentName =
                new ComponentName(RemoteControlReceiver.class.getPackage().getName(),
                        RemoteControlReceiver.class.getName());
        // The media session names RemoteControlReceiver as its media-button receiver and handles
        // both buttons and transport controls.
        mediaSession = new MediaSessionCompat(this, "LibriVox-AudioService", componentName, null);
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);

        // Restores the first saved bookmark as the current book, chapter and start position
        // without starting playback; play() later loads it through startPlayback.
        Bookmark bookmark = Bookmark.findFirst(database);
        if (bookmark != null)  {
            currentBook = BookBase.forId(bookmark.getListId(), this, database);
            currentChapter = currentBook.findChapter(bookmark.getChapter());
            startPosition = (int) bookmark.getPosition();
            Picasso.with(this).load(currentBook.getCoverUrl())
                    .placeholder(DrawableIds.default_book_image)
                    .error(DrawableIds.default_book_image)
                    .into(castImageTarget);
        }
        // Publishes an initial stopped state so the session has a playback state before any
        // playback starts.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // tearDown runs first, while the receivers and database still exist, because it releases
        // the player, the focus and the locks and broadcasts a pause.
        tearDown();
        unregisterReceiver(becomingNoisyReceiver);
        broadcastManager.unregisterReceiver(volumeBoostReceiver);
        mediaSession.release();
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession.class);
        }
        castSession = null;
        database.close();
        super.onDestroy();
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Broadcasts every buffering update to the UI. At 100 the stream is fully buffered, so the
        // Wi-Fi lock is released before playback ends.
        bufferPercent = percent;
        Intent intent = new Intent("biz.teltaren.librivox.BUFFER_STATUS_NOTIFICATION");
        intent.putExtra("biz.teltaren.librivox.BUFFER_STATUS", percent);
        broadcastManager.sendBroadcast(intent);
        if (percent == 100 && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playbackActive = false;
        // Removes the foreground notification; if another chapter starts, buildNotification
        // recreates it.
        stopForeground(true);
        if (currentChapter != null) {
            // saveProgress runs while prepared is still true, so it reads the finished player's
            // position; prepared is cleared only further down.
            saveProgress();
            // Applies only to favorite books with no timed sleep pending. When handleAdRequest
            // returns true, the method returns here: the chapter is not advanced and completed,
            // prepared and stopAtChapterEnd keep their values.
            if (currentBook.isFavorite() && sleepTimerEnd == 0 &&
                    mp != null && ((LibriVoxApplication) getApplication()).createAdHandler()
                    .handleAdRequest(this, mp, currentBook)) return;
            // Runs before the chapter advances, because it compares the finishing chapter's id
            // with the chapter count.
            showReviewIfLastChapter();
            // Advancing past the last chapter makes currentChapter null, and startPlayback then
            // reports that there are no more chapters.
            currentChapter = currentBook.findChapter(currentChapter.getChapterId() + 1);
        }
        completed = true;
        // The chapter has already advanced, so the pause below bookmarks the new chapter: with
        // prepared false and lastPosition 0, getCurrentPosition returns 0 unless a start position
        // is pending. The next play() then sees completed and reloads.
        if (stopAtChapterEnd) {
            stopAtChapterEnd = false;
            prepared = false;
            lastPosition = 0;
            pause();
        } else {
            prepared = false;
            // Otherwise the next chapter starts at once, or the service stops when there is none.
            onPlaybackComplete();
        }
    }

    private void showReviewIfLastChapter() {
        // Opens the review screen only for a favorite book whose finishing chapter id equals the
        // chapter count, which means the last chapter when ids run from 1. NEW_TASK is required to
        // start an activity from a service context.
        if (currentBook.isFavorite() && currentChapter.getChapterId()
                == currentBook.getChapterCount()) {
            Intent intent = new Intent(this, ReviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("lvid", currentBook.getLibrivoxId());
            startActivity(intent);
        }
    }

    @SuppressLint("NewApi")
    private void onPlaybackComplete() {
        // A false result with playbackActive still clear means nothing could start (for example,
        // currentChapter became null after the last chapter), so the service stops and reports
        // completion. If startPlayback refused because playback was already active, nothing
        // changes.
        if (!startPlayback() && !playbackActive) {
            stop();
            broadcast("biz.teltaren.librivox.COMPLETED");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Both flags are cleared first, so the state queries stop touching the failed player.
        prepared = false;
        playbackActive = false;
        // Only the current player is detached; an error from any other player is reported, and
        // that player is still released.
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        } else if (mp != null) {
            BookCatalog.reportError(new Throwable(),
              "Unexpected media player errored.", "audio-service-exception");
        }
        releasePlayer(mp);
        // Bookmarks the last known position and makes it the pending start, so a retry through the
        // fallback URI or a later play() resumes there.
        if (lastPosition > 0 && currentChapter != null) {
            currentBook.saveBookmarkPosition(currentChapter.getChapterId(), lastPosition);
            startPosition = lastPosition;
        }
        // I/O, timeout and malformed errors are the cases for which the chapter's alternative
        // source is tried and analytics events are logged.
        if ((extra == MediaPlayer.MEDIA_ERROR_IO
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                || extra == MediaPlayer.MEDIA_ERROR_MALFORMED)
                && currentChapter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", currentBook.getSourceId());
            bundle.putString("item_name", currentBook.getTitle());
            bundle.putInt("chid", currentChapter.getChapterId());
            // A failure after the fallback was already tried is logged as cache_fail and goes on
            // to the full teardown.
            if (cacheRetried) {
                analytics.logEvent("cache_fail", bundle);
            } else if (playerMode == PlaybackLocation.LOCAL) {
                Uri fallback = currentChapter.getAltUri();
                if (fallback != null) {
                    // Returns the result of the retry directly, so the teardown below is skipped.
                    // If playUri fails here too, it calls onError again, which now sees
                    // cacheRetried set, logs cache_fail and tears down.
                    cacheRetried = true;
                    return playUri(fallback);
                }
                analytics.logEvent("cache_request", bundle);
            }
        }
        // tearDown also calls stopSelf, so the service is stopped after any error that was not
        // retried.
        tearDown();
        // An extra of 0 comes from this class's own IllegalStateException handlers, which have
        // already logged; I/O and timeout errors are not reported either.
        if (extra != 0 && extra != MediaPlayer.MEDIA_ERROR_IO
                         && extra != MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            logError("MediaPlayer error " + what + ":" + extra, null);
        }
        stopBuffering(true);
        broadcast("biz.teltaren.librivox.ERROR");
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        // Buffering-start and buffering-end info events drive the same start/stop buffering
        // broadcasts and timeout used during preparation.
        switch (i) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                startBuffering();
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                stopBuffering(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true once a local preparation has started or a remote load has been issued. It
     * returns false when playback is already active, no chapter is set, the chapter has no URI, or
     * there is no remote client.
     */
    final boolean startPlayback() {
        if (playbackActive) {
            Log.i("LibriVox-AudioService",
                    "Can not start playback: Already playing another file.");
            return false;
        }
        if (currentChapter == null) {
            Log.i("LibriVox-AudioService",
                    "Can not start playback: No more chapters.");
            return false;
        }
        boolean result = false;
        // Set before anything is prepared, so a second call during preparation is refused by the
        // check above.
        playbackActive = true;
        completed = false;
        prepared = false;
        lastPosition = 0;
        // -1 means "no explicit position": resume from the book's saved position when it is in
        // this chapter.
        if (startPosition == -1) {
            Bookmark saved = currentBook.getCurrentBookmark();
            startPosition = saved != null && saved.getChapter() == currentChapter.getChapterId()
                    ? (int) saved.getPosition() : 0;
        }
        if (playerMode == PlaybackLocation.LOCAL) {
            Uri uri = currentChapter.getUri();
            if (uri == null) {
                logError("Failed to retrieve audio file URL for chapter "
                        + currentChapter, null);
            } else {
                // A new chapter start allows one fresh fallback in onError.
                cacheRetried = false;
                return playUri(uri);
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient == null) {
                Log.w("LibriVox-AudioService",
                    "prepare called with null RemoteMediaClient.  Ignoring.");
            } else {
                loadRemoteMedia(startPosition);
                // There is no onPrepared for the remote path, so the position is consumed as soon
                // as the load is issued.
                startPosition = -1;
                return true;
            }
        }
        // The failure paths reach this point and clear playbackActive again, so a later call is
        // not refused.
        playbackActive = false;
        return result;
    }

    @SuppressLint("InlinedApi")
    private boolean playUri(Uri uri) {
        String scheme = uri.getScheme();
        // Network sources hold the wake and Wi-Fi locks during preparation; when there is no
        // active network, the method waits 5 seconds before going on.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (useWifiLocks) {
                if (!wakeLock.isHeld()) wakeLock.acquire();
                if (!wifiLock.isHeld()) wifiLock.acquire();
                ConnectivityManager cm = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo() == null) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // Nothing to do but carry on
                    }
                }
            }
            // Streams start at 0 percent and are updated by onBufferingUpdate; any other scheme is
            // read as fully available, so its value is 100.
            bufferPercent = 0;
        } else {
            bufferPercent = 100;
        }
        Log.i("LibriVox-AudioService", "Preparing to play " + uri.toString());
        // Releases the previous player before its reference is overwritten, so it is not lost
        // unreleased.
        releasePlayer(mediaPlayer);
        mediaPlayer = new MediaPlayer();
        // Must follow the creation of the new player, because setLoudnessGain attaches the
        // enhancer to the current player's audio session.
        applyNormalizedVolume();
        // The buffering timeout started here is cancelled by stopBuffering in onPrepared or
        // onError.
        startBuffering();
        try {
            // Local files are passed as a file descriptor, and the stream is closed in finally
            // once setDataSource returns or throws.
            if ("file".equals(scheme)) {
                FileInputStream fis = new FileInputStream(uri.getPath());
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            } else {
                // The check only broadcasts a notice; playback goes on whether or not background
                // data is restricted.
                checkDataRestriction();
                mediaPlayer.setDataSource(this, uri);
            }
        } catch (IOException e) {
            logError("Could not open " + uri.toString() + " for playback.", e);
            // onError detaches and releases this player and may start the fallback URI, which sets
            // mediaPlayer again; the return value reflects that.
            onError(mediaPlayer, 0,
                    MediaPlayer.MEDIA_ERROR_IO);
            return mediaPlayer != null;
        }
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Speech attributes on API 21 and later; older versions only set the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(createAudioAttributes());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // The player holds its own partial wake lock while playing, which lets onPrepared release
        // the service's lock.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.prepareAsync();
        return true;
    }

    private void checkDataRestriction() {
        // Only on API 24 and later, where the background-data restriction status can be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm.getRestrictBackgroundStatus() ==
                    ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                broadcast("biz.teltaren.librivox.data_restricted");
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The seek is applied before play() below, so playback starts at the restored position.
        if (startPosition != -1) {
            mp.seekTo(startPosition);
            startPosition = -1;
        }
        // A prepared player that is not the current one is adopted and the current one is
        // released, so there is only one live player afterwards.
        if (mediaPlayer != mp) {
            BookCatalog.reportError(new Throwable(),
                    "Unexpected media player is prepared.", "audio-service-exception");
            releasePlayer(mediaPlayer);
            mediaPlayer = mp;
        }
        prepared = true;
        stopBuffering(false);
        broadcast("biz.teltaren.librivox.PREPARED");
        // play() requests audio focus and starts the player; because prepared was set just above,
        // it does not go back into startPlayback.
        play();
        broadcastChapterChange();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void saveProgress() {
        if (currentChapter != null) {
            // getCurrentPosition falls back to a pending startPosition, so saving before the
            // player has reported still keeps the intended resume point.
            currentBook.saveBookmarkPosition(currentChapter.getChapterId(), getCurrentPosition());
        }
    }

    private void tearDown() {
        // Fully stops the service: the player, the focus, both locks, the foreground notification
        // and the sleep timer are dropped, a pause is broadcast, and stopSelf is called. Used by
        // stop, by onError and by onDestroy.
        resetPlayer();
        abandonAudioFocus();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        stopForeground(true);
        clearSleepTimer();
        broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
        stopSelf();
    }

    final void resetPlayer() {
        playbackActive = false;
        prepared = false;
        // Clearing both flags before release keeps the state queries away from the player being
        // released.
        releasePlayer(mediaPlayer);
        mediaPlayer = null;
        updatePlaybackState(PlaybackStateCompat.STATE_NONE);
    }

    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            // The player is released by PlayerReleaseTask on an AsyncTask. If the executor rejects
            // the task, the rejection is logged and the player is not handed off.
            AsyncTask<MediaPlayer, Void, Void> playReleaser =
                    new PlayerReleaseTask(this);
            try {
                playReleaser.execute(player);
            } catch (RejectedExecutionException e) {
                logError("Unable to release media player", e);
            }
            // The enhancer belongs to the released player's session, so it is dropped whenever any
            // non-null player is released.
            if (loudnessEnhancer != null) {
                loudnessEnhancer.release();
                loudnessEnhancer = null;
            }
        }
    }

    /**
     * Refreshes lastPosition from the local player or the remote client. When that yields 0 and a
     * seek is pending, it returns the pending value instead: for a resume at 120000 ms that is
     * still preparing, it reports 120000.
     */
    public int getCurrentPosition() {
        if (playerMode == PlaybackLocation.LOCAL) {
            if (prepared && mediaPlayer != null) {
                try {
                    lastPosition = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    logError("getCurrentPosition", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                // The remote position is approximate and is narrowed from long to int.
                lastPosition = (int)remoteClient.getApproximateStreamPosition();
            }
        }
        if (lastPosition == 0 && startPosition > -1) {
            return startPosition;
        } else {
            return lastPosition;
        }
    }

    public int getDuration() {
        if (playerMode == PlaybackLocation.LOCAL) {
            if (mediaPlayer != null && prepared) {
                try {
                    return mediaPlayer.getDuration();
                } catch (IllegalStateException e) {
                    logError("getDuration", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                return (int)remoteClient.getStreamDuration();
            }
        }
        // Before preparation, or with no remote client, the duration stored for the chapter is
        // returned; 0 when no chapter is set.
        if (currentChapter != null) {
            return (int) currentChapter.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (playerMode == PlaybackLocation.LOCAL) {
            if (mediaPlayer != null && prepared) {
                try {
                    return mediaPlayer.isPlaying();
                } catch (IllegalStateException e) {
                    logError("isPlaying", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                return remoteClient.isPlaying();
            }
        }
        return false;
    }

    public boolean isPaused() {
        if (playerMode == PlaybackLocation.LOCAL) {
            if (mediaPlayer != null && prepared) {
                try {
                    // Counts as paused only when the prepared player is stopped past 1 ms. A
                    // player sitting at position 0 or 1 is reported as not paused.
                    return !(mediaPlayer.isPlaying() || mediaPlayer
                            .getCurrentPosition() <= 1);
                } catch (IllegalStateException e) {
                    logError("isPaused", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                return remoteClient.isPaused();
            }
        }
        return false;
    }

    public void seekTo(int msec) {
        if (playerMode == PlaybackLocation.LOCAL) {
            // Before preparation the target is stored as startPosition, and onPrepared applies it.
            if (!prepared || mediaPlayer == null) {
                startPosition = msec;
            } else {
                // Seeking after completion clears completed, so the next play() resumes this
                // player instead of reloading.
                completed = false;
                try {
                    mediaPlayer.seekTo(msec);
                } catch (IllegalStateException e) {
                    logError("seekTo", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                remoteClient.seek(msec);
            }
        }
    }

    void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @SuppressLint("NewApi")
    public void pause() {
        // An explicit pause cancels any pending resume on focus gain.
        if (pausedForFocus) {
            pausedForFocus = false;
        }
        if (playerMode == PlaybackLocation.LOCAL) {
            if (mediaPlayer != null && prepared) {
                try {
                    mediaPlayer.pause();
                } catch (IllegalStateException e) {
                    logError("pause", e);
                    onError(mediaPlayer, 0, 0);
                }
            }
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient != null) {
                remoteClient.pause();
            } else {
                Log.w("LibriVox-AudioService",
                    "Pause called with null RemoteMediaClient.  Ignoring.");
            }
        }
        // With no chapter, the player is paused but no progress is saved and no broadcasts are
        // sent.
        if (currentChapter == null) {
            Log.i("LibriVox-AudioService", "pause called with null chapter");
            return;
        }
        playbackActive = false;
        // Rebuilds the notification with the play icon, saves the bookmark, ends the sleep timer
        // and releases focus, in that order.
        loadNotificationImage();
        saveProgress();
        clearSleepTimer();
        abandonAudioFocus();
        broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
    }

    @SuppressLint("NewApi")
    public void play() {
        if (currentChapter == null) {
            Log.e("LibriVox-AudioService", "Start called with no current chapter.  Ignoring.");
            return;
        }
        if (isPlaying()) {
            Log.w("LibriVox-AudioService", "Start called while already playing.  Ignoring.");
            return;
        }
        if (playerMode == PlaybackLocation.LOCAL) {
            // With no player, the current chapter is loaded from scratch; playbackActive is
            // cleared first so startPlayback does not refuse.
            if (mediaPlayer == null) {
                playbackActive = false;
                startPlayback();
                return;
            }
            // While a player is still preparing, playbackActive is true, so this startPlayback
            // call is refused and play() has no effect until onPrepared.
            if (!prepared || completed) {
                startPlayback();
                return;
            }
            // The player starts only once focus is granted; on refusal a toast is shown and
            // nothing starts.
            if (requestAudioFocus()) {
                try {
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    logError("start", e);
                    onError(mediaPlayer, 0, 0);
                    return;
                }
            } else {
                Toast.makeText(LocalAudioService.this,
                        StringIds.unable_to_get_audio_focus, Toast.LENGTH_LONG).show();
                Log.w("LibriVox-AudioService", "Failed to obtain audio focus");
                return;
            }
            pausedForFocus = false;
            playbackActive = true;
            // Rebuilds the notification with the pause icon and broadcasts the chapter.
            refreshState();
        } else {
            RemoteMediaClient remoteClient = getRemoteMediaClient();
            if (remoteClient == null) {
                Log.w("LibriVox-AudioService",
                        "Start called with null RemoteMediaClient.  Ignoring.");
                return;
            }
            // A paused remote player is resumed; an idle one is reloaded from the current chapter.
            // Any other remote state is left as it is.
            if (remoteClient.isPaused()) {
                remoteClient.play();
            } else if (remoteClient.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                playbackActive = false;
                startPlayback();
            }
        }
    }

    public void skipToNext() {
        if (currentChapter == null) {
            return;
        }
        // Moves only when a later chapter exists. Pausing first bookmarks the old chapter, then
        // onPlaybackComplete starts the new one.
        if (currentChapter.getChapterId() < currentBook.getChapterCount()) {
            pause();
            currentChapter = currentBook.getChapter(currentChapter.getChapterId() + 1);
            onPlaybackComplete();
        }
    }

    public void skipToPrevious() {
        if (currentChapter == null) {
            return;
        }
        // Moves only when the chapter id is above 1, so the first chapter has no previous one.
        if (currentChapter.getChapterId() > 1) {
            pause();
            currentChapter = currentBook.getChapter(currentChapter.getChapterId() - 1);
            onPlaybackComplete();
        }
    }

    private void refreshState() {
        loadNotificationImage();
        broadcastChapterChange();
    }

    public void loadNotificationImage() {
        // The cover load is asynchronous: Picasso hands the result to notificationImageTarget, and
        // no notification is built here.
        if (currentChapter == null) {
            return;
        }
        Picasso.with(this).load(currentBook.getCoverUrl())
            .placeholder(DrawableIds.default_book_image)
            .error(DrawableIds.default_book_image)
            .into(notificationImageTarget);
    }

    void buildNotification(Bitmap image) {
        int icon;
        String playLabel;
        if (currentChapter == null) {
            return;
        }
        BookBase book = currentChapter.getBook();
        String title = book.getTitle();
        String chapterTitle = currentChapter.getTitle();
        // The three service PendingIntents use request codes 0, 1 and 2. Intents that differ only
        // in extras count as the same PendingIntent, so with one shared code FLAG_UPDATE_CURRENT
        // would overwrite the earlier buttons.
        Intent stubAction = new Intent(this, LocalAudioService.class);
        Bundle extras = new Bundle();
        extras.putBoolean("play_key", true);
        stubAction.putExtras(extras);
        PendingIntent playIntent = PendingIntent.getService(getApplicationContext(),
                0, stubAction, PendingIntent.FLAG_UPDATE_CURRENT);
        stubAction = new Intent(this, LocalAudioService.class);
        extras = new Bundle();
        extras.putBoolean("biz.teltaren.librivox.FAST_FORWARD", true);
        stubAction.putExtras(extras);
        PendingIntent fastForward = PendingIntent.getService(getApplicationContext(),
                1, stubAction, PendingIntent.FLAG_UPDATE_CURRENT);
        stubAction = new Intent(this, LocalAudioService.class);
        extras = new Bundle();
        extras.putBoolean("biz.teltaren.librivox.REWIND", true);
        stubAction.putExtras(extras);
        PendingIntent rewind = PendingIntent.getService(getApplicationContext(),
                2, stubAction, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the notification opens BookTabsActivity with the SHOW_PLAY action for this book,
        // reusing an existing instance when one exists.
        stubAction = new Intent(this, BookTabsActivity.class);
        stubAction.setAction("biz.teltaren.librivox.SHOW_PLAY");
        stubAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        stubAction.putExtra("lvid", currentChapter.getBookId());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, stubAction,
                PendingIntent.FLAG_CANCEL_CURRENT);
        setMediaMetadata(book, currentChapter, image);

        // The middle button and the published session state follow isPlaying at the moment the
        // notification is built.
        if (isPlaying()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = DrawableIds.ic_pause_black_36dp;
            } else {
                icon = DrawableIds.ic_pause;
            }
            playLabel = getString(StringIds.pause);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = DrawableIds.ic_play_arrow_black_36dp;
            } else {
                icon = DrawableIds.ic_play;
            }
            playLabel = getString(StringIds.play);
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }

        int rewindIcon;
        int fastForwardIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rewindIcon = DrawableIds.ic_replay_10_black_36dp;
            fastForwardIcon = DrawableIds.ic_forward_30_black_36dp;
        } else {
            rewindIcon = DrawableIds.ic_replay_10_white_36dp;
            fastForwardIcon = DrawableIds.ic_forward_30_white_36dp;
        }

        String ticker = title + ": " + chapterTitle;
        Notification n;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "biz.teltaren.librivox.notification_audio")
            .setContentTitle(title)
            .setContentText(chapterTitle)
            .setTicker(ticker)
            .setSmallIcon(DrawableIds.ic_lv_nm)
            .setColor(ContextCompat.getColor(this, ColorIds.lv_primary_dark))
            .setLargeIcon(image)
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(rewindIcon, getString(StringIds.rewind), rewind)
            .addAction(icon, playLabel, playIntent)
            .addAction(fastForwardIcon, getString(StringIds.fast_forward), fastForward)
        ;
        // On API 21 and 22 devices whose manufacturer string matches the one checked in
        // isHuaweiLegacy, the media style is left out. Elsewhere the compact view shows action 1,
        // which is play/pause.
        if (!isHuaweiLegacy()) {
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(1)
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        n = builder.build();
        // The notification always uses id 10. When not playing, stopForeground(false) takes the
        // service out of the foreground but leaves the notification shown.
        startForeground(10, n);
        if (!isPlaying()) {
            stopForeground(false);
        }
    }

    private boolean isHuaweiLegacy() {
        // The manufacturer name is lowercased in the default locale before the substring test.
        return (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) &&
                Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
    }

    final void setMediaMetadata(BookBase book, Chapter chapter, Bitmap image) {
        if (chapter == null) {
            return;
        }
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, book.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, book.getAuthorNames())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, book.getCoverUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, book.getAuthorNames())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, book.getChapterCount())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chapter.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, chapter.getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, chapter.getChapterId())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, book.getDescription())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        String.valueOf(book.getLibrivoxId()))
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, book.getWebUrl());
        if (image != null) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image);
        }
        mediaSession.setMetadata(metadata.build());
    }

    private void updatePlaybackState(int state) {
        // Play-from-media-id and play-from-search are always offered; the other actions depend on
        // the current chapter.
        long cacheFlags = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        if (currentChapter != null) {
            cacheFlags |= PlaybackStateCompat.ACTION_REWIND
                    | PlaybackStateCompat.ACTION_FAST_FORWARD;
            // Example: chapter 1 of 10 while playing offers rewind, fast forward, skip to next and
            // pause, but not skip to previous.
            if (currentChapter.getChapterId() > 1) {
                cacheFlags |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
            if (currentChapter.getChapterId() < currentBook.getChapterCount()) {
                cacheFlags |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
            if (isPlaying()) {
                cacheFlags |= PlaybackStateCompat.ACTION_PAUSE;
            } else {
                cacheFlags |= PlaybackStateCompat.ACTION_PLAY;
            }
        }
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
            .setActions(cacheFlags).setState(state, getCurrentPosition(), 1.0f, SystemClock.elapsedRealtime())
            .build();
        mediaSession.setPlaybackState(playbackState);
    }

    @SuppressLint("NewApi")
    public void stop() {
        // Progress is saved only while playing, because pause has already saved it otherwise.
        if (isPlaying()) {
            saveProgress();
        }
        tearDown();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mediaSession.getSessionToken();
    }

    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    public boolean isMp4Chapter() {
        if (currentChapter == null) {
            return false;
        }
        // Compares the last path segment's ending, case-sensitively; this reads
        // currentChapter.getUri() directly.
        return currentChapter.getUri().getLastPathSegment().endsWith(".mp4");
    }

    public void startSleepTimer(long sleepMillis, boolean playToEnd) {
        // Any earlier sleep runnable is removed first, so each call replaces the previous timer.
        stopAtChapterEnd = playToEnd;
        handler.removeCallbacks(sleepRunnable);
        // Stop-at-chapter-end uses no timer; onCompletion performs the stop.
        if (playToEnd) {
            sleepTimerEnd = 0;
        } else {
            sleepTimerEnd = System.currentTimeMillis() + sleepMillis;
            handler.postDelayed(sleepRunnable, sleepMillis);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Shake detection is on unless the preference is false; the toast appears only when
            // the detector reports that it started.
            if (prefs.getBoolean("sleep_timer_shake", true)) {
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (shakeDetector.start(sensorManager)) {
                    Toast.makeText(this, StringIds.shake_to_extend, Toast.LENGTH_SHORT).show();
                }
            }
        }
        broadcastSleepState();
    }

    public void broadcastSleepState() {
        Intent intent = new Intent("biz.teltaren.librivox.SLEEP_NOTIFICATION");
        // TIME of 0 tells receivers that no timed sleep is running.
        intent.putExtra("biz.teltaren.librivox.TIME", sleepTimerEnd);
        intent.putExtra("biz.teltaren.librivox.STOP_AT_CHAPTER_END", stopAtChapterEnd);
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    // A shake extends the running sleep timer by ten minutes.
    @Override
    public void hearShake() {
        // The new delay is the time left plus 600000 ms: with 3 minutes remaining, the timer is
        // rescheduled for 13 minutes. Passing false also clears stop-at-chapter-end.
        startSleepTimer(sleepTimerEnd - System.currentTimeMillis() + 10 * 60 * 1000, false);
    }

    public void clearSleepTimer() {
        // Called from pause and tearDown, so any pause ends the sleep timer and stops shake
        // detection.
        sleepTimerEnd = 0;
        stopAtChapterEnd = false;
        handler.removeCallbacks(sleepRunnable);
        broadcastSleepState();
        shakeDetector.stop();
    }

    public int getBufferPercent() {
        // Reports 0 until the player is prepared, whatever the last buffering update said.
        return prepared ? bufferPercent : 0;
    }

    final void startBuffering() {
        broadcast("biz.teltaren.librivox.BUFFERING_START");
        updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
        // Each call posts another copy of the timeout; removeCallbacks in stopBuffering drops
        // every pending copy.
        handler.postDelayed(bufferingTimeout, 20000);
    }

    void stopBuffering(boolean error) {
        handler.removeCallbacks(bufferingTimeout);
        Intent intent = new Intent("biz.teltaren.librivox.BUFFERING_STOP");
        // On error the intent carries the error flag and the notification is not refreshed.
        if (error) {
            intent.putExtra("biz.teltaren.librivox.ERROR", true);
        } else {
            refreshState();
        }
        broadcastManager.sendBroadcast(intent);
    }

    public boolean isPausedForFocus() {
        return pausedForFocus;
    }

    private boolean requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int audioFocusResult = audioManager.requestAudioFocus(getAudioFocusRequest());
            switch (audioFocusResult) {
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    return false;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    return true;
                // A delayed grant counts as failure, but it marks the playback as waiting for
                // focus so that a later gain can resume it.
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    pausedForFocus = true;
                    return false;
                default:
                    // Any other result throws, because the switch covers every documented outcome.
                    throw new UnsupportedOperationException("Unknown audio focus response "
                        + audioFocusResult);
            }
        }
        // Before API 26 the legacy call requests full gain on the music stream.
        return audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(getAudioFocusRequest());
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    private AudioFocusRequest getAudioFocusRequest() {
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(createAudioAttributes())
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
        return audioFocusRequest;
    }

    private static AudioAttributes createAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus belongs to the local device, so changes are ignored while casting.
        if (playerMode == PlaybackLocation.REMOTE) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only playback that a transient loss paused.
                if (pausedForFocus) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        broadcastChapterChange();
                    }
                    pausedForFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss is a full pause: the bookmark is saved, focus is abandoned and
                // pausedForFocus is cleared.
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null) {
                    try {
                        if (prepared && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            int position = getCurrentPosition();
                            // Rewinds 1.5 seconds so the resumed audio repeats the interrupted
                            // words: 60000 ms resumes from 58500, and 1000 is clamped to 0.
                            mediaPlayer.seekTo(Math.max(0, position - 1500));
                            broadcast("biz.teltaren.librivox.PAUSE_NOTIFICATION");
                            pausedForFocus = true;
                            loadNotificationImage();
                        }
                    } catch (IllegalStateException e) {
                        logError("Exception on audio focus loss", e);
                        onError(mediaPlayer, 0, 0);
                    }
                }
                break;
        }
    }

    private void applyNormalizedVolume() {
        // LoudnessEnhancer exists from API 19. Normalization is on unless the preference is false,
        // and the stored gain defaults to 0.
        if (Build.VERSION.SDK_INT >= 19) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("normalize_volume", true)) {
                // The boxed value is never null here, so this path always creates or updates the
                // enhancer.
                Integer gain = prefs.getInt("normalized_volume", 0);
                setLoudnessGain(gain);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setLoudnessGain(Integer gain) {
        if (mediaPlayer != null) {
            // A null gain removes the enhancer; any other value sets the target from the chapter's
            // volume.
            if (gain == null) {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.release();
                    loudnessEnhancer = null;
                }
            } else {
                // The chapter's own volume is subtracted from the stored gain: a gain of 300 with
                // a chapter volume of 100 targets 200. currentChapter must be non-null here.
                int targetGain = gain - currentChapter.getVolume();
                if (loudnessEnhancer == null) {
                    try {
                        // Created lazily on the current player's audio session. If creation
                        // throws, the failure is logged and no gain is applied.
                        loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                    } catch (Exception e) {
                        Log.i("LibriVox-AudioService",
                            "Unable to create loudness enhancer.", e);
                    }
                }
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setEnabled(true);
                    try {
                        loudnessEnhancer.setTargetGain(targetGain);
                    } catch (IllegalArgumentException e) {
                        logError("Setting loudness to " + targetGain, e);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyAdGain() {
        if (loudnessEnhancer != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Uses the stored normalized value minus 250 without the chapter adjustment: a stored
            // 0 targets -250. It has no effect when no enhancer exists.
            int targetGain = prefs.getInt("normalized_volume", 0) - 250;
            try {
                loudnessEnhancer.setTargetGain(targetGain);
            } catch (RuntimeException e) {
                logError("Setting loudness for ad to " + targetGain, e);
            }
        }
    }

    public int getAudioSessionId() {
        // Returns 0 when there is no player.
        return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
    }

    boolean handleMediaButton(Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        // Only key-down events are handled, so each press acts once; the key-up is ignored and
        // returns false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
                return true;
            // The stop key pauses instead of tearing down, so the position is bookmarked and the
            // service stays alive.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekTo(getCurrentPosition() - 10000);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekTo(getCurrentPosition() + 30000);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                skipToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                skipToPrevious();
                return true;
            default:
                // An unhandled key returns false, so the caller can pass the event on.
                Log.w("LibriVox-AudioService",
                    "Unsupported media key action: " + intent.getAction());
                return false;
        }
    }

    void logError(String message, Throwable e) {
        Log.e("LibriVox-AudioService", message, e);
        // A new BookCatalog is created for each report, and the report is sent asynchronously.
        BookCatalog downloader = new BookCatalog(this);
        downloader.reportErrorAsync(message, e, "audio-service-exception");
    }

    private void initCastListener() {
        sessionManagerListener = new RemoteSessionListener(this);
    }

    final void loadRemoteMedia(int position) {
        if (castSession == null) {
            return;
        }
        RemoteMediaClient remoteClient = castSession.getRemoteMediaClient();
        if (remoteClient == null) {
            Log.w("LibriVox-AudioService",
                    "loadRemoteMedia called with null RemoteMediaClient.  Ignoring.");
            return;
        }
        updateRemoteListener(remoteClient);
        // The listener is replaced before the load is issued; the load autoplays from the given
        // millisecond position.
        remoteClient.load(buildMediaInfo(), true, position);
    }

    void updateRemoteListener(RemoteMediaClient remoteClient) {
        if (remoteClient == null) {
            Log.w("LibriVox-AudioService",
                    "updateRemoteMediaClientListener called with null RemoteMediaClient.  Ignoring.");
            return;
        }
        // The listener stored in remoteClientListener is removed from this client before a fresh
        // one is added, so repeated loads on the same client do not stack callbacks.
        remoteClient.removeListener(remoteClientListener);
        remoteClientListener = new RemoteMediaCallback(this, remoteClient);
        remoteClient.addListener(remoteClientListener);
    }

    private MediaInfo buildMediaInfo() {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, currentBook.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, currentChapter.getTitle());
        String imageUrl = currentBook.getCoverUrl();
        if (imageUrl != null) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        // The cast URL is looked up in the database by book and chapter id, not taken from the
        // chapter's local URI; the content type is fixed to audio/mpeg.
        String mediaUrl = database.getChapterUrl(currentBook.getLibrivoxId(), currentChapter.getChapterId());
        return new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("audio/mpeg")
                .setMetadata(metadata)
                .setStreamDuration((long)getDuration())
                .build();
    }

    private RemoteMediaClient getRemoteMediaClient() {
        if (castSession != null) {
            return castSession.getRemoteMediaClient();
        }
        return null;
    }

    private void broadcastChapterChange() {
        if (currentChapter != null) {
            Intent intent = new Intent("biz.teltaren.librivox.CHAPTER_NOTIFICATION");
            // Receivers get only the chapter id; nothing is sent when no chapter is set.
            intent.putExtra("biz.teltaren.librivox.CHAPTER", currentChapter.getChapterId());
            broadcastManager.sendBroadcast(intent);
        }
    }

    void broadcast(String action) {
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }

}
