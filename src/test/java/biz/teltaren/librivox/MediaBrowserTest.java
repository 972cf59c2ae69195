/*
 * Checks the media library that outside browsers see, and playback started from it, through the
 * browser service and the player that the server rule shares. Each test builds the service with
 * Robolectric and reads folders through a helper that waits for the service's asynchronous answer.
 * Playback goes through a media session callback built on that player. Positions then move only
 * when the tests advance the clock. The last test checks which callers onGetRoot answers with a
 * root and which it turns away with null.
 */
package biz.teltaren.librivox;

import static biz.teltaren.librivox.ListenTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.SentResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/**
 * The media library that car and other media browsers show, and playing from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private LibriVoxMediaBrowserService browser;

    @Before
    public void setUp() {
        // Every source reports a 60000 ms duration and finishes preparing after 500 ms, so a
        // chapter can start once the clock is advanced past that delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        browser = Robolectric.buildService(LibriVoxMediaBrowserService.class).create().get();
        // Runs the work that service creation posted to the main thread, so the session token and
        // library are ready before a test reads them.
        ShadowLooper.idleMainLooper();
    }

    private List<MediaItem> children(String parentId) {
        SentResult<List<MediaItem>> result = new SentResult<>();
        browser.onLoadChildren(parentId, result);
        // onLoadChildren may send its result later from other work, so this polls until the result
        // is set; the assert fails if the wait times out.
        assertTrue(ServerRule.waitFor(() -> result.sent != null));
        return result.sent;
    }

    @Test
    public void browsesStarredRecentAndTopBooks() {
        // The browser shares the player's media session
        assertEquals(server.player.getSessionToken(), browser.getSessionToken());
        // The app's own package and uid pass the caller check, giving the root whose children are
        // the three folders.
        String root = browser.onGetRoot(app.getPackageName(), Process.myUid(), null).getRootId();
        List<MediaItem> folders = children(root);
        assertEquals(3, folders.size());
        assertEquals("Starred", folders.get(0).getDescription().getTitle());
        assertTrue(folders.get(0).isBrowsable());
        // A fresh start has nothing starred.
        assertTrue(children(folders.get(0).getMediaId()).isEmpty());

        List<MediaItem> top = children(folders.get(2).getMediaId());
        assertEquals(app.getString(R.string.top), folders.get(2).getDescription().getTitle());
        assertTrue(top.size() > 1);
        assertTrue(top.get(0).isPlayable());

        // A book played from the list and paused is recent
        new MediaSessionCallback(server.player).onPlayFromMediaId(top.get(0).getMediaId(), null);
        // Playing by id first loads the book, so the test waits for a chapter, then advances 1000
        // ms to pass the 500 ms preparation.
        assertTrue(ServerRule.waitFor(() -> server.player.getCurrentChapter() != null));
        advance(1000);
        server.player.pause();
        // The recent folder fills only after the pause is handled, so it is re-read until it holds
        // one book.
        assertTrue(ServerRule.waitFor(() -> children(folders.get(1).getMediaId()).size() == 1));
        assertEquals(top.get(0).getDescription().getTitle(),
                children(folders.get(1).getMediaId()).get(0).getDescription().getTitle());
    }

    @Test
    public void playsFromAMediaIdAndFromAVoiceSearch() {
        MediaSessionCallback session = new MediaSessionCallback(server.player);
        // A book that the app has not fetched yet
        session.onPlayFromMediaId("102", null);
        assertTrue(ServerRule.waitFor(() -> server.player.getCurrentChapter() != null));
        advance(1000);
        assertTrue(server.player.isPlaying());
        assertEquals("A Quiet Murder in Fenwick", server.player.currentBook.getTitle());

        session.onPlayFromSearch("almanac", null);
        // The search resolves by itself to book 108, so the test waits for that id rather than for
        // any chapter.
        assertTrue(ServerRule.waitFor(() -> server.player.currentBook.getLibrivoxId() == 108));
        advance(1000);
        assertTrue(server.player.isPlaying());
    }

    @Test
    public void onlyTheSystemThisAppAndListedAppsMayBrowse() {
        // The system package with the system uid 1000 gets the root.
        assertEquals("__ROOT__", browser.onGetRoot("android", 1000, null).getRootId());
        // A package that is not installed gets no root.
        assertNull(browser.onGetRoot("org.example.unknown", 12345, null));
        // An installed app whose certificate the list does not hold
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.player";
        other.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(app.getPackageManager()).installPackage(other);
        assertNull(browser.onGetRoot("org.example.player", 12346, null));
    }
}
