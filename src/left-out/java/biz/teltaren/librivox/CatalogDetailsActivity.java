/*
 * Shows a grid of books for one DisplayType, taken from the launching intent's extras or, when
 * none is given, from the last saved category. The user can switch categories through an
 * action-bar list spinner. Taps and context-menu actions open, download, star or unstar books, or
 * start a nested instance of this activity for related books, the same author or the same reader.
 * A LocalBroadcastManager receiver, registered in onResume and removed in onPause, refreshes the
 * grid adapter when star, refresh or download broadcasts arrive. Nested instances hand their
 * DisplayTypes back through result code 7, each appending its own type, subtype and machine name
 * to lists passed up to its caller.
 */
package biz.teltaren.librivox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.teltaren.librivox.BookAdapter.DisplayType;
import biz.teltaren.librivox.base.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a grid/list of books filtered and/or sorted in various ways
 */
public class CatalogDetailsActivity extends CatalogActivity
    {
    /**
     * Preference key for the display type that onCreate falls back to when the intent has no
     * "type" extra; onPause writes it only for types listed in ViewManager.STATIC_CATEGORIES.
     */
    private static final String KEY_DEFAULT_VIEW = "defaultCatalogDetailsView";
    /**
     * The view being shown; the spinner callbacks replace it, and setResult appends its fields to
     * the result lists.
     */
    private DisplayType mDisplay;
    // Track whether the view was launched to display a specific list or was a list of types
    private boolean mTop = false;
    /**
     * The grid's current adapter, built in onCreate and replaced when the spinner changes the
     * view; onResume and DownloadReceiver call notifyDataSetChanged on this instance.
     */
    private BookAdapter mAdapter;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Obtained in onCreate and used both to register the receiver and to send star broadcasts
     * synchronously.
     */
    LocalBroadcastManager mBM;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_details);
        
        // Setup the action bar:
        // Hide the activity title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Show the spinner
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Display an icon for up-one-level
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // When ads are enabled, a smart banner is added as the first child of mainlayout and
        // starts loading at once.
        if (SettingsActivity.enableAds(this))
            {
            AdView adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
            layout.addView(adView, 0);

            AdRequest adRequest = new AdRequest.Builder().build();
    
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
            }
        
        Intent intent = getIntent();
        // -1 marks a launch without a "type" extra; subtype and machine type are null unless the
        // intent supplies them.
        int displayType = intent.getIntExtra("type", -1);
        String subType = intent.getStringExtra("subtype");
        String machineType = intent.getStringExtra("machinetype");
        
        // Only this fallback path sets mTop, which later makes setResult also start
        // LibriVoxActivity. For example, a launch with no extras and nothing saved gives display
        // type 1 and mTop true.
        if (displayType == -1)
            {
            // Restore last used display type - but only if this was launched from the root list view
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            displayType = prefs.getInt(KEY_DEFAULT_VIEW, 1);
            mTop = true;
            }
        mDisplay = new DisplayType(displayType);

        mDisplay.setSubtype(subType);
        mDisplay.setMachineName(machineType);
        
        final GridView grid = (GridView) findViewById(R.id.book_grid);
        mAdapter = new BookAdapter(mDisplay, this, grid.getRootView());
        grid.setAdapter(mAdapter);
        // Long presses on grid items reach onCreateContextMenu, which receives this grid as its
        // view.
        registerForContextMenu(grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                // getItemAtPosition can yield null, and such taps are ignored.
                Book book = (Book) grid.getItemAtPosition(position);
                if (book != null)
                    {
                    new ViewManager(CatalogDetailsActivity.this).recordBookOpen(book);

                    // Only JBook instances are saved through mDbHelper before listenTo; other Book
                    // types go straight to playback.
                    if (book instanceof JBook)
                        {
                        // Save JBook to the database
                        ((JBook)book).save(mDbHelper);
                        }
                    listenTo(book, (AbsoluteLayout)findViewById(R.id.root), view.findViewById(R.id.cover_image));
                    }
                }
            });
        
        // Must run after mDisplay is set, because setupSpinner selects its entry with
        // displayTypes.indexOf(mDisplay).
        setupSpinner(grid);

        // Receiver for updating adapter when books are downloaded
        mDownloadReceiver = new DownloadReceiver();
        // The receiver is only created here; registration waits for onResume, so updates arrive
        // only between onResume and onPause.
        mBM = LocalBroadcastManager.getInstance(this);
        }

    @Override
    protected void onResume()
        {
        super.onResume();

        LibriVoxApp.setDefaultView(0);

        // Listen for book downloads and stars
        IntentFilter filter = new IntentFilter();
        // DownloadReceiver.onReceive checks these same three strings, so a new action must be
        // added in both places.
        filter.addAction("biz.teltaren.librivox.STAR_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.REFRESH_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.DOWNLOAD_NOTIFICATION");
        mBM.registerReceiver(mDownloadReceiver, filter);

        // Refresh the adapter
        mAdapter.notifyDataSetChanged();
        }
    

    @Override
    protected void onPause()
        {
        // Matches the registration in onResume, so each resume and pause pair registers and
        // unregisters exactly once.
        mBM.unregisterReceiver(mDownloadReceiver);
        // If the current display is a list of types, save it for next time
        int displayType = mDisplay.getType();
        // A type not in STATIC_CATEGORIES leaves the stored value unchanged, so the next launch
        // without extras restores the last static category.
        for (int type: ViewManager.STATIC_CATEGORIES)
            {
            if (type == displayType)
                {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CatalogDetailsActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(KEY_DEFAULT_VIEW, mDisplay.getType());
                // apply writes in the background, so onPause does not wait on storage.
                editor.apply();
                break;
                }
            }
        super.onPause();
        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
        {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.catalog_details, menu);
        return super.onCreateOptionsMenu(menu);
        }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        // Home goes through setResult(null), which starts a new result chain and finishes; the
        // call still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home)
            {
            // App home button
            setResult(null);
            }
        else if (item.getItemId() == R.id.menu_search)
            {
            onSearchRequested();
            }
        else if (item.getItemId() == R.id.menu_preferences)
            {
            Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
            }
        return super.onOptionsItemSelected(item);
        }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
        // v is the grid registered in onCreate, and info.position indexes that grid's adapter.
        GridView gridView = (GridView) v;
        BookAdapter adapter = (BookAdapter) gridView.getAdapter();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Book and image are kept in fields because onContextItemSelected runs later and receives
        // only the MenuItem.
        mCurrentBook = (Book) adapter.getItem(info.position);
        mImageView = info.targetView.findViewById(R.id.cover_image);
        if (mCurrentBook != null)
            {
            // Item ids 0 to 7 match the cases in onContextItemSelected. A downloadStatus of 1
            // hides Download and 0 hides Remove download, so any other value, such as 2, shows
            // both.
            menu.add(0, 0, 0, R.string.listen);
            if (mCurrentBook.downloadStatus() != 1)
                {
                menu.add(0, 1, 1, R.string.download);
                }
            if (mCurrentBook.downloadStatus() != 0)
                {
                menu.add(0, 2, 2, R.string.remove_download);
                }
            // Star and remove-star are mutually exclusive: id 3 when unstarred, id 4 when starred.
            if (mCurrentBook.starred())
                {
                menu.add(0, 4, 4, R.string.remove_book);
                }
            else
                {
                menu.add(0, 3, 3, R.string.star_book);
                }
            menu.add(0, 5, 5, R.string.related_books);
            menu.add(0, 6, 6, R.string.same_author);
            menu.add(0, 7, 7, R.string.same_reader);
            }
        }


    @Override
    public boolean onContextItemSelected(MenuItem item)
        {
        // If onCreateContextMenu saw a null book it added no items; the method returns true either
        // way.
        if (mCurrentBook != null)
            {
            switch (item.getItemId())
                {
                case 0:
                    listenTo(mCurrentBook, (AbsoluteLayout) findViewById(R.id.root), mImageView);
                    break;
                case 1:
                    // The book is saved before downloadBook, which is passed only its lvid.
                    mCurrentBook.save(mDbHelper);
                    downloadBook(mCurrentBook.getLvid());
                    break;
                case 2:
                    // Just removes downloads, does not affect star status
                    mCurrentBook.removeDownloads(this);
                    break;
                case 3:
                    mCurrentBook.star();
                    Intent intent = new Intent("biz.teltaren.librivox.STAR_NOTIFICATION");
                    // sendBroadcastSync delivers to registered receivers before returning, so this
                    // activity's own DownloadReceiver refreshes the grid immediately.
                    mBM.sendBroadcastSync(intent);
                    break;
                case 4:
                    // Dialog 5 is shown only when downloads exist; showDialog does not block, so
                    // the book is unstarred and the broadcast sent whatever the dialog's outcome.
                    if (mCurrentBook.downloadStatus() != 0)
                        {
                        showDialog(5);
                        }
                    mCurrentBook.unStar();
                    Intent intent2 = new Intent("biz.teltaren.librivox.STAR_NOTIFICATION");
                    mBM.sendBroadcastSync(intent2);
                    break;
                case 5:
                    // Related books use type 9 with the title as subtype and the lvid as machine
                    // name; an equal DisplayType is built again only to record the OPEN_VIEW
                    // event.
                    mCurrentBook.save(mDbHelper);
                    Intent intent5 = new Intent(this, CatalogDetailsActivity.class);
                    intent5.putExtra("type", 9);
                    intent5.putExtra("subtype", mCurrentBook.getTitle());
                    intent5.putExtra("machinetype", String.valueOf(mCurrentBook.getLvid()));
                    // Launched for a result so that onActivityResult can pass on the child's
                    // result code 7 chain.
                    startActivityForResult(intent5,0);
                    DisplayType display = new DisplayType(9);
                    display.setSubtype(mCurrentBook.getTitle());
                    display.setMachineName(String.valueOf(mCurrentBook.getLvid()));
                    new ViewManager(this).recordEvent(ViewManager.Event.ActionType.OPEN_VIEW, display);
                    break;
                case 6:
                    Intent intent6 = new Intent(this, CatalogDetailsActivity.class);
                    // Same-author views use type 5 with the author as subtype and no machine name,
                    // the same type that setupSpinner checks for the author dialog.
                    intent6.putExtra("type", 5);
                    intent6.putExtra("subtype", mCurrentBook.getAuthor());
                    startActivityForResult(intent6,0);
                    DisplayType display2 = new DisplayType(5);
                    display2.setSubtype(mCurrentBook.getAuthor());
                    new ViewManager(this).recordEvent(ViewManager.Event.ActionType.OPEN_VIEW, display2);
                    break;
                case 7:
                    Intent intent7 = new Intent(this, CatalogDetailsActivity.class);
                    // Same-reader views put the reader name in both subtype and machine name.
                    intent7.putExtra("type", 10);
                    intent7.putExtra("subtype", mCurrentBook.getReader());
                    intent7.putExtra("machinetype", mCurrentBook.getReader());
                    startActivityForResult(intent7,0);
                    DisplayType display3 = new DisplayType(10);
                    display3.setSubtype(mCurrentBook.getReader());
                    display3.setMachineName(mCurrentBook.getReader());
                    new ViewManager(this).recordEvent(ViewManager.Event.ActionType.OPEN_VIEW, display3);
                    break;
                default:
                    // Any menu id outside 0 to 7 that reaches this method throws.
                    throw new UnsupportedOperationException("Unknown context menu id: "
                            + item.getItemId());
                }
            }
        return true;
        }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        // Only result code 7, which setResult produces, is forwarded; a child closed any other way
        // leaves this activity open. Forwarding appends this display and finishes as well, so Home
        // in a nested view unwinds every level.
        if (resultCode == 7)
            {
            setResult(data);
            }
        }

    
    private void setResult(Intent priorIntent)
        {
        ArrayList<Integer> typeList;
        ArrayList<String> subTypeList;
        ArrayList<String> machineTypeList;
        // A child's lists are extended in place, and a null intent starts fresh lists. For
        // example, if A opens B and Home is pressed in B, B returns [B], and A appends itself to
        // return [B, A], innermost first.
        if (priorIntent != null)
            {
            typeList = priorIntent.getIntegerArrayListExtra("type");
            subTypeList = priorIntent.getStringArrayListExtra("subtype");
            machineTypeList = priorIntent.getStringArrayListExtra("machinetype");
            }
        else
            {
            typeList = new ArrayList<Integer>(1);
            subTypeList = new ArrayList<String>(1);
            machineTypeList = new ArrayList<String>(1);
            }
        
        typeList.add(mDisplay.getType());
        subTypeList.add(mDisplay.getSubType());
        machineTypeList.add(mDisplay.getMachineName());
        Intent intent = new Intent();
        intent.putExtra("type", typeList);
        intent.putExtra("subtype", subTypeList);
        intent.putExtra("machinetype", machineTypeList);
        // Result code 7 is the value that onActivityResult checks for.
        setResult(7, intent);
        finish();
        // Applied right after finish so that the closing screen slides out to the right.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        if (mTop)
            {
            // Launched as the top-level list: go back to the main activity
            Intent intent7 = new Intent(this, LibriVoxActivity.class);
            startActivity(intent7);
            }
        }


    private void setupSpinner(final GridView grid)
        {
        final View rootView = grid.getRootView();
        // A display with a subtype is appended so the spinner has an entry for it. Without one,
        // mDisplay must equal one of the categories under DisplayType.equals, or indexOf in
        // setupSpinner finds nothing.
        final List<DisplayType> displayTypes = ViewManager.getCategories();
        if (mDisplay.getSubType() != null)
            {
            displayTypes.add(mDisplay);
            }
        VariableWidthArrayAdapter adapter = new VariableWidthArrayAdapter(
                getSupportActionBar().getThemedContext(), R.layout.spinner_row_base, displayTypes);
        adapter.setDropDownViewResource(R.layout.spinner_row);
        ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener()
            {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId)
                {
                // With a null mResult the spinner is rebuilt, which reselects mDisplay. Otherwise
                // the picked display becomes current, the grid reloads, and the spinner is rebuilt
                // so the new subtype entry is added and selected.
                PickerDialog.DialogCallable dialogCallable = new PickerDialog.DialogCallable()
                    {
                    @Override
                    public Void call() throws Exception
                        {
                        if (mResult == null)
                            {
                            setupSpinner(grid);
                            }
                        else
                            {
                            mDisplay = mResult;
                            grid.setAdapter(mAdapter = new BookAdapter(mDisplay, CatalogDetailsActivity.this, rootView));
                            setupSpinner(grid);
                            new ViewManager(CatalogDetailsActivity.this).recordEvent(ViewManager.Event.ActionType.OPEN_VIEW, mResult);
                            }
                        return null;
                        }
                    };
                // Hides the empty-state view before a new adapter or picker takes over.
                rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
                DisplayType displayType = displayTypes.get(itemPosition);
                // Entries of type 5 or 4 with no subtype open a picker instead of loading, and the
                // chosen display comes back through dialogCallable; every other entry loads at
                // once.
                if (displayType.getType() == 5 && displayType.getSubType() == null)
                    {
                    CatalogFragment.showAuthorDialog(CatalogDetailsActivity.this, dialogCallable);
                    }
                else if (displayType.getType() == 4 && displayType.getSubType() == null)
                    {
                    CatalogFragment.showGenreDialog(CatalogDetailsActivity.this, dialogCallable);
                    }
                else
                    {
                    mDisplay = displayType;
                    grid.setAdapter(mAdapter = new BookAdapter(displayType, CatalogDetailsActivity.this, rootView));
                    new ViewManager(CatalogDetailsActivity.this).recordEvent(ViewManager.Event.ActionType.OPEN_VIEW, displayType);
                    }
                return true;
                }
            };
        getSupportActionBar().setListNavigationCallbacks(adapter, navigationListener);
        getSupportActionBar().setSelectedNavigationItem(displayTypes.indexOf(mDisplay));
        }

    
    private class DownloadReceiver extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            String action = intent.getAction();  
            if ("biz.teltaren.librivox.STAR_NOTIFICATION".equals(action) || 
                    "biz.teltaren.librivox.REFRESH_NOTIFICATION".equals(action) ||
                    "biz.teltaren.librivox.DOWNLOAD_NOTIFICATION".equals(action))
                {
                // Refreshes mAdapter, the grid's current adapter, for all three actions alike.
                mAdapter.notifyDataSetChanged();
                }
            }
        }

    
    /**
     * Spinner adapter whose closed row is inflated from the given layout and resized to the
     * action-bar height.
     */
    private class VariableWidthArrayAdapter extends ArrayAdapter<DisplayType>
        {
        private int mDisplayResource;
        
        public VariableWidthArrayAdapter(Context context, int resource, List<DisplayType> objects)
            {
            super(context, resource, objects);
            // Kept here because getView inflates this resource itself instead of using the
            // ArrayAdapter row.
            mDisplayResource = resource;
            }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
            {
            View view = convertView;
            if (view == null)
                {
                LayoutInflater vi = LayoutInflater.from(getContext());
                // Inflating with a null parent drops the layout's own root params, so getView sets
                // them explicitly below.
                view = vi.inflate(mDisplayResource, null);
                }
            
            ((TextView)view).setText(getItem(position).toString());
            
            // Default/initial height
            final int height = 50;
            TypedValue tv = new TypedValue();
            // Stays 50 pixels when the theme has no actionBarSize. Otherwise the dimension is
            // converted to pixels, for example 56dp at density 2.0 gives 112.
            int actionBarHeight = height;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                        .getDisplayMetrics());
                }

            // Every row gets a fixed width of 500 pixels and the action-bar height, placed at
            // offset 0,0.
            ViewGroup.LayoutParams params = new AbsoluteLayout.LayoutParams(500, actionBarHeight, 0, 0);
            view.setLayoutParams(params);
            return view;
            }
        }
    }
