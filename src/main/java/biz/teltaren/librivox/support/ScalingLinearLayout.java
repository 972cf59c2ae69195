/*
 * A LinearLayout whose content the user can pinch to zoom between half and double size, with the
 * factor saved per view id in the default shared preferences. onCreate loads and range-checks the
 * saved factor, applies it and builds the gesture detector. Two-finger touches are intercepted, so
 * onTouchEvent passes them to the detector; its listener multiplies and clamps the factor and
 * calls setScale. setScale resizes and offsets the view inside the unscaled size that onMeasure
 * records once. The factor is written back when the view leaves its window.
 */
package biz.teltaren.librivox.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

public class ScalingLinearLayout extends LinearLayout {

	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	
    public ScalingLinearLayout(Context context) {
        super(context);
        onCreate();
    }
    

    public ScalingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScalingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }
    
    @SuppressLint("NewApi")
	private void onCreate() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    	// The key adds the view id to a fixed prefix, so each id keeps its own factor.
    	scale = pref.getFloat(SCALE_KEY + getId(), 1f);
    	// A stored value outside the 0.5 to 2 range that onScale allows falls back to 1.
    	if ( scale < 0.5 || scale > 2  ) {
    		scale = 1f;
    	}
    	scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    	// setScaleX and setScaleY exist only from API 11; older versions keep the factor but draw
    	// unscaled.
    	if ( Build.VERSION.SDK_INT >= 11 ) {
    		setScaleX(scale);
    		setScaleY(scale);
    	}
    	// Before the first layout getWidth is 0, so onMeasure cannot record a base size yet; one
    	// extra layout pass after the first lets setScale run with real sizes. At scale 1 there is
    	// nothing to resize.
    	if ( scale != 1f ) {
    		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes it fire only once.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					requestLayout();
					invalidate();
				}
			});
    	} 
    }
    
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Single-finger events stay with the children; only two-pointer events are taken for
        // zooming.
        if ( event.getPointerCount() == 2 )
            return true;
        else
            return false;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);
        return true;
    }

    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(SCALE_KEY + getId(), scale);
		editor.commit();
	}

	/**
	 * measured stays false until a nonzero width has been read, after which the base size is
	 * frozen and later resizing by setScale does not change it.
	 */
	boolean measured = false;
	boolean connected = false;
	private int baseHeight = 0, baseWidth = 0;
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ( !measured ) {
			baseHeight = getHeight();
			baseWidth = getWidth();
			if ( baseWidth != 0 ) {
				measured = true;
			}
		}
		if ( measured && Build.VERSION.SDK_INT >= 11 ) {
			setScale();
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setScale() {
		setScaleX(scale);
		setScaleY(scale);
		// The cast requires the parent to supply AbsoluteLayout params; any other parent makes it
		// throw.
		AbsoluteLayout.LayoutParams abslp = (AbsoluteLayout.LayoutParams) getLayoutParams();
		// The size is divided by the factor and the position shifted so the view, scaled about its
		// centre, fills the base area. Example: base width 400 at scale 2 gives width 200 and x
		// 100, so the drawn 400 pixels cover 0 to 400; at scale 0.5 it gives width 800 and x -200.
		abslp.height = (int) (baseHeight / scale);
		abslp.width = (int) (baseWidth / scale );
		abslp.x = (int) ( baseWidth * (1-1f/scale) / 2) ;
		abslp.y = (int) ( baseHeight * (1-1f/scale) / 2 );
		setLayoutParams(abslp);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scale *= detector.getScaleFactor();
			// Clamps the factor to the range 0.5 to 2 after each gesture step.
			scale = Math.max(0.5f, Math.min(scale, 2f));
			if ( Build.VERSION.SDK_INT >= 11 ) {
				setScale();
			}
			return true;
		}
	}
	
	private static final String SCALE_KEY = "biz.teltaren.librivox.support.ScalingLinearLayout.scale";


}
