/*
 * Provides a LinearLayout that users can pinch-zoom between half and double size, remembering the
 * zoom per view id in the default shared preferences. Two-finger touches are intercepted from
 * children and fed to a ScaleGestureDetector. Its listener updates the shared scale field and
 * calls applyScale. The unscaled size is captured once during measuring, and applyScale uses it to
 * shrink or grow the layout params so the scaled view still covers the original area.
 */
package biz.teltaren.catalogbase.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

public class ScalingLinearLayout extends LinearLayout {
    float scale = 1;
    private ScaleGestureDetector scaleDetector;
    private int baseHeight = 0;
    private int baseWidth = 0;

    boolean sizeCaptured = false;

    public ScalingLinearLayout(Context context) {
        super(context);
        initScaling();
    }

    public ScalingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaling();
    }

    @TargetApi(11)
    public ScalingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaling();
    }

    @SuppressLint("NewApi")
    private void initScaling() {
        if (isInEditMode())
            scale = 1;
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            scale = prefs.getFloat("biz.teltaren.librivox.support.ScalingLinearLayout.scale" + String.valueOf(getId()), 1);
            // A stored value outside the pinch range is discarded in favour of 1.
            if ((scale < 0.5) || (scale > 2))
                scale = 1;
        }
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
        setScaleX(scale);
        setScaleY(scale);
        // A restored non-default scale needs a further layout pass after the first one, so that
        // onMeasure can run applyScale with the captured size.
        if (scale != 1)
            getViewTreeObserver().addOnGlobalLayoutListener(new LayoutRefreshListener(this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return e.getPointerCount() == 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putFloat("biz.teltaren.librivox.support.ScalingLinearLayout.scale" + String.valueOf(getId()), scale);
        editor.apply();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!sizeCaptured) {
            // These are the sizes from the previous layout, which are 0 on the first pass, so
            // capture waits until a width exists.
            baseHeight = getHeight();
            baseWidth = getWidth();
            if (baseWidth != 0)
                sizeCaptured = true;
        }
        if (sizeCaptured)
            applyScale();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @TargetApi(11)
    final void applyScale() {
        setScaleX(scale);
        setScaleY(scale);
        final AbsoluteLayout.LayoutParams para = (AbsoluteLayout.LayoutParams) getLayoutParams();
        // e.g. base width 1000 at scale 2 gives width 500 and x offset 250; at scale 0.5 it gives
        // width 2000 and x offset -500.
        para.height = (int) (baseHeight / scale);
        para.width = (int) (baseWidth / scale);
        para.x = (int) (baseWidth * (1 - 1 / scale) / 2);
        para.y = (int) (baseHeight * (1 - 1 / scale) / 2);
        setLayoutParams(para);
    }

}
