package biz.teltaren.librivox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import biz.teltaren.catalogbase.BookAdapter;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.support.AskDialogs;

/**
 * Base of the screens that open and play books. It keeps the book database open, binds the player
 * service while started, starts playback, and shows download failures and the data-saver notice.
 * A country change made elsewhere restarts the screen when it comes back.
 */
public class BaseLibriVoxActivity extends AppCompatActivity {

    static final int RESTRICTED_DATA = 2;

    BookBase book;
    BookDatabase database;
    LocalAudioService audioService;
    int chapterNumber;
    LocalBroadcastManager broadcastManager;
    boolean countryChanged = false;
    /**
     * The adapter whose book was opened last.
     */
    BookAdapter adapter;
    private PlayerServiceConnection serviceConnection;
    private DownloadBroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new BookDatabase(this);
        database.open();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        serviceConnection = new PlayerServiceConnection(this);
        // Registered for the whole life of the screen, so a country change made in another screen
        // is seen while this one is paused.
        downloadReceiver = new DownloadBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_FAIL_DEVICE");
        filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_FAIL_NETWORK");
        filter.addAction("countrychange");
        filter.addAction("biz.teltaren.librivox.data_restricted");
        broadcastManager.registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, LocalAudioService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new country was picked elsewhere: the screen is built again.
        if (countryChanged) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        audioService = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(downloadReceiver);
        database.close();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        if (id == RESTRICTED_DATA) {
            dialog = new AlertDialog.Builder(this, R.style.LVDialogTheme)
                    .setTitle(R.string.data_saver_title)
                    .setMessage(R.string.data_saver_details)
                    .setPositiveButton(android.R.string.ok, new RestrictedDataNoticeListener(this,
                            PreferenceManager.getDefaultSharedPreferences(this)))
                    .create();
        }
        return dialog;
    }

    void startPlayback(int lvid, int chid) {
        startPlaybackAt(lvid, chid, -1);
    }

    /**
     * Asks the player service to play a chapter of a book from a position in milliseconds; -1
     * plays from the saved position. A chapter that would stream over mobile data is played only
     * once the user agrees, unless the no_wifi_play preference allows it.
     */
    void startPlaybackAt(int lvid, int chid, int position) {
        Intent intent = new Intent(getApplicationContext(), LocalAudioService.class);
        intent.putExtra("lvid", lvid);
        intent.putExtra("chid", chid);
        intent.putExtra("position", position);
        NetworkInfo wifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((wifi == null || !wifi.isConnected())
                && new ChapterFileManager(this).getChapterFile(lvid, chid) == null
                && !PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("no_wifi_play", false)) {
            AskDialogs.showAskDialogRemembering(this, R.string.no_wifi, R.string.listen_no_wifi,
                    new StartLocalAudioListener(this, intent.getExtras()),
                    new NoOpCancelListener(this), "no_wifi_play", true).show();
        } else {
            startService(intent);
        }
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void showError(String message) {
        new AlertDialog.Builder(this, R.style.LVDialogTheme)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new CloseDialogListener(this))
                .show();
    }

    /**
     * The player streams while the system restricts background data. One notice is kept per
     * screen, so later chapters don't stack more of them.
     */
    void notifyRestrictedData() {
        showDialog(RESTRICTED_DATA);
    }

    /**
     * A book failed to load: the card that was opened folds back.
     */
    public void handleLoadError() {
        if (adapter != null) {
            adapter.release();
        }
    }
}
