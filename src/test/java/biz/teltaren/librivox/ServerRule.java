package biz.teltaren.librivox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import biz.teltaren.librivox.book.BookDatabase;
import server.StandInServer;

/**
 * Shared test helper: runs the stand-in server on the port the app's server_url names, gives the
 * app a fresh server connection, and lets activities bind the player service as on a device.
 * Use as {@code @Rule public ServerRule server = new ServerRule();} in a Robolectric test.
 */
public class ServerRule extends ExternalResource {

    /** The player service that activities bind; {@link #startServices()} hands it its starts. */
    public LocalAudioService player;

    @Override
    protected void before() throws Throwable {
        // The app's own startup check, begun as it was created, ends before the server runs,
        // so it writes no lists while the test does
        while (!backgroundIdle()) {
            Thread.sleep(10);
        }
        StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA));
        // The connection is shared by all catalogs; the previous test's one holds its context
        BookCatalog.server = null;
        // So are the home's paid-book offers, loaded once
        RetailAds.retailBooks = null;
        RetailAds.pendingViews = new java.util.ArrayList();
        // The broadcast hub is static too: each test hears the broadcasts of its own screens only
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The device is on Wi-Fi, so chapters stream without asking
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), LocalAudioService.class);
        player = Robolectric.buildService(LocalAudioService.class, bind).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocalAudioService.class),
                player.onBind(bind));
    }

    /**
     * Delivers the player's start requests that the app has made so far, as the system would,
     * then runs the main looper.
     */
    public void startServices() {
        ShadowLooper.idleMainLooper();
        Intent start;
        while ((start = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null) {
            if (LocalAudioService.class.getName().equals(start.getComponent().getClassName())) {
                player.onStartCommand(start, 0, 1);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Override
    protected void after() {
        // Background work still running (saving a position, say) would write into the next
        // test's database
        waitFor(ServerRule::backgroundIdle);
        // So would a cover that arrives late: the next test gets a cover loader of its own
        try {
            Field covers = Picasso.class.getDeclaredField("singleton");
            covers.setAccessible(true);
            Picasso loader = (Picasso) covers.get(null);
            covers.set(null, null);
            if (loader != null) {
                loader.shutdown();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StandInServer.stop();
        // The handle is static; the next test has a new data folder and opens its own database
        BookDatabase.db = null;
    }

    /**
     * Whether no AsyncTask runs or waits for fifty milliseconds: a task handed to an idle thread
     * shows as running only once that thread has woken up.
     */
    static boolean backgroundIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 5; i++) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
            LockSupport.parkNanos(10000000L);
        }
        return true;
    }

    /** The title on the first card a book list shows, or null while it shows none. */
    public static String firstTitle(RecyclerView listings) {
        listings.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        listings.layout(0, 0, 1080, listings.getMeasuredHeight());
        View card = listings.getChildAt(0);
        return card == null ? null
                : ((TextView) card.findViewById(R.id.book_name)).getText().toString();
    }

    /**
     * Runs the main looper while background tasks talk to the server, until the condition holds
     * (thirty seconds at most); returns whether it does.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
