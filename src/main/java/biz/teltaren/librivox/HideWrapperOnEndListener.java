/*
 * With hideOnEnd false, all three callbacks do nothing; with it true, only the end callback acts,
 * once the final frame has run.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.view.animation.Animation;

/* Hides the now-playing wrapper once the animation is over, if requested. */
class HideWrapperOnEndListener implements Animation.AnimationListener {
    final CatalogActivity catalog;
    final boolean hideOnEnd;

    HideWrapperOnEndListener(CatalogActivity catalog, boolean hideOnEnd) {
        this.catalog = catalog;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (hideOnEnd) {
            // GONE rather than INVISIBLE, so the wrapper no longer takes layout space in the
            // catalog's screen.
            catalog.screen.findViewById(R.id.now_playing_wrapper).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
