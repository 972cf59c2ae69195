/*
 * Lists the current book's chapters in a fragment and lets each row be played, downloaded, have
 * its download removed or have a download cancelled through a context menu. onCreateView inflates
 * the layout and keeps the contents container, which onActivityCreated fills with web links for
 * favourite books. onResume rebuilds the cursor-backed adapter and registers a local receiver for
 * download notifications, which onPause unregisters. Menu choices look up the chapter id through
 * the cursor field that loadChapters last set.
 */
package biz.teltaren.librivox;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.librivox.resources.LayoutIds;
import biz.teltaren.librivox.resources.StringIds;
import biz.teltaren.librivox.resources.ViewIds;
import biz.teltaren.librivox.support.AskDialogs;

public class ChapterListFragment extends ListFragment {
    /**
     * Set in onActivityCreated and used for the book, the database and dialogs by every later
     * callback.
     */
    BookTabsActivity activity;
    private DownloadNotificationReceiver downloadReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on each loadChapters call; getChapterId reads list positions from it, so positions
     * always refer to the most recent query.
     */
    private Cursor cursor;
    private LinearLayout contentsLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// The cast requires the fragment to be hosted by a BookTabsActivity.
    	activity = (BookTabsActivity) super.getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    	
    	// Inflate the URLs now if we have them
    	if(activity.book.isFavorite()) {
    		// contentsLayout is already set here because onCreateView runs before
    		// onActivityCreated.
    		CatalogApplication.getInstance().addLinks(contentsLayout, activity.book.getWebUrl());
    	}
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
    	View view = inflater.inflate(LayoutIds.book_contents, container, false);
        contentsLayout = (LinearLayout) view.findViewById(ViewIds.book_contents);

    	return view;
    }
    
    @Override
    public void onPause() {
        // The receiver is created and registered in onResume, so each pause undoes exactly the
        // registration from the matching resume.
        broadcastManager.unregisterReceiver(downloadReceiver);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        ListView list = getListView();
        list.setTextFilterEnabled(true);
        loadChapters();
        registerForContextMenu(list);
        list.setOnItemClickListener(new OpenMenuOnItemClickListener(this));
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        // A new receiver is made on every resume, replacing the one onPause unregistered.
        downloadReceiver = new DownloadNotificationReceiver(this);
        broadcastManager.registerReceiver(downloadReceiver, filter);
        super.onResume();
    }
    
    // requery the cursor and reload the UI
    final void loadChapters() {
        ListView list; 
        try {
            // ListFragment throws IllegalStateException when its content view does not exist yet,
            // such as when a broadcast arrives after the view is destroyed; in that case nothing
            // is reloaded.
            list = getListView();
        }
        catch (IllegalStateException e) {
            return;
        }
        // Records the first visible row and its pixel offset so the list can be put back in the
        // same place after the adapter is replaced.
        int position = list.getFirstVisiblePosition();
        View first = list.getChildAt(0);
        int top = 0;
        if (first != null) {
            top = first.getTop();
        }
        cursor = activity.database.getChaptersOfBook(activity.book.getLibrivoxId());
        // Ties the cursor to the activity's lifecycle, so the activity deactivates and closes it
        // rather than this fragment.
        activity.startManagingCursor(cursor);
        // The column and view arrays pair up by index, so their order and lengths must match.
        String[] from = new String[] { "title", "author", "downloaded", "reader", "duration" };
        int[] to = new int[] { ViewIds.row_chapter_name, ViewIds.author_name, ViewIds.downloaded_icon, ViewIds.reader_name,
                ViewIds.duration};
        SimpleCursorAdapter chapters = new SimpleCursorAdapter(activity, LayoutIds.chapter_row, cursor, from, to);
        chapters.setViewBinder(new CursorViewBinder(this));
        this.setListAdapter(chapters);
        // restore the previous scroll position
        list.setSelectionFromTop(position, top);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        int position = ((AdapterContextMenuInfo) menuInfo).position;
        int chapterId = getChapterId(position);
        Cursor chapter = activity.database.getChapter(activity.book.getLibrivoxId(), chapterId);
        // A chapter missing from the database is treated as not downloaded, so only Listen and
        // Download are offered.
        int downloaded = 0;
        if (chapter.getCount() < 1) {
            // chapter is no longer in the database
            downloaded = 0;
        }
        else {
            chapter.moveToFirst();
            downloaded = chapter.getInt(chapter.getColumnIndex("downloaded"));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, StringIds.listen);
        // Values 0, 1 and 3 each add one matching item; any other value leaves Listen as the only
        // choice.
        if (downloaded == 0) {
            menu.add(0, 1, 1, StringIds.download);
        }
        else if (downloaded == 1) {
            menu.add(0, 2, 2, StringIds.remove_download);
        }
        else if (downloaded == 3) {
            menu.add(0, 3, 3, StringIds.cancel_download_menu);
        }
        // This cursor is not managed by the activity, so it is closed here once the status has
        // been read.
        chapter.close();
    }
    
    @TargetApi(11) @SuppressWarnings("deprecation") @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false for other groups lets other context-menu handlers process the item.
        if (item.getGroupId() != 0) {
            return false;
        }
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        ChapterFileManager fileManager = new ChapterFileManager(activity.getApplicationContext());
        int chapterId = getChapterId(info.position);
        switch (item.getItemId()) {
        case 0: 
            activity.startPlayback(activity.book.getLibrivoxId(), chapterId);
            return true;
        case 1: // download chapter
            ConnectivityManager connManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
            // Without an active connection only the dialog with id 1 is shown and nothing is
            // queued.
            if (activeInfo == null || !activeInfo.isConnected()) {
                // no connection dialog
                activity.showDialog(1);
            }
            else {
                NetworkInfo wifiInfo = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // This flag can also be set by the remembering dialog below, which uses the same
                // preference key.
                boolean downloadOK = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_wifi_download", false);
                if ((wifiInfo != null && wifiInfo.isConnected()) || downloadOK) {
                    fileManager.queueChapterDownload(activity.book.getLibrivoxId(), chapterId);
                    // Reloading makes the row show its new download status at once.
                    loadChapters();
                }
                else {
                    // not connected to wi-fi
                    DialogOptionClickListener listener = new DialogOptionClickListener(this, chapterId);
                    Dialog dialog = AskDialogs.showAskDialogRemembering(activity, StringIds.no_wifi,
                            StringIds.download_no_wifi, listener, null, "no_wifi_download", true);
                    dialog.show();
                }
            }
            return true;
        case 2: // remove download
            fileManager.deleteChapterFile(activity.book.getLibrivoxId(), chapterId);
            // The options menu is rebuilt so entries that depend on downloaded files can change;
            // this call needs API 11, hence the TargetApi annotation.
            activity.invalidateOptionsMenu();
            return true;
        case 3: // cancel download
        	activity.showDialog(11);
        	return true;
        default: 
            return true;
        }
    }
    
    private int getChapterId(int position) {
        // The menu position is used directly as a cursor row, so it depends on the adapter still
        // showing this cursor. getColumnIndexOrThrow throws IllegalArgumentException if the query
        // lacks a chid column.
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndexOrThrow("chid"));
    }
}
