/*
 * Builds the media browser's list of playable items for one of three fixed parent ids. It loads
 * the matching book list from BookCatalog on a background thread and sends the items to the Result
 * on the main thread. Each book becomes a playable MediaItem keyed by its LibriVox id, titled with
 * its title and author names, and shown with its cover URL or a bundled default image. An unknown
 * parent id is reported and yields an empty list.
 */
package biz.teltaren.librivox;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.BookBase;

import java.util.ArrayList;
import java.util.List;

/**
 * This class loads the audio book list for the media browser.
 */
class LoadChildrenTask extends AsyncTask<Void,Void,List> {
    final LibriVoxMediaBrowserService service;
    final String parentMediaId;
    /**
     * Receives the item list exactly once, from onPostExecute.
     */
    final MediaBrowserServiceCompat.Result result;

    LoadChildrenTask(LibriVoxMediaBrowserService service, String parentMediaId, MediaBrowserServiceCompat.Result result) {
        this.service = service;
        this.parentMediaId = parentMediaId;
        this.result = result;
    }

    @Override
    protected List doInBackground(Void... params) {
        BookCatalog bookCatalog = new BookCatalog(service);
        List<MediaBrowserCompat.MediaItem> browserItems = new ArrayList<>();
        List<BookItem> books;

        // "__FAVORITES__" loads request type 0, "__RECENT__" loads type 1 and "__TOP__" loads type
        // 2, each with 0 as the second argument.
        switch(parentMediaId) {
            case "__FAVORITES__":
                books = bookCatalog.loadBooks(new CatalogRequest(0),
                        0);
                break;
            case "__RECENT__":
                books = bookCatalog.loadBooks(new CatalogRequest(1),
                        0);
                break;
            case "__TOP__":
                books = bookCatalog.loadBooks(new CatalogRequest(2),
                        0);
                break;
            default:
                // Unknown ids are reported with a null exception, and the empty list is still
                // returned and sent on to the result.
                BookCatalog.reportError(null, "Skipping unmatched parentMediaId: " +
                    parentMediaId, "mediabrowser");
                return browserItems;
        }

        for (BookItem bookItem: books) {
            // The cast assumes loadBooks returns BookBase instances; any other BookItem type
            // throws ClassCastException here.
            BookBase book = (BookBase) bookItem;

            // The media id is the LibriVox id as a decimal string; for example, 1234 becomes
            // "1234".
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(book.getLibrivoxId()))
                    .setTitle(book.getTitle())
                    .setSubtitle(book.getAuthorNames());
            String imageUri = book.getCoverUrl();
            // A cover URL is passed as a URI for the browser to load. Without one, the default
            // drawable is decoded to a bitmap here, on the background thread.
            if (imageUri != null) {
                builder.setIconUri(Uri.parse(imageUri));
            } else {
                builder.setIconBitmap(
                        BitmapFactory.decodeResource(service.getResources(),
                        R.drawable.default_book_image));
            }
            // Only FLAG_PLAYABLE is set, so items are playable entries rather than browsable
            // folders.
            browserItems.add(new MediaBrowserCompat.MediaItem(
                    builder.build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return browserItems;
    }

    /**
     * Forwards whatever list doInBackground returned, including an empty one.
     */
    protected void sendResult(List browserItems) {
        result.sendResult(browserItems);
    }

    @Override
    protected void onPostExecute(List o) {
        sendResult(o);
    }
}
