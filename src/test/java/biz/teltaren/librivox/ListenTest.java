/*
 * Plays books from the book screen using Robolectric's MediaPlayer, whose timing comes from a
 * media info provider. By default each chapter lasts 60 s and takes 500 ms to prepare; single
 * tests swap in a buffer underrun or an error at a set offset. The helpers open a fetched book,
 * click controls and move the main looper's clock. After each action that may start the player
 * service, server.startServices() is called, and server.player is then the LocalAudioService under
 * test.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Bookmark;

/**
 * Listening from the book screen: the Listen tab's controls drive the player service, which
 * streams the stand-in server's chapters through Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every chapter is a minute long and takes half a second to prepare
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
    }

    /** Opens the book screen the way a cover does, once the app has fetched the book. */
    static BookTabsActivity open(int lvid) {
        Context app = RuntimeEnvironment.getApplication();
        // The book is fetched before its screen opens, and the test stops here if the fetch
        // reports nothing.
        assertTrue(new BookCatalog(app).loadBookDetails(lvid) > 0);
        Intent intent = new Intent(app, BookTabsActivity.class)
                .setAction("biz.teltaren.librivox.OPEN_BOOK").putExtra("lvid", lvid);
        BookTabsActivity activity = Robolectric.buildActivity(BookTabsActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void advance(long millis) {
        // Runs the main-looper tasks that fall due within the given time and moves the clock
        // forward by that much. The shadow MediaPlayer's preparation and playback follow the same
        // clock.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Presses the Listen tab's play button and lets the chapter prepare. */
    static void play(BookTabsActivity book, ServerRule server) {
        click(book, R.id.playButton);
        server.startServices();
        // One second covers the 500 ms preparation. When this returns the chapter is playing and
        // has advanced by up to a second.
        advance(1000);
    }

    static void click(BookTabsActivity book, int id) {
        book.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playPauseSeekAndShowProgress() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 500);
            // The stream stalls at 40 s for 3 s. The seek to 38 s further down is what brings
            // playback up to it.
            info.scheduleBufferUnderrunAtOffset(40000, 3000);
            return info;
        });
        BookTabsActivity book = open(101);
        play(book, server);
        LocalAudioService player = server.player;
        assertTrue(player.isPlaying());
        assertEquals("The Keeper's Letter", player.getCurrentChapter().getTitle());
        // Local playback goes on while the cast framework finds no device
        assertNull(CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession());

        // The tab shows the length and follows the position
        SeekBar seekBar = (SeekBar) book.findViewById(R.id.seekBar);
        assertEquals("1:00", ((TextView) book.findViewById(R.id.duration)).getText().toString());
        assertEquals(60000, seekBar.getMax());
        int start = player.getCurrentPosition();
        advance(3000);
        // After three seconds the bar should have moved by about 3000 ms, within 300 ms either
        // way.
        assertEquals(start + 3000, seekBar.getProgress(), 300);
        // The label shows whole seconds of the bar's progress; a progress of 3400 reads 0:03.
        assertEquals(String.format("0:%02d", seekBar.getProgress() / 1000),
                ((TextView) book.findViewById(R.id.currentPosition)).getText().toString());
        // Half of a 60000 ms bar is 30000, which the secondary progress must show.
        player.onBufferingUpdate(player.mediaPlayer, 50);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, seekBar.getSecondaryProgress());

        // Forward 30 s, back 10 s, then the seek bar
        start = player.getCurrentPosition();
        click(book, R.id.ffButton);
        assertEquals(start + 30000, player.getCurrentPosition(), 300);
        click(book, R.id.rewButton);
        // Forward 30 s and back 10 s nets 20 s. The tolerance is doubled because each of the two
        // seeks may land slightly off.
        assertEquals(start + 20000, player.getCurrentPosition(), 600);
        // setProgress alone does not seek. The seek happens when the listener's
        // onStopTrackingTouch runs, as it would when a finger lets go.
        seekBar.setProgress(38000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(38000, player.getCurrentPosition(), 300);

        // The stream runs dry at 40 s for 3 s: the play button spins until it is back
        advance(2500);
        assertNotNull(book.findViewById(R.id.playButton).getAnimation());
        advance(3000);
        assertNull(book.findViewById(R.id.playButton).getAnimation());
        assertTrue(player.isPlaying());

        // Pause
        click(book, R.id.playButton);
        assertFalse(player.isPlaying());
        assertEquals(app.getString(R.string.play),
                book.findViewById(R.id.playButton).getContentDescription());

        // The home screen's now-playing bar shows the book and plays it on
        LibriVoxActivity home = LibriVoxActivityTest.start();
        View bar = home.findViewById(R.id.now_playing_wrapper);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("The Lighthouse at Gull Point",
                ((TextView) bar.findViewById(R.id.book_title)).getText().toString());
        assertEquals("The Keeper's Letter",
                ((TextView) bar.findViewById(R.id.chapter)).getText().toString());
        bar.findViewById(R.id.play_button).performClick();
        // The bar's play click also goes through the service, so startServices runs before the
        // check.
        server.startServices();
        assertTrue(player.isPlaying());
    }

    @Test
    public void chaptersFollowEachOtherAndTheLastAsksForAReview() {
        BookTabsActivity book = open(101);
        play(book, server);
        Spinner spinner = (Spinner) book.findViewById(R.id.chapter_spinner);

        // Chapter 1 ends and chapter 2 starts; the tab follows
        advance(60000);
        // The 60 s chapter ends, and the extra second lets chapter 2 prepare.
        advance(1000);
        assertTrue(server.player.isPlaying());
        assertEquals(2, server.player.getCurrentChapter().getChapterId());
        // Spinner positions start at 0, so position 1 is chapter 2.
        assertEquals(1, spinner.getSelectedItemPosition());

        // After the last chapter the player stops and asks for a review
        advance(61000);
        assertEquals(3, server.player.getCurrentChapter().getChapterId());
        advance(61000);
        assertFalse(server.player.isPlaying());
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first, so started intents are read in order until
        // the review screen's intent turns up.
        while (!ReviewActivity.class.getName().equals(review.getComponent().getClassName())) {
            review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(101, review.getIntExtra("lvid", 0));
    }

    @Test
    public void chosenChapterPlaysAndItsPositionIsResumed() {
        assertTrue(new BookCatalog(app).loadBookDetails(102) > 0);
        BookTabsActivity book = open(101);
        // "Listen" in a chapter's menu on the Contents tab
        book.getSupportActionBar().setSelectedNavigationItem(2);
        ShadowLooper.idleMainLooper();
        ListView chapters = null;
        for (Fragment tab : book.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ChapterListFragment) {
                chapters = ((ChapterListFragment) tab).getListView();
            }
        }
        // The list is given a size by hand so its rows exist as children. Row 2 is the third
        // chapter.
        chapters.layout(0, 0, 1000, 2000);
        chapters.performItemClick(chapters.getChildAt(2), 2, chapters.getItemIdAtPosition(2));
        ShadowLooper.idleMainLooper();
        // Item 0 of the chapter's menu is Listen.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        server.startServices();
        advance(1000);
        assertEquals("The Lamp Relit", server.player.getCurrentChapter().getTitle());
        assertTrue(server.player.isPlaying());

        // The Listen tab's spinner chooses chapter 2
        ((Spinner) book.findViewById(R.id.chapter_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        server.startServices();
        advance(1000);
        assertEquals("Storm Warning", server.player.getCurrentChapter().getTitle());
        assertTrue(server.player.isPlaying());

        // Pausing at 30 s saves the position as the book's "Current Position"
        click(book, R.id.ffButton);
        click(book, R.id.playButton);
        BookBase lighthouse = BookBase.forId(101, app);
        // The bookmark is saved asynchronously, so the test waits for it.
        assertTrue(ServerRule.waitFor(() -> lighthouse.getCurrentBookmark() != null
                && lighthouse.getCurrentBookmark().getPosition() > 30000));
        Bookmark saved = lighthouse.getCurrentBookmark();
        assertEquals(2, saved.getChapter());
        assertEquals("Current Position", saved.getBookmarkName());

        // Another book plays, then the first is opened again: it goes on from there
        BookTabsActivity other = open(102);
        play(other, server);
        assertEquals(102, server.player.getCurrentChapter().getBookId());
        click(other, R.id.playButton);
        BookTabsActivity again = open(101);
        // The reopened screen's spinner already points at chapter 2, the chapter of the saved
        // bookmark.
        assertEquals(1, ((Spinner) again.findViewById(R.id.chapter_spinner)).getSelectedItemPosition());
        play(again, server);
        assertEquals("Storm Warning", server.player.getCurrentChapter().getTitle());
        // play() moves the clock by 1000 ms, so the position should be the saved one plus about a
        // second. The 600 ms tolerance allows for the preparation time.
        assertEquals(saved.getPosition() + 1000, server.player.getCurrentPosition(), 600);
    }

    @Test
    public void streamingOverMobileDataAsksUnlessTheChapterIsDownloaded() throws Exception {
        // On the mobile network
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile is the active network and Wi-Fi reports no info, so pressing play must ask before
        // streaming.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(mobile);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        BookTabsActivity book = open(101);
        book.findViewById(R.id.playButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        server.startServices();
        // While the prompt is open, no MediaPlayer has been made.
        assertNull(server.player.mediaPlayer);
        // "Don't ask again", then OK: the chapter streams and later ones don't ask
        ask.findViewById(R.id.checkbox).performClick();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.startServices();
        advance(1000);
        assertTrue(server.player.isPlaying());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("no_wifi_play", false));

        // A downloaded chapter plays from its file without asking
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The file name is the book id and the chapter id. The copy source is a path relative to
        // the working directory.
        File file = new File(app.getFilesDir(), "101-2.mp3");
        Files.copy(new File("stubs/server/data/audio/chapter-two.mp3").toPath(), file.toPath());
        BookDatabase db = new BookDatabase(app);
        db.open();
        // Marks chapter 2 of book 101 as downloaded and points it at the copied file.
        db.setChapterDownloaded(101, 2, 1);
        db.setChapterFilename(101, 2, file.getPath());
        db.close();
        ((Spinner) book.findViewById(R.id.chapter_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // There is still exactly one AlertDialog overall, the first prompt, so chapter 2 started
        // without asking.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof AlertDialog).count());
        server.startServices();
        advance(1000);
        assertTrue(server.player.isPlaying());
        assertEquals(2, server.player.getCurrentChapter().getChapterId());
        // A file counts as fully buffered
        assertEquals(100, server.player.getBufferPercent());
    }

    @Test
    public void aFailedStreamKeepsItsPlace() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 500);
            // The stream fails with an I/O error 20 s into the chapter.
            info.scheduleErrorAtOffset(20000, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        BookTabsActivity book = open(101);
        play(book, server);
        advance(20000);
        assertFalse(server.player.isPlaying());
        // After the error the player is stopped and holds no MediaPlayer.
        assertNull(server.player.mediaPlayer);
        // Play again: it resumes where the stream broke off
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        play(book, server);
        assertTrue(server.player.isPlaying());
        // Playback resumes near 20 s and play() adds about a second, so the position is 21000
        // within 600 ms.
        assertEquals(21000, server.player.getCurrentPosition(), 600);
    }
}
