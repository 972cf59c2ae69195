package biz.teltaren.catalogbase;

import android.animation.Animator;
import android.view.View;

/**
 * This listener hides the specified view (sets its visibility to GONE) when
 * a notification from Android shows that the animation is complete or cancelled.
 */
class HideViewAnimatorListener implements Animator.AnimatorListener {
    
    final BookAdapter adapter;
    final View view;
    
    HideViewAnimatorListener(final BookAdapter adapter, final View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        // Hiding on end keeps the view out of layout once the animation finishes.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
        // Cancel hides too, so an interrupted animation never leaves the view visible.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
    }

}
