/*
 * Calls the book's showDetails with the catalog's activity from the end callback; the start and
 * repeat callbacks do nothing.
 */
package biz.teltaren.librivox;

import android.view.animation.Animation;
import biz.teltaren.librivox.book.BookBase;

class AnimationEndListener implements Animation.AnimationListener {
    final CatalogActivity catalog;
    /**
     * The book whose details are shown; it is fixed when the listener is built.
     */
    final BookBase callback;

    AnimationEndListener(CatalogActivity catalog, BookBase callback) {
        this.catalog = catalog;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The book opens only after the animation finishes.
        callback.showDetails(catalog.activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
