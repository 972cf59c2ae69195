/*
 * Application object that registers notification channels on creation. Unless the package name
 * contains ".test", it also runs the catalog startup check and starts a background version check.
 * It answers the catalog base's questions about sign-in, network and ad state, and supplies the
 * activities, views, handlers and entries that base creates. Sign-in state is read from default
 * shared preferences on each call.
 */
package biz.teltaren.librivox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import biz.teltaren.catalogbase.BookSource;
import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.catalogbase.CatalogEntry;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.DetailsCallbacks;
import biz.teltaren.librivox.book.BookList;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates or retrieves a static Application instance for global application settings
 * and storage.
 */
public class LibriVoxApplication extends CatalogApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels are created before the package check, so test builds still get them.
        createNotificationChannels();

        // Get version code to detect app upgrades
        int appVersion = 0;
        // If the lookup fails, appVersion stays 0, and VersionCheckTask then compares 0 with the
        // stored version.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            appVersion = info.versionCode;
            // A package name containing ".test" returns here, so neither the startup check nor the
            // version check runs for it.
            if (info.packageName.contains(".test")) {
                return;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // should never happen
            Log.e("LibriVox", "Error getting package name", nnfe);
        }
        BookCatalog.runStartupCheck(this);

        // check the version code on a background thread
        new VersionCheckTask(this, appVersion).execute();
    }


    @Override
    public boolean isSignedIn() {
        // Signed in means getAccount returns non-null, which needs both a status of 1 and a stored
        // account string.
        return getAccount() != null;
    }

    @Override
    public boolean isSyncEnabled() {
        // Sync follows sign-in exactly; no separate sync setting is consulted.
        return isSignedIn();
    }

    @Override
    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    @Override
    public boolean isPersisted(CatalogRequest request) {
        // No catalog request is ever reported as persisted.
        return false;
    }

    /**
     * @return the Google account registered with the server, or null when not signed in
     */
    public String getAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored account is ignored unless google_account_status is 1; a missing status reads as
        // 0, giving null.
        return prefs.getInt("google_account_status", 0) == 1
                ? prefs.getString("google_account", null) : null;
    }

    /**
     * The header row between the home rows: a paid-book offer.
     */
    public View createExtraView(FragmentActivity activity, ViewGroup parent) {
        // Inflation is delegated to RetailAds, with the activity and parent passed through
        // unchanged.
        return RetailAds.inflateRetailAd(activity, parent);
    }

    @Override
    public Class getPreferencesActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public Class getHomeActivityClass() {
        return LibriVoxActivity.class;
    }

    /**
     * @return list of default categories
     */
    @Override
    public List getCatalogList() {
        return CategoryManager.getDefaultCategories();
    }

    @Override
    public BookSource getCatalogStore() {
        // A new BookCatalog bound to this application is built on every call.
        return new BookCatalog(this);
    }

    @Override
    public boolean isAdFree() {
        return SettingsActivity.isAdFree(this);
    }

    @Override
    public boolean isFreeEdition() {
        return false;
    }

    /**
     * @return id of the default catalog view
     */
    public static int getDefaultView() {
        // Uses the static getInstance rather than an instance, so callers need no application
        // reference; a missing setting yields view id 1.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getInstance());
        return prefs.getInt("defaultview", 1);
    }

    @Override
    public void saveCatalogQuery(CatalogRequest viewRequest) {
        // Each opened catalog view is recorded in history as an OPEN_VIEW entry.
        CategoryManager categoryManager = new CategoryManager(this);
        categoryManager.addHistoryRecord(BrowseAction.OPEN_VIEW, viewRequest);
    }

    @Override
    public boolean hasContextMenu() {
        return true;
    }

    @Override
    public boolean isDownloadedRequest(CatalogRequest request) {
        // Only requests of type 4 count as downloaded-book requests.
        return request.getType() == 4;
    }

    /**
     * Return null (no filter view)
     */
    public View createFilterView(android.support.v4.app.FragmentActivity catalogFragment, ViewGroup parentView) {
        return null;
    }

    /**
     * Return null; no empty view
     */
    public View createEmptyView() {
        return null;
    }

    /**
     * Return an ad handler that never shows ads
     */
    public AdHandler createAdHandler() {
        return new NoAdsHandler(this);
    }

    @Override
    public CatalogEntry createCatalogEntry() {
        return new BookList();
    }

    @Override
    public DetailsCallbacks createContextMenuHandler(android.support.v4.app.FragmentActivity fragment) {
        return new BookContextMenuHandler(fragment);
    }

    @Override
    public void confirmDelete(android.support.v4.app.FragmentActivity fragment, Runnable deleteAction) {
        ConfirmDialogs.confirmDelete(fragment, deleteAction);
    }

    /**
     * A shared list needs nothing more than a private one here, so it is saved at once
     */
    @Override
    public void runWhenReady(FragmentActivity activity, Runnable runnable) {
        // The runnable runs synchronously on the caller's thread before this method returns.
        runnable.run();
    }

    /**
     * Create notification channels for download and audio book play notifications.
     */
    private void createNotificationChannels() {
        // Notification channels exist only from Android O, so earlier versions return without
        // creating any.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Audio notification
        NotificationChannel audioChannel = new NotificationChannel(
                "biz.teltaren.librivox.notification_audio",
                getString(R.string.channel_audio_name),
                NotificationManager.IMPORTANCE_LOW);
        audioChannel.setDescription(getString(R.string.channel_audio_description));

        // Sized for the two channels added below.
        List<NotificationChannel> channels = new ArrayList<>(2);
        channels.add(audioChannel);

        // Download notification
        NotificationChannel downloadChannel = new NotificationChannel(
                "biz.teltaren.librivox.notification_downloads",
                getString(R.string.channel_downloads_name),
                NotificationManager.IMPORTANCE_LOW);
        downloadChannel.setDescription(getString(R.string.channel_downloads_description));
        channels.add(downloadChannel);

        // Both channels use low importance and are registered on every start; the platform keeps
        // an existing channel and updates only its name and description.
        nm.createNotificationChannels(channels);
    }

}
