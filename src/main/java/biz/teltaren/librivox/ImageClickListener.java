/*
 * Opens a chapter's book when its cover image is clicked. Screen orientation decides between the
 * catalog's openBook path and a direct showDetails call.
 */
package biz.teltaren.librivox;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import biz.teltaren.librivox.book.Chapter;

class ImageClickListener implements View.OnClickListener {
    final CatalogActivity catalog;
    final ImageView imageView;
    final View root;
    final Chapter chapter;

    /**
     * view is stored as root; both it and imageView are used only on the portrait path.
     */
    ImageClickListener(CatalogActivity catalog, ImageView imageView, View view, Chapter chapter) {
        this.catalog = catalog;
        this.imageView = imageView;
        this.root = view;
        this.chapter = chapter;
    }

    @Override
    public void onClick(View view) {
        // In portrait the cover moves before the book opens; in other orientations the book opens
        // at once.
        if (catalog.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            catalog.openBook(imageView, root, chapter.getBook());
        } else {
            chapter.getBook().showDetails(catalog.activity);
        }
    }
}
