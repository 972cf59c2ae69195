/*
 * A dialog lets the user pick an author or a genre, turns the pick into a BookAdapter.DisplayType,
 * passes it to a callback and dismisses itself. setAction must supply the type and callback before
 * the view is built, because the title, the fetch mode and the click handling all read
 * mDialogType. The inner Fetcher holds the search and paging state. Authors are searched on the
 * server fifty at a time, and scrolling to the end loads the next page. Genres are fetched once
 * and filtered locally by the adapter. FetchTask copies Fetcher state on the UI thread, and runs
 * again if the search changed while it was loading.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import biz.teltaren.librivox.base.R;

import java.util.List;
import java.util.concurrent.Callable;

public class PickerDialog<EntryType> extends DialogFragment
{
    public abstract static class DialogCallable implements Callable<Void>
    {
        /**
         * The click handler sets this just before call(), so a subclass reads the chosen display
         * type from it inside call().
         */
        BookAdapter.DisplayType mResult;
        public void setResult(BookAdapter.DisplayType result)
        {
            mResult = result;
        }
    }

    private static final String KEY_DIALOG_TYPE = "dialogType";
    /**
     * Any type other than AUTHOR_TYPE follows the genre paths throughout.
     */
    public static final int AUTHOR_TYPE = 1;
    public static final int GENRE_TYPE = 2;

    private List<EntryType> mListings;
    private ArrayAdapter<EntryType> mAdapter;

    private DialogCallable mCallback;
    private int mDialogType;

    private Fetcher mFetcher;
    private ListView mListView;
    private View mRootView;

    public void setAction(int dialogType, DialogCallable callback)
    {
        mCallback = callback;
        mDialogType = dialogType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.author_picker, container);
        mListView = (ListView) mRootView.findViewById(R.id.result_list);
        // Constructing the Fetcher starts the first fetch at once, and its onPreExecute uses
        // mRootView, so the views must already be found.
        mFetcher = new Fetcher();

        if(savedInstanceState != null)
        {
            mDialogType = savedInstanceState.getInt(KEY_DIALOG_TYPE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A click on a position past the adapter's items does not select anything; it
                // retries a failed fetch through clearError.
                if (i < mAdapter.getCount())
                {
                    EntryType entry = mAdapter.getItem(i);
                    BookAdapter.DisplayType selection;
                    if (mDialogType == AUTHOR_TYPE)
                    {
                        // display category: author
                        selection = new BookAdapter.DisplayType(5);
                        // The author list is cast to String and the genre list to Genre, so the
                        // entries must be those types or the cast throws.
                        String author = (String) entry;
                        selection.setSubtype(author);
                    } else
                    {
                        Genre genre = (Genre)entry;
                        // display category: genre
                        selection = new BookAdapter.DisplayType(4);
                        selection.setSubtype(genre.displayName);
                        selection.setMachineName(genre.systemName);
                    }

                    try
                    {
                        // Setting the result and then calling the callback both sit in the try, so
                        // a missing callback is logged rather than crashing the click.
                        mCallback.setResult(selection);
                        mCallback.call();
                    } catch(Exception e)
                    {
                        Log.e("LibriVox", "Unable to preform callback: " + e);
                    }

                    // Dismissing also triggers onDismiss, which runs the callback a second time
                    // with the same result.
                    PickerDialog.this.dismiss();
                } else
                {
                    mFetcher.clearError();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is true once the last row shows, e.g. first 40 + visible 10 >= total 50. An
                // empty list also passes (0 + 0 >= 0); loadMore's loading and more checks keep it
                // from fetching repeatedly.
                boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (lastItem)
                    mFetcher.loadMore();
            }
        });

        EditText searchInput = (EditText)mRootView.findViewById(R.id.search_box);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every keystroke goes to the Fetcher; for authors that restarts the server search
                // at offset 0.
                mFetcher.setSearchString(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        String title;
        if (mDialogType == AUTHOR_TYPE)
            title = getString(R.string.select_author);
        else
            title = getString(R.string.select_genre);
        SpannableString sp = new SpannableString(title);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lv_accent)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getDialog().setTitle(sp);
        try
        {
            final Context dialogContext = getDialog().getContext();
            // The platform title divider is looked up by resource name. If it is absent, the
            // lookup or setBackgroundColor can throw, and the catch below only logs it.
            final int divierId = dialogContext.getResources().getIdentifier("android:id/titleDivider",
                    null, null);
            View divider = getDialog().findViewById(divierId);
            divider.setBackgroundColor(getResources().getColor(R.color.lv_accent));
        } catch(Exception e)
        {
            Log.e("LibriVox", "Unable to set dialog title colors: " + e);
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle icicle)
    {
        // Only the dialog type is stored here; the callback and the fetched lists are not.
        icicle.putInt(KEY_DIALOG_TYPE, mDialogType);
        super.onSaveInstanceState(icicle);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        try
        {
            // The callback runs on every dismissal, including a cancel, with whatever mResult was
            // set last. Exceptions are swallowed.
            mCallback.call();
        } catch(Exception e)  {   }
    }

    private class Fetcher
    {
        /**
         * This becomes null only after an error, so the next setSearchString never matches it and
         * always searches again.
         */
        private String mSearchString;
        private int mOffset = 0;
        /**
         * loading stays true from onPreExecute until the end of onPostExecute. reload records a
         * search change that arrived during a load.
         */
        private boolean loading = false;
        private boolean reload = false;
        /**
         * mReplace chooses whether the next result replaces the list or is appended to it. more
         * turns false on a short page, after genres load, or on an error.
         */
        private boolean mReplace = true;
        private boolean more = true;
        private boolean mError = false;
        /**
         * Author pages advance the offset by this amount: 0, 50, 100.
         */
        private static final int BITE_SIZE = 50;
        private Context mContext;
        private final String mLanguages;

        public Fetcher()
        {
            mContext = getActivity();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // A missing preference gives null, which is passed unchanged to the server calls.
            mLanguages = preferences.getString("languages", null);

            setSearchString("");
        }

        public void clearError()
        {
            // Re-sending the same string works because setSearchString first nulls mSearchString
            // while the error flag is set.
            if (mError)
                setSearchString(mSearchString);
        }

        public void setSearchString(String searchString)
        {
            if (mError)
            {
                mError = false;
                more = true;
                mSearchString = null; // force new search
            }

            // Repeating the current string does nothing.
            if (!searchString.equals(mSearchString))
            {
                mSearchString = searchString;

                if (mDialogType == AUTHOR_TYPE) // perform server-side search
                {
                    mOffset = 0;
                    more = true;
                    mReplace = true;
                    // A new search during a load is deferred; onPostExecute sees reload and starts
                    // it with the newest state.
                    if (loading)
                        reload = true;
                    else
                        new FetchTask().execute();
                } else // search locally
                {
                    // Genres are fetched only while more is still true. Filtering runs now if the
                    // adapter exists; otherwise onPostExecute applies the filter once the list
                    // arrives.
                    if (more && !loading)
                        new FetchTask().execute(); // get all genres
                    if (mAdapter != null)
                        mAdapter.getFilter().filter(searchString);
                }
            }
        }

        public void loadMore()
        {
            if (!loading && more)
            {
                mReplace = false;
                // The offset moves before the task starts, and onPreExecute copies it.
                mOffset += BITE_SIZE;
                new FetchTask().execute();
            }
        }

        private class FetchTask extends AsyncTask<Void, Void, List<EntryType>>
        {
            private int offset;
            private boolean replace;
            private String searchString;

            @Override
            protected void onPreExecute()
            {
                loading = true;
                // These copies are taken on the UI thread, so doInBackground uses one consistent
                // request even if the fields change meanwhile.
                searchString = mSearchString;
                offset = mOffset;
                replace = mReplace;

                // Appended pages show no progress bar; only a fresh list does.
                if (replace)
                    mRootView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<EntryType> doInBackground(Void... params)
            {
                ServerService ss = new ServerService(mContext);
                if (mDialogType == AUTHOR_TYPE)
                    return (List<EntryType>) ss.getAuthors(searchString, BITE_SIZE, offset, mLanguages);
                else
                {
                    return (List<EntryType>) ss.getGenres(mLanguages);
                }
            }

            @Override
            protected void onPostExecute(List<EntryType> authors)
            {
                if (authors != null)
                {
                    if (mDialogType == AUTHOR_TYPE) {
                        // A page shorter than BITE_SIZE, e.g. 37 entries, is taken as the last
                        // one.
                        if (authors.size() < BITE_SIZE)
                            more = false;
                    } else // we always fetch all genres
                        more = false;

                    if (replace) {
                        mListings = authors;
                        mAdapter = new ArrayAdapter<EntryType>(mContext, android.R.layout.simple_list_item_1, mListings);
                        mListView.setAdapter(mAdapter);
                        if (mDialogType != AUTHOR_TYPE)
                            mAdapter.getFilter().filter(mSearchString);
                        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    } else // adapter already has data
                    {
                        // An appended page is dropped if no list has been loaded yet.
                        if (mListings != null)
                        {
                            mListings.addAll(authors);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // A null result means the fetch failed. Paging stops until clearError or new text
                // resets the error.
                if (authors == null) // error
                {
                    more = false;
                    mError = true;
                    if (replace)
                        mRootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                loading = false;

                // The chained run reads mSearchString, mOffset and mReplace afresh, which
                // setSearchString had reset to 0 and true.
                if (reload)
                {
                    reload = false;
                    new FetchTask().execute();
                }
            }
        }
    }
}
