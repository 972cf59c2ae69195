/*
 * Binds a list of BookItem objects to book cards in a RecyclerView and asks for more pages as the
 * user nears the end. The constructor reads the cover width and theme, starts the first load,
 * attaches a scroll listener to the first AdapterView found under parent, and wires the reload
 * button. Binding goes through getBook, which calls loadMore when fewer than ten items remain
 * ahead; loadMore starts a FetchRetryRunnable only while controller is null and loading is false.
 * reset empties the list and loads again, and showLoading and hideLoading fade the loading
 * indicator, guarded by loadingMore.
 */
package biz.teltaren.catalogbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter {

    /**
     * Hosting activity: it supplies resources, the layout inflater, the application object and the
     * Picasso context, and BookClickListener reads it directly.
     */
    android.support.v4.app.FragmentActivity activity;
    CatalogRequest query;
    BookSource source;
    ViewGroup parent;
    ItemActions actions;
    /**
     * While controller is non-null or loading is true, loadMore starts nothing; reset clears
     * loading but leaves controller as it is.
     */
    BookLoadTask controller;
    /**
     * Also read by LoadMoreScrollListener, which holds back the indicator while this is set.
     */
    boolean loading = false;
    /**
     * Page counter that reset puts back to 0 before fetching again.
     */
    int pageIndex = 0;
    /**
     * Pixel size from the double_module dimension, truncated to int and passed to
     * getScaledCoverUrl.
     */
    private int itemWidth;
    private boolean singleLine;
    /**
     * true by default; when false, createBookHolder stretches each card to MATCH_PARENT width.
     */
    private boolean fullWidth = true;
    /**
     * null until a page has been stored; getItemCount then reports 0, so binding never runs on a
     * null list.
     */
    List<BookItem> books;
    /**
     * Card last expanded by BookClickListener; release collapses it and drops the reference.
     */
    CoverViewHolder pendingHolder;
    /**
     * Read once in the constructor, so one adapter binds every card in the same theme.
     */
    private boolean lightTheme;
    /**
     * True from showLoading until hideLoading, so repeated calls do not restart the same fade.
     */
    private boolean loadingMore = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBook((CoverViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookHolder(parent, viewType);
    }

    public BookAdapter(BookSource source, CatalogRequest query, android.support.v4.app.FragmentActivity activity, ViewGroup parent, boolean singleLine, ItemActions actions) {
        this.parent = parent;
        this.singleLine = singleLine;
        this.activity = activity;
        this.source = source;
        this.actions = actions;
        itemWidth = (int) activity.getResources().getDimension(DimenIds.double_module);
        this.query = query;
        // The first load starts here, before lightTheme is read and before the scroll listener and
        // reload button are attached.
        loadMore();
        lightTheme = ((CatalogApplication)activity.getApplicationContext()).isLightTheme();
        // Only an AbsListView can take the scroll listener; any other kind of AdapterView, or
        // none, leaves the indicator without scroll handling.
        AdapterView adapterView = findAdapterView(parent);
        if (adapterView != null && adapterView instanceof AbsListView) {
            ((AbsListView) adapterView).setOnScrollListener(new LoadMoreScrollListener(this));
        }
        // parent must contain a Button with the reload_button id, since the result is cast and
        // used without a null check.
        Button reloadButton = (Button) this.parent.findViewById(ViewIds.reload_button);
        reloadButton.setOnClickListener(new ReloadClickListener(this));
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * Inflating against itemGroup with attachToRoot false gives the view layout params from that
     * parent without adding it, so getLayoutParams below returns params to edit.
     */
    public CoverViewHolder createBookHolder(ViewGroup itemGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.book, itemGroup, false);
        if (!fullWidth) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new CoverViewHolder(view);
    }

    /**
     * Each view state below is set in every branch because RecyclerView hands back views still
     * showing a previous book.
     */
    public void bindBook(final CoverViewHolder holder, int position) {
        final BookItem book = getBook(position);
        final View part = holder.itemView;
        ImageView coverImage = (ImageView) part.findViewById(ViewIds.cover_image);
        TextView name = (TextView) part.findViewById(ViewIds.book_name);
        TextView author = (TextView) part.findViewById(ViewIds.author_name);
        ImageView bookDownload = (ImageView) part.findViewById(ViewIds.book_downloaded_icon);
        TextView price = (TextView) part.findViewById(ViewIds.price);
        String cu = book.getScaledCoverUrl(itemWidth);

        // Text and icon colours change only for the light theme; otherwise the layout's own
        // colours stay.
        if (lightTheme) {
            Resources res = activity.getResources();
            name.setTextColor(res.getColor(android.R.color.primary_text_light));
            author.setTextColor(res.getColor(android.R.color.secondary_text_light));
            price.setTextColor(res.getColor(android.R.color.secondary_text_light));
            bookDownload.setColorFilter(res.getColor(android.R.color.secondary_text_light));
        }

        if (singleLine) {
            name.setSingleLine(true);
        }
        // A new listener per bind captures this holder and book, so a recycled view never opens
        // the book it showed before.
        part.setOnClickListener(new BookClickListener(this, holder, book));
        // The context menu exists only when an ItemActions was given.
        if (actions != null) {
            part.setOnCreateContextMenuListener(new CatalogContextMenuListener(this, book));
        }
        // With a URL, Picasso loads the scaled cover over the default_book_image placeholder;
        // without one, the placeholder is set directly.
        if (cu != null) {
            if (coverImage == null)
                return;
            if (lightTheme)
                com.squareup.picasso.Picasso.with(activity).load(cu).placeholder(DrawableIds.default_book_image).into(coverImage);
            else
                com.squareup.picasso.Picasso.with(activity).load(cu).placeholder(DrawableIds.default_book_image).into(coverImage);
        } else {
            coverImage.setImageResource(DrawableIds.default_book_image);
        }
        name.setText(book.getTitle());
        author.setText(book.getAuthorNames());
        RatingBar ratingBar = (RatingBar) part.findViewById(ViewIds.ratingbar);
        ProgressBar progressBar = (ProgressBar) part.findViewById(ViewIds.progress);
        // Progress counts only for completed books: getProgress is scaled by 100, so 0.456 gives
        // 45.6, shown as 45 after the int cast; any other book keeps 0 and takes the rating and
        // price branch.
        double displayProgress = 0d;
        if (book.isCompleted()) {
            displayProgress = book.getProgress() * 100d;
        }
        if (displayProgress > 0d) {
            price.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            int percent = (int) (displayProgress);
            progressBar.setProgress(percent);
        } else {
            progressBar.setVisibility(View.GONE);
            double rat = book.getRating();
            // A rating of 0 or less hides the bar as INVISIBLE, so it keeps its space in the
            // layout.
            if (rat > 0d) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating((float) rat);
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
            }

            // The getUrlName text shows only for books that are not favorites and have a section
            // count of 0.
            if (book.isFavorite()) {
                price.setVisibility(View.GONE);
            } else if (book.getSectionCount() != 0) {
                price.setVisibility(View.GONE);
            } else {
                price.setText(book.getUrlName());
                price.setVisibility(View.VISIBLE);
            }
        }

        // Duration 1 shows the full icon, 0 hides it, and any other value, negative included,
        // shows the partial icon, each in a light or dark variant.
        int duration = book.getDuration();
        if (duration == 1) {
            if (lightTheme)
                bookDownload.setImageResource(DrawableIds.ic_sd_light);
            else
                bookDownload.setImageResource(DrawableIds.ic_sd);
            bookDownload.setVisibility(View.VISIBLE);
        } else if (duration == 0) {
            bookDownload.setVisibility(View.INVISIBLE);
        } else {
            if (lightTheme)
                bookDownload.setImageResource(DrawableIds.ic_sd_part_light);
            else
                bookDownload.setImageResource(DrawableIds.ic_sd_part);
            bookDownload.setVisibility(View.VISIBLE);
        }

        ImageView bookStar = (ImageView) part.findViewById(ViewIds.star);
        if (book.isDownloaded()) {
            bookStar.setVisibility(View.VISIBLE);
        } else {
            bookStar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reached only from bindBook, where getItemCount above 0 means books is non-null.
     */
    private BookItem getBook(int position) {
        // fetch the next page once fewer than 10 items remain ahead
        if (books.size() - position < 10) {
            // With 30 books loaded, position 21 leaves 9 ahead and calls loadMore, while position
            // 20 leaves 10 and does not; loadMore's own guards stop repeat fetches.
            loadMore();
        }
        return books.get(position);
    }

    /**
     * notifyDataSetChanged with books null empties the list before the new fetch; if controller is
     * still set, loadMore starts nothing.
     */
    public void reset() {
        books = null;
        loading = false;
        pageIndex = 0;
        notifyDataSetChanged();
        loadMore();
    }

    public CatalogRequest getQuery() {
        return query;
    }

    @SuppressLint("NewApi")
    final void showLoading() {
        if (!loadingMore) {
            loadingMore = true;
            View loadingView = parent.findViewById(ViewIds.loading_indicator);
            // Without a loading_indicator view under parent, only the flag changes.
            if (loadingView != null) {
                loadingView.setAlpha(0.0f);
                loadingView.setVisibility(View.VISIBLE);
                // setListener(null) clears the listener a previous hideLoading attached, since the
                // animator keeps it and would run it again at the end of this fade-in.
                loadingView.animate()
                        .alpha(1.0f)
                        .setDuration(250L)
                        .setListener(null);
            }
        }
    }

    /**
     * Fades the indicator out over 250 ms and leaves the end of the fade to
     * HideViewAnimatorListener.
     */
    @SuppressLint("NewApi")
    final void hideLoading() {
        if (loadingMore) {
            loadingMore = false;
            View loadingView = parent.findViewById(ViewIds.loading_indicator);
            if (loadingView != null) {
                loadingView.animate()
                        .alpha(0.0f)
                        .setDuration(250L)
                        .setListener(new HideViewAnimatorListener(this, loadingView));
            }
        }
    }

    public void release() {
        if (pendingHolder != null)
            pendingHolder.collapse();
        pendingHolder = null;
    }

    /**
     * Returns the first AdapterView in depth-first order, searching inside a ViewGroup child
     * before moving to the next sibling; null when none is found.
     */
    private AdapterView findAdapterView(ViewGroup vg) {
        int count = vg.getChildCount();
        for (int i = 0; i <= count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof AdapterView) {
                return (AdapterView) child;
            } else if (child instanceof ViewGroup) {
                AdapterView av = findAdapterView((ViewGroup) child);
                if (av != null) {
                    return av;
                }
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    private void loadMore() {
        if (controller == null && !loading) {
            // run is called directly, so the fetch starts on the calling thread before loadMore
            // returns.
            new FetchRetryRunnable(this).run();
        }
    }
}
