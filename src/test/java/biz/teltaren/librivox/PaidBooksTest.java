package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.TestPayPal;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.RetailBook;
import server.StandInServer;

/**
 * Paid books from the app's start against the stand-in server: the paid category (hidden while
 * the ads are on), a paid book's screen, buying it through the PayPal stand-in (which answers
 * unpaid) or through an approved answer that the test gives in its place, and the store's licence
 * server, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidBooksTest {
    @Rule
    public ServerRule server = new ServerRule();

    static final String SKU = "rb-201", DRM = "7F3A2C10-0001-4C2B-9D5E-6A1B2C3D4E5F";
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePaidCategoryStaysHiddenWithAdsAndALinkOpensAPaidBookWithItsPriceReviewsSampleAndSimilarBooks() {
        // The paid category is offered only once the ads are removed, which no purchase can do here
        LibriVoxActivity home = LibriVoxActivityTest.start();
        BookScreenTest.firstRow(home);
        Spinner category = (Spinner) ((ListView) home.findViewById(android.R.id.list)).getChildAt(0)
                .findViewById(R.id.category);
        HomeRowsTest.indexOf(category, "New books");
        assertThrows(AssertionError.class, () -> HomeRowsTest.indexOf(category, "Top paid books"));
        // The book's app link opens its screen
        BookTabsActivity screen = openPaidBook();
        assertEquals("The Salt Road Chronicles", screen.getTitle());

        // Not bought: no contents tab, and the price in place of the chapter choice
        BookTabsPagerAdapter tabs = (BookTabsPagerAdapter) screen.pager.getAdapter();
        assertEquals(Arrays.asList("Listen", "Description", "Related books"),
                Arrays.asList(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
        assertEquals("Buy $2.99", buy(screen).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.chapter_spinner).getVisibility());
        List<String> details = BookScreenTest.texts((ListFragment) tabs.getItem(1));
        assertTrue(details.containsAll(Arrays.asList("by Ada Quill",
                "A caravan crosses the salt flats with a secret cargo.", "Gripping", "Worth every cent.")));
        // Similar books come by the book's sku
        screen.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView related = (ListView) tabs.getItem(2).getView().findViewById(android.R.id.list);
        related.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        related.layout(0, 0, 1080, 1920);
        RecyclerView similar = (RecyclerView) related.getChildAt(0).findViewById(R.id.listings);
        assertTrue(ServerRule.waitFor(() -> "The Clockmaker's Apprentice".equals(ServerRule.firstTitle(similar))));

        // The sample is its chapter 1, and it plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        ListenTest.play(screen, server);
        assertEquals("Sample", server.player.getCurrentChapter().getTitle());
        assertTrue(server.player.isPlaying());
    }

    @Test
    public void aSignedInHomeOffersThePaidBookWhoseRowPlaysItsSampleAndOpensIt() {
        StartPromptsTest.prefs().edit().putInt("google_account_status", 1).putString("google_account", "ann@example.com").commit();
        LibriVoxActivity home = LibriVoxActivityTest.start();
        // The row above the first category is the offer
        View offer = ((ListView) home.findViewById(android.R.id.list)).getChildAt(0);
        assertTrue(ServerRule.waitFor(() -> LibriVoxActivityTest.screenTexts(home).containsAll(
                Arrays.asList("The Salt Road Chronicles", "Ada Quill", "$2.99"))));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Its play button opens the book and plays the sample
        offer.findViewById(R.id.play_button).performClick();
        BookTabsActivity screen = BookScreenTest.open(BookScreenTest.next(home));
        server.startServices();
        ListenTest.advance(1000);
        assertEquals("Sample", server.player.getCurrentChapter().getTitle());
        assertTrue(server.player.isPlaying());

        // A tap on the row opens the book's screen without playing
        offer.performClick();
        Intent open = BookScreenTest.next(home);
        assertFalse(open.getBooleanExtra("biz.teltaren.librivox.PLAY_ON_PREPARED", true));
        assertEquals("The Salt Road Chronicles", BookScreenTest.open(open).getTitle());
    }

    @Test
    public void theStandInsUnpaidAnswerLeavesTheBookLocked() {
        BookTabsActivity screen = openPaidBook();
        buy(screen).performClick();
        // Buying without signing in
        answer(screen, 6, DialogInterface.BUTTON_NEGATIVE);
        Intent pay = payment(screen);
        Activity paypal = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        shadowOf(screen).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(0, screen.book.getSectionCount());
        assertEquals("Buy $2.99", buy(screen).getText().toString());
        assertFalse(StartPromptsTest.prefs().contains("PAYPAL_CONFIRM_" + DRM));
        // Its download gets the sample alone: the parts come with the metadata, which the app asks
        // for a licensed book only, and the server gives for a paid one only
        shadowOf(screen).clickMenuItem(R.id.menu_download);
        DownloadTest downloads = new DownloadTest();
        assertTrue(downloads.run(() -> downloads.files.getChapterFile(screen.book.getLibrivoxId(), 1) != null));
        assertEquals(1, screen.book.getChapterCount());
        assertEquals(-1, new BookCatalog(app).fetchPaidUrl((RetailBook) screen.book));
    }

    @Test
    public void anApprovedPaymentIsConfirmedAndTheLicenceServerRefuses() throws Exception {
        BookTabsActivity screen = openPaidBook();
        int lvid = screen.book.getLibrivoxId();
        buy(screen).performClick();
        // Signing in first gives the store's client id
        answer(screen, 6, DialogInterface.BUTTON_POSITIVE);
        Intent account = shadowOf(app).getNextStartedActivity();
        while (!GoogleAccountActivity.class.getName().equals(account.getComponent().getClassName())) {
            account = shadowOf(app).getNextStartedActivity();
        }
        GoogleAccountActivity signIn = GoogleAccountTest.start(account);
        Intent pick = shadowOf(signIn).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(LocalSignInActivity.class, pick).setup().get();
        shadowOf(signIn).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(ServerRule.waitFor(signIn::isFinishing));

        // Asked no more, the payment starts at once; the test approves it, but the server is away
        buy(screen).performClick();
        Intent pay = payment(screen);
        StandInServer.stop();
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, TestPayPal.approved(pay, "PAY-17"));
        String failed = app.getString(R.string.payment_confirmation_fail);
        assertTrue(ServerRule.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StartPromptsTest.prefs().contains("PAYPAL_CONFIRM_" + DRM));

        // Paid, not yet confirmed: the book offers to send the confirmation again
        StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA));
        screen = BookScreenTest.open(screen.getIntent());
        assertEquals(app.getString(R.string.resend_purchase), buy(screen).getText().toString());
        buy(screen).performClick();
        assertTrue(ServerRule.waitFor(screen::isFinishing));
        assertFalse(StartPromptsTest.prefs().contains("PAYPAL_CONFIRM_" + DRM));

        // The server took the payment and named the metadata, whose parts replace the sample; the
        // licence was asked for with the signed-in client id and a hash, and refused
        BookDatabase db = new BookDatabase(app).open();
        String licence = db.getLicenseUrlBySku(SKU);
        assertEquals(2, db.getPurchaseStatusBySku(SKU));
        db.close();
        assertTrue(licence, licence.matches("http://127\\.0\\.0\\.1:8642/license\\?MediaId=" + DRM
                + "&ClientID=1001&OMC=[^&]+&OS=\\d+&Hash=\\S{28}\\s*"));
        RetailBook book = (RetailBook) BookBase.forId(lvid, app);
        assertEquals("Part 1", book.getChapter(1).getTitle());
        assertEquals(2, book.getChapterCount());
        assertNull(book.getLicense());
        assertFalse(StandInServer.reports().toString().contains("retail-crash"));

        // The download that follows is refused part by part, and the user is told
        DownloadTest downloads = new DownloadTest();
        assertTrue(downloads.run(() -> app.getString(R.string.download_fail_network).equals(downloads.title())));
        assertNull(downloads.files.getChapterFile(lvid, 1));
    }

    @Test
    public void aBookBoughtElsewhereIsLicensedOnStartAndCannotStream() {
        // Another device paid; the app's start-up check hears of the purchase
        new BookCatalog(app);
        assertEquals("cl", BookCatalog.server.request("pay", "sku=" + DRM, 1,
                "{\"response_type\":\"payment\",\"response\":{\"id\":\"PAY-9\",\"state\":\"approved\"}}", false).code);
        BookCatalog.runStartupCheck(app);
        assertTrue(ServerRule.waitFor(() -> {
            BookDatabase db = new BookDatabase(app).open();
            try {
                return db.getPurchaseStatusBySku(SKU) == 1;
            } finally {
                db.close();
            }
        }));

        // Licensed without a licence, the book reads its metadata before it opens
        BookTabsActivity screen = openPaidBook();
        BookDatabase db = new BookDatabase(app).open();
        assertTrue(db.getLicenseUrlBySku(SKU).contains("?MediaId=" + DRM + "&ClientID=0&"));
        db.close();
        BookTabsPagerAdapter tabs = (BookTabsPagerAdapter) screen.pager.getAdapter();
        assertEquals("Contents", tabs.getPageTitle(2));
        screen.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(BookScreenTest.texts((ListFragment) tabs.getItem(2)).containsAll(Arrays.asList("Part 1", "Part 2")));
        // It offers the download, and it won't stream
        assertEquals(Integer.valueOf(13), shadowOf(screen).getLastShownDialogId());
        new MediaSessionCallback(server.player).onPlayFromMediaId(String.valueOf(screen.book.getLibrivoxId()), null);
        assertEquals(app.getString(R.string.download_retail), ShadowToast.getTextOfLatestToast());
        assertNull(server.player.getCurrentChapter());
    }

    @Test
    public void metadataWithABareAmpersandIsReadAgainEscapedAndOtherFaultsAreReported() throws Exception {
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + store.getAddress().getPort() + "/";
        store.createContext("/", exchange -> {
            String title = exchange.getRequestURI().getPath().substring(1).replace("-", " ");
            byte[] xml = ("<OverDriveMedia><License><AcquisitionUrl>" + base + "license</AcquisitionUrl></License>"
                    + "<![CDATA[<Metadata><Title>" + title + "</Title></Metadata>]]><Formats><Format><Protocols>"
                    + "<Protocol method=\"download\" baseurl=\"" + base + "parts\" /></Protocols><Parts>"
                    + "<Part number=\"1\" filesize=\"9\" name=\"Part 1\" filename=\"a\\b.mp3\" duration=\"0:01\" />"
                    + "</Parts></Format></Formats></OverDriveMedia>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("license") ? 403 : 200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        store.start();
        try {
            RetailBook book = new BookCatalog(app).getRetailBook(SKU);
            // "&" before a space is the one fault mended: read again as "&amp;"
            assertEquals(-1, book.fetchMetadata(base + "Salt-&-Pepper"));
            assertEquals("Salt & Pepper", book.getTitle());
            assertTrue(StandInServer.reports().isEmpty());
            // Any other fault stops the reading, and is reported
            assertEquals(-1, book.fetchMetadata(base + "Salt-&amp-Pepper"));
            assertEquals("Salt & Pepper", book.getTitle());
            assertTrue(ServerRule.waitFor(() -> StandInServer.reports().size() == 1));
            assertTrue(StandInServer.reports().get(0).contains("retail-crash"));
        } finally {
            store.stop(0);
        }
    }

    static BookTabsActivity openPaidBook() {
        LibriVoxActivity home = BookScreenTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://books.example/retail/" + SKU)));
        return BookScreenTest.open(BookScreenTest.next(home));
    }

    static Button buy(BookTabsActivity screen) {
        return (Button) screen.findViewById(R.id.purchase_button);
    }

    /** Answers the screen's dialog, which Robolectric's showDialog doesn't build (see DownloadTest). */
    static void answer(BookTabsActivity screen, int id, int button) {
        assertTrue(ServerRule.waitFor(() -> Integer.valueOf(id).equals(shadowOf(screen).getLastShownDialogId())));
        screen.onCreateDialog(id, null).show();
        DownloadTest.answer(button);
    }

    /** The payment screen the book screen starts. */
    static Intent payment(BookTabsActivity screen) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(ServerRule.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && started[0].requestCode == 2465));
        assertEquals(PaymentActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0].intent;
    }
}
