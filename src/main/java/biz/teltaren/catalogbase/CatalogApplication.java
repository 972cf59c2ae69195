/*
 * Defines what each concrete app must supply to the shared catalog screens: its catalog list, book
 * store, menu handler, preference screen and sign-in state. The optional hooks have empty or null
 * defaults. The running instance is kept in a static field set in onCreate, and the static helpers
 * read it.
 */
package biz.teltaren.catalogbase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
    CatalogApplication provides app-specific information and behavior to allow the basic application
    shell to be displayed.
 */
public abstract class CatalogApplication extends Application {
    /**
     * Null until onCreate runs; getInstance and setDefaultView depend on it being set.
     */
    protected static CatalogApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public abstract boolean isSignedIn();
    public abstract boolean isSyncEnabled();
    public abstract boolean isOnline();

    public abstract List getCatalogList();

    public abstract boolean isPersisted(CatalogRequest catalogQuery);

    public abstract void saveCatalogQuery(CatalogRequest catalogQuery);

    public abstract DetailsCallbacks createContextMenuHandler(FragmentActivity context);

    public abstract Class getPreferencesActivityClass();

    public Class getHomeActivityClass() {
        // Null means there is no home activity, so CatalogDetailsActivity only finishes when the
        // up button is pressed.
        return null;
    }

    public String getSearchAuthority() {
        return null;
    }

    public abstract BookSource getCatalogStore();

    public abstract boolean isAdFree();
    public abstract boolean hasContextMenu();
    public abstract boolean isDownloadedRequest(CatalogRequest request);
    public abstract CatalogEntry createCatalogEntry();
    public abstract void confirmDelete(FragmentActivity activity, Runnable deleteAction);

    public boolean isFreeEdition() {
        return false;
    }

    public boolean isLightTheme() {
        return false;
    }

    public Object getExtraModule() {
        return null;
    }

    public void showContents(ViewGroup parent, String url) {
    }

    public void addLinks(ViewGroup parent, String url) {
    }

    public void loadCover(ViewGroup parent, String url) {
    }

    public void bindGroup(ViewGroup parent, String returnURL) {
    }

    /**
     * A view the lists browser shows above its list, or null for none.
     */
    public View createFilterView(FragmentActivity activity, ViewGroup parent) {
        return null;
    }

    public static CatalogApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Stores the value under the defaultview key. apply updates the in-memory preferences at once
     * and writes them to disk asynchronously.
     */
    public static void setDefaultView(int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("defaultview", value);
        editor.apply();
    }

    public static String getSearchSuggestionAuthority(Context context) {
        // For a package named p.q this returns p.q.BDSearchSuggestionProvider.
        return context.getPackageName() + ".BDSearchSuggestionProvider";
    }

    public CatalogEntry getActiveList() {
        return null;
    }

    /**
     * Empty in this class, so the runnable runs only if a subclass overrides this.
     */
    public void runWhenReady(FragmentActivity activity, Runnable runnable) {
    }
}
