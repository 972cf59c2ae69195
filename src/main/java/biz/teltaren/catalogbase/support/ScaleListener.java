/*
 * Applies pinch gestures to a scaling layout by multiplying its stored scale by each step's
 * factor, clamping the result and reapplying the transform.
 */
package biz.teltaren.catalogbase.support;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ScalingLinearLayout layout;

    ScaleListener(ScalingLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        layout.scale = layout.scale * detector.getScaleFactor();
        // e.g. 1.8 times 1.2 gives 2.16, which is clamped to 2.0.
        layout.scale = Math.max(0.5f, Math.min(layout.scale, 2.0f));
        layout.applyScale();
        return true;
    }
}
