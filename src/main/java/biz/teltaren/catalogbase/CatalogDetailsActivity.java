/*
 * Shows one catalog of books as a grid, with an action-bar drop-down for switching between the
 * catalogs the application supplies. onCreate reads the current CatalogRequest from the launching
 * intent and then builds the drop-down. Selections flow through ActionBarNavigationListener, and
 * through SetSelectedCatalogTask when a list must load first; both replace catalogQuery and
 * catalogAdapter on this activity. NotificationReceiver is registered only between onResume and
 * onPause and refreshes the adapter on broadcasts. Search intents that arrive through onNewIntent
 * swap in a search request, and a coach mark is shown at most once every two days.
 */
package biz.teltaren.catalogbase;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import biz.teltaren.catalogbase.support.GridAutofitLayoutManager;

import java.util.List;

public class CatalogDetailsActivity extends AppCompatActivity{
    /**
     * Set by onPause so that the next onResume refreshes the adapter. It is still false on the
     * first resume, when the adapter may not exist yet.
     */
    private boolean needsRefresh = false;
    private NotificationReceiver notificationReceiver;
    /**
     * These fields are package-visible because ActionBarNavigationListener, SetSelectedCatalogTask
     * and NotificationReceiver read them and replace catalogQuery and catalogAdapter directly.
     * catalogAdapter stays null until a catalog is first selected or searched.
     */
    LocalBroadcastManager localBroadcastManager;
    CatalogRequest catalogQuery;
    BookAdapter catalogAdapter;
    ItemActions catalogListener;
    BookSource catalogStore;
    DetailsCallbacks itemSelectionHandler;

    public CatalogDetailsActivity() {
        // Built in the constructor so the listener already exists when any BookAdapter is created,
        // including those made in response to the first drop-down selection.
        catalogListener = new DetailsItemActions(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("biz.teltaren.catalogbase.CatalogDetailsActivity");
        super.onCreate(savedInstanceState);
        // The store is fetched before setupListNavigation runs, since the adapters built on
        // selection read it.
        catalogStore = ((CatalogApplication)getApplication()).getCatalogStore();
        setContentView(R.layout.catalog_details);
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // The up arrow appears only when another activity lies beneath this one in the task.
            if(isTaskRoot())                // if task root, no up button
                bar.setDisplayHomeAsUpEnabled(false);
            else                            // if not task root, display up button
                bar.setDisplayHomeAsUpEnabled(true);
        }
        CatalogApplication app = CatalogApplication.getInstance();
        app.bindGroup((LinearLayout)findViewById(R.id.mainlayout), null);

        Intent intent = getIntent();
        // catalogQuery must be set before setupListNavigation below, which reads its subtype and
        // uses it to pick the selected drop-down entry.
        catalogQuery = CatalogRequest.fromIntent(this, intent);
        RecyclerView mainList = (RecyclerView) findViewById(R.id.listings);
        int gridCellWidth = (int)getResources().getDimension(R.dimen.triple_module);
        mainList.setLayoutManager(new GridAutofitLayoutManager(this, gridCellWidth));
        registerForContextMenu(mainList);
        setupListNavigation(mainList);
        notificationReceiver = new NotificationReceiver(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // One application-supplied handler serves both the context menu in onContextItemSelected
        // and, through setRequestListener, navigation requests; the refresh runnable is posted to
        // it right after creation.
        itemSelectionHandler = CatalogApplication.getInstance().createContextMenuHandler(this);

        itemSelectionHandler.post(new AdapterRefreshRunnable(this));
        itemSelectionHandler.setRequestListener(new DetailsNavigator(this));
        showCoachMarkIfNeeded();
    }

    /**
     * A book failed to load: the card that was opened folds back.
     */
    public void onLoadError() {
        if (catalogAdapter != null) {
            catalogAdapter.release();
        }
    }

    private void showCoachMarkIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long lastShown = preferences.getLong("biz.teltaren.librivox.dialogtime", 0);
        // 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which still fits in an int.
        final int waitTime = 1000 * 60 * 60 * 24 * 2;       // wait two days
        // With no stored time the default of 0 lies far in the past, so the first launch always
        // shows the coach mark. After that it shows again only once two days have passed since the
        // last showing.
        if (lastShown + waitTime < System.currentTimeMillis()) {
            showCoachMark();
            SharedPreferences.Editor editor = preferences.edit();
            // The timestamp is written only when the mark is shown, so launches that skip it do
            // not push the next showing back.
            editor.putLong("biz.teltaren.librivox.dialogtime", System.currentTimeMillis());
            editor.apply();
        }

    }

    private void showCoachMark() {
        final CatalogDetailsActivity activity = this;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.coach_mark_catalog_details);
        dialog.setCanceledOnTouchOutside(true);
        // One listener is attached to both the full-screen background view and the button, so a
        // tap on either goes to the same handler.
        DismissDialogListener dismissListener = new DismissDialogListener(activity, dialog);
        dialog.findViewById(R.id.coach_mark_master_view).setOnClickListener(dismissListener);
        Button gotItButton = (Button)dialog.findViewById(R.id.got_it);
        gotItButton.setOnClickListener(dismissListener);
        // Copying the window's current attributes first means only the width and height change.
        // They are applied after show so that the dialog window fills the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("biz.teltaren.catalogbase.CatalogDetailsActivity");
        super.onStart();

    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("biz.teltaren.catalogbase.CatalogDetailsActivity");
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts reach it only
        // while the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("biz.teltaren.librivox.STAR_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.REFRESH_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        localBroadcastManager.registerReceiver(notificationReceiver, filter);
        // For query types 1, 0, 7 and 11 the adapter is reset; for any other type it is only
        // redrawn with notifyDataSetChanged. For example, pausing on a type 11 catalog and coming
        // back calls reset.
        if(needsRefresh && catalogAdapter != null) {
            needsRefresh = false;
            int queryType = catalogQuery.getType();
            if(queryType == 1 ||
                    queryType == 0 ||
                    queryType == 7 ||
                    queryType == 11)
                catalogAdapter.reset();
            else
                catalogAdapter.notifyDataSetChanged();
        }
        // Runs on every resume and releases the current adapter if one exists.
        reloadCatalog();
        // Records 0 under the shared defaultview preference; the home button in
        // onOptionsItemSelected records 1 instead.
        CatalogApplication.setDefaultView(0);
    }

    @Override
    protected void onPause() {
        // Flagging here makes the next onResume refresh whatever changed while the activity was
        // away.
        needsRefresh = true;
        localBroadcastManager.unregisterReceiver(notificationReceiver);
        catalogQuery.saveAsDefault();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only search intents are handled; all others are ignored. The search text becomes the
        // subtype of a type 8 request, which replaces catalogQuery and gets a fresh adapter on the
        // same grid.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            CatalogRequest request = new CatalogRequest(8);
            request.setSubtype(query);
            catalogQuery = request;

            RecyclerView mainList = (RecyclerView) findViewById(R.id.listings);
            catalogAdapter = new BookAdapter(catalogStore, request, this,
                    (ViewGroup) mainList.getRootView(), true, catalogListener);
            catalogAdapter.setFullWidth(false);
            mainList.setAdapter(catalogAdapter);
            // The query is also stored in the recent search suggestions, under the authority built
            // by CatalogApplication.getSearchSuggestionAuthority.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    CatalogApplication.getSearchSuggestionAuthority(this), 1);
            suggestions.saveRecentQuery(query, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.catalog_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;
        // The home (up) item returns to the application's home activity when one is configured;
        // otherwise it only finishes this activity.
        if(item.getItemId() == android.R.id.home) {
            Class homeActivityClass = CatalogApplication.getInstance().getHomeActivityClass();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            if(homeActivityClass != null) {
                CatalogApplication.setDefaultView(1);
                // Create new explicit intent
                Intent intent = new Intent(this, homeActivityClass);
                // With CLEAR_TOP, an existing home activity in the task has the activities above
                // it removed, instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
        else {
            if(item.getItemId() == R.id.menu_search) {
                onSearchRequested();
            }
            else if(item.getItemId() == R.id.menu_preferences) {
                startActivity(new Intent(getApplicationContext(),
                        ((CatalogApplication) getApplication()).getPreferencesActivityClass()));
            }
            // Search and preferences still fall through to the superclass, so the value returned
            // for those items comes from it.
            itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu choices on the grid are handled entirely by the application-supplied
        // handler.
        return itemSelectionHandler.onMenuItemSelected(item);
    }

    /**
     * Does nothing while catalogAdapter is still null.
     */
    public void reloadCatalog() {
        if(catalogAdapter != null)
            catalogAdapter.release();
    }

    /**
     * Builds the drop-down from the application's catalog list. A request with a subtype is
     * appended so that it has an entry. The entry equal to catalogQuery is then selected (indexOf
     * gives -1 if none matches), and ActionBarNavigationListener handles the selections by
     * building the adapter. SetSelectedCatalogTask calls this again after a list finishes loading.
     */
    final void setupListNavigation(RecyclerView mainList) {
        ViewGroup rootView = (ViewGroup)mainList.getRootView();
        List<CatalogRequest> catalogList = ((CatalogApplication)getApplication()).getCatalogList();
        if(catalogQuery.getSubtype() != null) // current request has a subtype; add it to the list
            catalogList.add(catalogQuery);
        // Spinner rows use the action bar's themed context so that they match the bar's styling.
        CatalogItemAdapter spinnerAdapter = new CatalogItemAdapter(this, getSupportActionBar().getThemedContext(),
                R.layout.spinner_row_base, catalogList);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
        ActionBarNavigationListener navigationListener = new ActionBarNavigationListener(this, mainList, rootView, catalogList);
        getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, navigationListener);
        getSupportActionBar().setSelectedNavigationItem(catalogList.indexOf(catalogQuery));
    }

}
