/*
 * Animator listener that, once an animation ends, puts the view's vertical scale and the button's
 * horizontal scale back to 1; the other callbacks do nothing.
 */
package biz.teltaren.catalogbase;

import android.animation.Animator;
import android.view.View;
import android.widget.Button;

class ResetScaleAnimatorListener implements Animator.AnimatorListener {
    final CatalogFragment c;
    private final View view;
    private final Button button;

    ResetScaleAnimatorListener(final CatalogFragment c, View view, Button button) {
        this.c = c;
        this.view = view;
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only these two axes are reset; other scale values are left as they are.
        view.setScaleY(1);
        button.setScaleX(1);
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
