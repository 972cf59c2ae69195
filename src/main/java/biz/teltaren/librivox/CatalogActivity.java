package biz.teltaren.librivox;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.DetailsCallbacks;
import biz.teltaren.catalogbase.ItemActions;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.Chapter;

/**
 * Rows of book lists, one row per request, above a bar that shows the book now playing. The home
 * screen fills the rows from the browse history; the book screen hands in its related requests.
 */
public class CatalogActivity extends Fragment {

    List<CatalogRequest> requests;
    BookListAdapter adapter;
    BaseLibriVoxActivity activity;
    /**
     * The inflated library layout: the list of rows and the now-playing bar.
     */
    View screen;
    DetailsCallbacks itemActions;
    /**
     * Handed to every row's BookAdapter as its item actions.
     */
    ItemActions menuBinder;
    Map<CatalogRequest, Parcelable> scrollStates = new HashMap<>();
    long headerRefreshTime;
    private NotificationReceiver notificationReceiver;
    /**
     * The now-playing cover that openBook moved; onResume moves it back.
     */
    private ImageView openedCover;

    public void setRequests(List<CatalogRequest> requests) {
        this.requests = requests;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseLibriVoxActivity) getActivity();
        if (requests == null) {
            requests = new CategoryManager(activity).getDisplayCategories();
        }
        // Context menu choices that ask for another list come back through onRequest, and list
        // membership changes redraw the rows.
        itemActions = CatalogApplication.getInstance().createContextMenuHandler(activity);
        itemActions.post(new NotifyDataRunnable(this));
        itemActions.setRequestListener(new ItemUpdateListener(this));
        menuBinder = new CatalogMenuBinder(this);
        notificationReceiver = new NotificationReceiver(this);

        screen = inflater.inflate(R.layout.library, container, false);
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        View tail = inflater.inflate(R.layout.book_list_tail, rows, false);
        tail.findViewById(R.id.add_button).setOnClickListener(new AddItemClickListener(this));
        rows.addFooterView(tail);
        adapter = new BookListAdapter(this);
        rows.setAdapter(adapter);
        screen.findViewById(R.id.play_button).setOnClickListener(new PlayButtonListener(this));
        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("biz.teltaren.librivox.SERVICE_CONNECTED_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.CHAPTER_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.PAUSE_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.ERROR");
        filter.addAction("biz.teltaren.librivox.COMPLETED");
        filter.addAction("biz.teltaren.librivox.STAR_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.REFRESH_NOTIFICATION");
        filter.addAction("biz.teltaren.librivox.dl.DOWNLOAD_NOTIFICATION");
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, filter);
        updateNowPlaying();
        if (openedCover != null) {
            // Back from the book screen: the cover returns from the middle to its place in the bar
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) openedCover.getLayoutParams();
            Animation slide = new SlideOutAnimation(this, openedCover, params.rightMargin,
                    params.topMargin);
            slide.setDuration(300);
            openedCover.startAnimation(slide);
            openedCover = null;
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return item.getGroupId() == 1 && itemActions.onMenuItemSelected(item);
    }

    /**
     * A request from a book's context menu (similar books, same author, same reader) becomes the
     * first row.
     */
    void onRequest(CatalogRequest request) {
        requests.add(0, request);
        adapter.notifyDataSetChanged();
        openRequest(request);
    }

    /**
     * Records in the browse history that the request was opened.
     */
    void openRequest(CatalogRequest request) {
        new OpenViewTask(this, request).execute();
    }

    /**
     * Shows the bar with the book and chapter that the player holds, or hides it when the player
     * holds none.
     */
    void updateNowPlaying() {
        View wrapper = screen.findViewById(R.id.now_playing_wrapper);
        LocalAudioService service = activity.audioService;
        Chapter chapter = service == null ? null : service.getCurrentChapter();
        if (chapter == null) {
            wrapper.setVisibility(View.GONE);
            return;
        }
        BookBase book = chapter.getBook();
        ((TextView) wrapper.findViewById(R.id.book_title)).setText(book.getTitle());
        ((TextView) wrapper.findViewById(R.id.chapter)).setText(chapter.getTitle());
        ((ImageButton) wrapper.findViewById(R.id.play_button)).setImageResource(
                service.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        ImageView cover = (ImageView) wrapper.findViewById(R.id.album_cover);
        Picasso.with(activity).load(book.getCoverUrl()).placeholder(R.drawable.default_book_image)
                .into(cover);
        cover.setOnClickListener(new ImageClickListener(this, cover, screen, chapter));
        if (wrapper.getVisibility() != View.VISIBLE) {
            wrapper.setVisibility(View.VISIBLE);
            Animation expand = new ExpandHeightAnimation(this, wrapper, 0,
                    getResources().getDimensionPixelSize(R.dimen.double_module), 0);
            expand.setDuration(300);
            wrapper.startAnimation(expand);
        }
    }

    /**
     * Playback failed or the book ended: the bar folds away.
     */
    void onError() {
        View wrapper = screen.findViewById(R.id.now_playing_wrapper);
        if (wrapper.getVisibility() == View.VISIBLE) {
            Animation shrink = new ShrinkHeightAnimation(this, wrapper, wrapper.getHeight(),
                    wrapper.getHeight(), 0);
            shrink.setDuration(300);
            shrink.setAnimationListener(new HideWrapperOnEndListener(this, true));
            wrapper.startAnimation(shrink);
        }
    }

    /**
     * Moves the cover to the middle of root, then opens the book.
     */
    void openBook(ImageView imageView, View root, BookBase book) {
        int[] from = new int[2];
        int[] to = new int[2];
        imageView.getLocationInWindow(from);
        root.getLocationInWindow(to);
        // The cover sits at the right of the bar, so a wider right margin moves it left and a
        // negative top margin moves it up.
        int rightMargin = from[0] - to[0] - (root.getWidth() - imageView.getWidth()) / 2;
        int topMargin = to[1] + (root.getHeight() - imageView.getHeight()) / 2 - from[1];
        openedCover = imageView;
        Animation slide = new SlideInAnimation(this, imageView, rightMargin, topMargin);
        slide.setDuration(300);
        slide.setAnimationListener(new AnimationEndListener(this, book));
        imageView.startAnimation(slide);
    }
}
