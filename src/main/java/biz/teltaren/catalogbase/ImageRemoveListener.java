/*
 * Finishes a CoverViewHolder collapse by detaching the floating cover copy from its parent and
 * clearing the holder's expandedImage, on both end and cancel.
 */
package biz.teltaren.catalogbase;

import android.animation.Animator;
import android.view.ViewGroup;

/**
 * This listener removes the given CoverViewHolder's expandedImage View when the
 * animation is complete or cancelled.
 */
class ImageRemoveListener implements Animator.AnimatorListener {

    final CoverViewHolder holder;
    
    ImageRemoveListener(CoverViewHolder mHolder) {
        this.holder = mHolder;
    }
    
    @Override
    public void onAnimationStart(Animator animation) {
        // nothing to do
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // nothing to do
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so on the second call the field is
        // already null and nothing happens.
        if (holder.expandedImage != null) {
            ViewGroup parent = (ViewGroup) holder.expandedImage.getParent();
            if (parent != null) {
                parent.removeView(holder.expandedImage);
            }
            // With the field cleared, a later collapse on this holder logs a warning instead of
            // animating a detached view.
            holder.expandedImage = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (holder.expandedImage != null) {
            if ((ViewGroup) holder.expandedImage.getParent() != null) {
                 ((ViewGroup) holder.expandedImage.getParent()).removeView(holder.expandedImage);
            }
            holder.expandedImage = null;
        }
    }

}
