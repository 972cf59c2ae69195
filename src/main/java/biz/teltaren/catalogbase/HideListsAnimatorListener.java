/*
 * Animator listener that, when the animation ends, hides the button and the view and detaches the
 * RecyclerView's adapter; start, cancel and repeat do nothing.
 */
package biz.teltaren.catalogbase;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

class HideListsAnimatorListener implements Animator.AnimatorListener {
    final CatalogFragment c;
    private final Button button;
    private final RecyclerView recyclerView;
    private final View view;

    HideListsAnimatorListener(final CatalogFragment c, Button button, RecyclerView recyclerView, View view) {
        this.c = c;
        this.button = button;
        this.recyclerView = recyclerView;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        button.setVisibility(View.GONE);
        // Dropping the adapter empties the list, so it holds no rows once hidden and needs a new
        // adapter before it shows content again.
        recyclerView.setAdapter(null);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
