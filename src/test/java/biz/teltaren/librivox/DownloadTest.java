/*
 * Exercises chapter downloads under Robolectric, where service starts are only recorded. run()
 * plays the system's part: it hands each start to one DownloadService, destroys that service once
 * it stops itself, and polls a condition. Books come from the ServerRule server. setUrls can point
 * a chapter at FaultyServer, a local HTTP thread that stalls, resets or refuses ranges. The checks
 * read the files ChapterFileManager reports, notification 11 and the dialogs the book screen
 * shows. The fields service and starts carry the running service and its start count across calls
 * to run. The @After method frees any FaultyServer still waiting.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import biz.teltaren.catalogbase.CatalogDetailsActivity;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.Chapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Downloads from the book screen against the stand-in server, and the ways a download fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public ServerRule server = new ServerRule();

    final Application app = RuntimeEnvironment.getApplication();
    final ChapterFileManager files = new ChapterFileManager(app);
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * The DownloadService that run() created, or null when none is running. Tests read null as the
     * downloads having ended.
     */
    DownloadService service;
    /**
     * Start id given to onStartCommand. It counts up from 1 over the whole test.
     */
    int starts;
    /**
     * Set only by tests that use FaultyServer, so the cleanup below can free it.
     */
    FaultyServer faulty;

    @After
    public void stopFaulty() throws IOException {
        // Ten permits cover every wait a pending request can make. Closing the socket then makes
        // accept throw and ends the server loop.
        if (faulty != null) {
            faulty.parts.release(10);
            faulty.socket.close();
        }
    }

    @Test
    public void theMenuDownloadsTheWholeBookWhichTheDownloadedListThenShows() throws IOException {
        BookTabsActivity screen = BookScreenTest.openStored(101);
        shadowOf(screen).clickMenuItem(R.id.menu_download);
        // Done when chapter 3's file exists and the service has stopped itself.
        assertTrue(run(() -> files.getChapterFile(101, 3) != null && service == null));
        String[] audio = {"chapter-one.mp3", "chapter-two.mp3", "chapter-three.mp3"};
        for (int i = 0; i < audio.length; i++) {
            // Chapters count from 1, so audio[i] is compared with chapter i + 1.
            assertArrayEquals(audio(audio[i]), Files.readAllBytes(files.getChapterFile(101, i + 1).toPath()));
        }
        assertEquals(app.getString(R.string.download_complete), title());
        // Notification 11 shows progress and results on the downloads channel.
        assertEquals("biz.teltaren.librivox.notification_downloads",
                shadowOf(notifications).getNotification(11).getChannelId());
        // getDuration reads 1 once all three chapters are stored and 0 after they are removed;
        // with only chapter 2 downloaded, the next test finds 2.
        assertEquals(1, screen.book.getDuration());

        // Type 11 opens the downloaded list, which loads in the background, hence the wait below.
        RecyclerView downloaded = (RecyclerView) Robolectric.buildActivity(CatalogDetailsActivity.class,
                new Intent().putExtra("type", 11)).setup().get().findViewById(R.id.listings);
        assertTrue(ServerRule.waitFor(() -> "The Lighthouse at Gull Point".equals(ServerRule.firstTitle(downloaded))));

        // Removing the book's downloads deletes the files and takes it off that list
        File first = files.getChapterFile(101, 1);
        shadowOf(screen).clickMenuItem(R.id.menu_remove_downloads);
        // Dialog 8 is the removal question; answerDialog says yes.
        answerDialog(screen, 8);
        assertFalse(first.exists());
        assertEquals(0, screen.book.getDuration());
        // The same downloaded list, read directly, is now empty.
        assertTrue(new BookCatalog(app).getLocalListBooks(new biz.teltaren.catalogbase.CatalogRequest(11)).isEmpty());
    }

    @Test
    public void aChapterFromTheContentsTabAsksFirstWithoutWifi() throws IOException {
        BookTabsActivity screen = BookScreenTest.openStored(101);
        // The related tab, made first, leaves the chapter menu's choices to the chapter list
        screen.pager.setCurrentItem(3);
        screen.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Adapter item 2 is the contents tab.
        ChapterListFragment contents = (ChapterListFragment) ((BookTabsPagerAdapter) screen.pager.getAdapter()).getItem(2);
        ListView list = contents.getListView();
        // Measuring and laying out the list creates its row views, which getChildAt and the click
        // below need.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // A tap on the second chapter opens its menu: listen or download
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 1 is download, the item clicked in both network cases below.
        assertEquals(app.getString(R.string.download), menu.getListView().getAdapter().getItem(1).toString());

        // Offline, the app says so and downloads nothing
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // No active network is how the test makes the device offline.
        network.setActiveNetworkInfo(null);
        menu.getListView().performItemClick(null, 1, 1);
        // showDialog only recorded id 1, so the test builds and shows the dialog itself, as
        // answerDialog's note explains.
        assertEquals(Integer.valueOf(1), shadowOf(screen).getLastShownDialogId());
        screen.onCreateDialog(1, null).show();
        assertEquals(app.getString(R.string.no_service),
                ((TextView) StartPromptsTest.latest().findViewById(android.R.id.message)).getText().toString());
        // run also drains recorded starts, so this confirms that no service ran and no file
        // appeared.
        assertTrue(run(() -> service == null && files.getChapterFile(101, 2) == null));

        // On mobile data only, the app asks before it downloads
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Wi-Fi is marked disconnected while mobile data is active, so the app asks before
        // downloading.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        menu.getListView().performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.download_no_wifi), StartPromptsTest.askText(StartPromptsTest.latest()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(run(() -> files.getChapterFile(101, 2) != null && service == null));
        assertArrayEquals(audio("chapter-two.mp3"), Files.readAllBytes(files.getChapterFile(101, 2).toPath()));
        // Only the chosen chapter is fetched.
        assertNull(files.getChapterFile(101, 1));
        assertNull(files.getChapterFile(101, 3));
        assertEquals(2, screen.book.getDuration());
    }

    @Test
    public void theLocationChosenInTheSettingsHoldsTheFiles() throws IOException {
        SettingsFragment settings = Robolectric.buildActivity(SettingsActivity.class).setup().get().settings();
        SettingsTest.click(settings, "download_location");
        AlertDialog choice = StartPromptsTest.latest();
        // Picks the second location option and confirms it. After that, the file must lie under
        // the first external podcasts directory.
        choice.getListView().performItemClick(null, 1, 1);
        StartPromptsTest.answer(choice, DialogInterface.BUTTON_POSITIVE);

        stored(101);
        files.queueChapterDownload(101, 1);
        assertTrue(run(() -> files.getChapterFile(101, 1) != null));
        File dir = app.getExternalFilesDirs(android.os.Environment.DIRECTORY_PODCASTS)[0];
        // Within that directory, the path is the book id, then the chapter number with .mp3.
        assertEquals(new File(dir, "101/1.mp3"), files.getChapterFile(101, 1));
    }

    @Test
    public void theNotificationShowsProgressAndItsCancelStopsTheDownload() {
        BookTabsActivity screen = BookScreenTest.openStored(101);
        // STALL sends 300 bytes, waits for a permit, sends 300 more, then waits again before
        // sending the rest.
        faulty = new FaultyServer(FaultyServer.STALL, "chapter-one.mp3");
        setUrls(1, faulty.url(), null);
        files.queueChapterDownload(101, 1);
        // The local file fills while downloading and, once done, is the chapter file itself, as
        // the resume test's byte check shows.
        File partial = DownloadService.getLocalFile(new Chapter(101, 1, app), app);
        // A length of 300 means the server is held at its first wait.
        assertTrue(run(() -> partial.length() == 300 && title() != null));
        assertEquals(app.getString(R.string.downloading) + " The Lighthouse at Gull Point", title());
        assertEquals("The Keeper's Letter", notification().extras.getString(Notification.EXTRA_TEXT));
        // The first permit lets the next 300 bytes through, so the progress value rises above 0.
        faulty.parts.release();
        assertTrue(run(() -> notification().extras.getInt(Notification.EXTRA_PROGRESS) > 0));

        // The notification opens the book's contents with the cancel question
        answerDialog(BookScreenTest.open(shadowOf(notification().contentIntent).getSavedIntent()), 11);
        // Frees the server from its second wait so that its connection can end.
        faulty.parts.release();
        assertTrue(run(() -> service == null));
        // Cancelling deletes the partial file and removes notification 11.
        assertFalse(partial.exists());
        assertNull(files.getChapterFile(101, 2));
        assertNull(shadowOf(notifications).getNotification(11));
        assertEquals(0, screen.book.getDuration());
    }

    @Test
    public void aBrokenDownloadResumesWithARangeFromTheFailureNotice() throws IOException {
        stored(101);
        // RESET breaks off the connection after 300 bytes and one permit.
        faulty = new FaultyServer(FaultyServer.RESET, "chapter-one.mp3");
        setUrls(1, faulty.url(), null);
        files.queueChapterDownload(101, 1);
        File partial = DownloadService.getLocalFile(new Chapter(101, 1, app), app);
        assertTrue(run(() -> partial.length() == 300));
        // Two permits free the first request and a second whole-file request, which the recorded
        // offsets below show; each breaks off at 300 bytes.
        faulty.parts.release(2);
        assertTrue(run(() -> app.getString(R.string.download_fail_network).equals(title())));
        assertNull(files.getChapterFile(101, 1));
        // The 300 bytes received are kept, so a later request can ask for the rest.
        assertEquals(300, partial.length());

        // Dialog 12 is the resume question, reached from the failure notice.
        answerDialog(BookScreenTest.open(shadowOf(notification().contentIntent).getSavedIntent()), 12);
        assertTrue(run(() -> files.getChapterFile(101, 1) != null));
        assertArrayEquals(audio("chapter-one.mp3"), Files.readAllBytes(partial.toPath()));
        // Offsets trace the requests: 0 and 0 for the two broken ones, then 300 for the resume.
        // The 206 reply sends only the remaining bytes, and the file matches the full audio.
        assertEquals(Arrays.asList(0, 0, 300), faulty.ranges);
        assertEquals(app.getString(R.string.download_complete), title());
    }

    @Test
    public void aNetworkErrorGoesOnFromTheAlternateUrl() throws IOException {
        stored(101);
        faulty = new FaultyServer(FaultyServer.RESET, "chapter-one.mp3");
        // The alternate address is the ServerRule server, which sends the whole file.
        setUrls(1, faulty.url(), "http://127.0.0.1:8642/audio/chapter-one.mp3");
        files.queueChapterDownload(101, 1);
        File partial = DownloadService.getLocalFile(new Chapter(101, 1, app), app);
        assertTrue(run(() -> partial.length() == 300));
        // The permit breaks the faulty connection, and the download then completes from the
        // alternate address.
        faulty.parts.release();
        assertTrue(run(() -> files.getChapterFile(101, 1) != null));
        assertArrayEquals(audio("chapter-one.mp3"), Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void aRangePastTheEndDropsThePartAndTheRetryStartsOver() throws IOException {
        stored(101);
        // REFUSE_RANGE answers any request with an offset with 416, and sends whole-file requests
        // in full without waiting.
        faulty = new FaultyServer(FaultyServer.REFUSE_RANGE, "chapter-one.mp3");
        setUrls(1, faulty.url(), null);
        File partial = DownloadService.getLocalFile(new Chapter(101, 1, app), app);
        // A 300-byte partial file is already present, so a request with an offset of 300 can come
        // about.
        write(partial, Arrays.copyOf(faulty.data, 300));
        files.queueChapterDownload(101, 1);
        assertTrue(run(() -> app.getString(R.string.download_fail_network).equals(title())));
        // After the refused range, the failure notice shows and the partial file is gone.
        assertFalse(partial.exists());

        // The RESUME_DOWNLOAD action starts the service again without a file on disk.
        app.startService(new Intent(app, DownloadService.class).setAction("biz.teltaren.librivox.dl.RESUME_DOWNLOAD"));
        assertTrue(run(() -> files.getChapterFile(101, 1) != null));
        assertArrayEquals(faulty.data, Files.readAllBytes(partial.toPath()));
        // The recorded offsets run 0, then 300, which was refused, and a final 0 from the retry,
        // which returns the whole file.
        assertEquals(Arrays.asList(0, 300, 0), faulty.ranges);
    }

    @Test
    public void aChapterWithoutUrlFailsAndDismissingTheNoticeForgetsIt() throws IOException {
        stored(101);
        // Null addresses leave the chapter with nothing to fetch.
        setUrls(1, null, null);
        File partial = DownloadService.getLocalFile(new Chapter(101, 1, app), app);
        write(partial, new byte[10]);
        files.queueChapterDownload(101, 1);
        // The service keeps running with nothing in progress, marking at 0, and the chapter still
        // queued.
        assertTrue(run(() -> service != null && service.marking == 0 && service.downloadTask == null));
        assertEquals(app.getString(R.string.download_fail_network), title());
        assertEquals(1, service.downloadQueue.size());

        // Sending the notice's delete intent to the service clears the queue, and the service
        // stops itself.
        app.startService(shadowOf(notification().deleteIntent).getSavedIntent());
        assertTrue(run(() -> service == null));
    }

    /**
     * Hands each start of the download service to one DownloadService, as the system does, and
     * lets it work until the condition holds; a service that stopped itself is destroyed.
     */
    boolean run(BooleanSupplier done) {
        return ServerRule.waitFor(() -> {
            Intent start;
            // Drains every start recorded since the last poll. Only DownloadService starts are
            // handled; others are dropped.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
                    // One instance serves all later starts, as the system keeps one service
                    // object.
                    if (service == null) {
                        service = Robolectric.buildService(DownloadService.class, start).create().get();
                    }
                    // Each call gets a new start id, one higher than the last.
                    service.onStartCommand(start, 0, ++starts);
                }
            }
            // A service that stopped itself is destroyed and forgotten, so the next start builds a
            // fresh one.
            if (service != null && shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                service = null;
            }
            return done.getAsBoolean();
        });
    }

    Notification notification() {
        return shadowOf(notifications).getNotification(11);
    }

    String title() {
        Notification notification = notification();
        // Returns null while nothing is posted, so callers can poll on it.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Answers yes to the dialog the screen showed. Robolectric's showDialog asks only
     * onCreateDialog(int), and the screen builds its dialogs in onCreateDialog(int, Bundle).
     */
    static void answerDialog(BookTabsActivity screen, int id) {
        // Checks that the screen asked for this id before it builds the dialog through the
        // two-argument method.
        assertEquals(Integer.valueOf(id), shadowOf(screen).getLastShownDialogId());
        screen.onCreateDialog(id, null).show();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void answer(int button) {
        // Presses the given button on the most recently shown dialog.
        StartPromptsTest.answer(StartPromptsTest.latest(), button);
    }

    void stored(int lvid) {
        // Fetches the book's details from the server into the database.
        new BookCatalog(app).loadBookDetails(lvid);
    }

    /** Points chapter chid of book 101 at other addresses. */
    void setUrls(int chid, String url, String alt) {
        // The statement runs on the static BookDatabase.db handle that open() sets up. Bound
        // arguments let null clear a column.
        BookDatabase db = new BookDatabase(app).open();
        BookDatabase.db.execSQL("UPDATE chapter SET url = ?, alt = ? WHERE lvid = 101 AND chid = ?",
                new Object[] {url, alt, chid});
        db.close();
    }

    static byte[] audio(String name) throws IOException {
        // Reads the same files the server serves, by a path relative to the working directory.
        return Files.readAllBytes(new File("stubs/server/data/audio", name).toPath());
    }

    static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * A one-file HTTP server for what the stand-in never does. From its first 300 bytes on, a
     * whole-file reply waits for a permit; then RESET breaks the connection off, STALL sends 300
     * more and, on another permit, the rest. REFUSE_RANGE answers each range with 416. It notes
     * the offset each request asks for (0 without a range).
     */
    static final class FaultyServer extends Thread {
        /**
         * Modes for the constructor: RESET, STALL and REFUSE_RANGE.
         */
        static final int RESET = 0, STALL = 1, REFUSE_RANGE = 2;
        final ServerSocket socket;
        final byte[] data;
        final int mode;
        /**
         * Starts with no permits, so each wait blocks until the test releases one or 10 seconds
         * pass.
         */
        final Semaphore parts = new Semaphore(0);
        /**
         * The server thread adds offsets while the test thread reads them, so the list must allow
         * concurrent access.
         */
        final List<Integer> ranges = new CopyOnWriteArrayList<>();

        FaultyServer(int mode, String file) {
            try {
                // Port 0 lets the system pick a free port, which url() then reports. The socket
                // listens only on the loopback address.
                socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
                data = audio(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            this.mode = mode;
            // As a daemon thread, a server that is never closed does not keep the JVM running.
            setDaemon(true);
            start();
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/part.mp3";
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    int from = 0;
                    // Reads header lines until the blank line that ends them.
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                        if (line.startsWith("Range: bytes=")) {
                            // Drops the 13-character "Range: bytes=" prefix and the last
                            // character, so "Range: bytes=300-" gives 300. It expects an open
                            // range that ends in the dash.
                            from = Integer.parseInt(line.substring(13, line.length() - 1));
                        }
                    }
                    ranges.add(from);
                    OutputStream out = client.getOutputStream();
                    if (from > 0 && mode == REFUSE_RANGE) {
                        out.write("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                        // continue ends the connection, because try-with-resources closes the
                        // client.
                        continue;
                    }
                    // Content-Length is what remains after the offset: for a range from 300, it is
                    // data.length - 300 with status 206.
                    out.write(("HTTP/1.1 " + (from > 0 ? "206 Partial Content" : "200 OK") + "\r\nContent-Length: "
                            + (data.length - from) + "\r\nConnection: close\r\n\r\n").getBytes());
                    if (from == 0 && mode != REFUSE_RANGE) {
                        out.write(data, 0, 300);
                        out.flush();
                        // The timeout result is ignored, so if no permit comes within 10 seconds
                        // the reply goes on anyway.
                        parts.tryAcquire(10, TimeUnit.SECONDS);
                        if (mode == RESET) {
                            // Linger with a zero timeout makes the close send a reset instead of a
                            // normal end, so the client sees a broken connection after 300 bytes.
                            client.setSoLinger(true, 0);
                            continue;
                        }
                        out.write(data, 300, 300);
                        out.flush();
                        parts.tryAcquire(10, TimeUnit.SECONDS);
                        // After the two 300-byte parts, the last write sends from byte 600 to the
                        // end.
                        from = 600;
                    }
                    out.write(data, from, data.length - from);
                } catch (IOException | InterruptedException e) {
                    // the client went away; wait for the next one
                }
            }
        }
    }
}
