/*
 * Draws its drawable as the background and measures itself to keep the drawable's aspect ratio. It
 * takes either the height or the width offered by the parent and derives the other side from it.
 * Callers choose which side is fixed through the fitToHeight flag of setDrawable or setBitmap.
 */
package biz.teltaren.librivox.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScalingImageView extends View {

    private Drawable drawable;
    private boolean fitHeight;


    public ScalingImageView(Context context)
    {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setDrawable(Drawable drawable, boolean fitToHeight)
    {
        this.drawable = drawable;
        this.fitHeight = fitToHeight;
        //noinspection deprecation
        setBackgroundDrawable(this.drawable);
    }


    public void setBitmap(Bitmap bitmap, boolean fitToHeight) {
        // The bitmap is wrapped with this view's resources so that its density follows the
        // display's.
        drawable = new BitmapDrawable(getResources(), bitmap);
        this.fitHeight = fitToHeight;
        //noinspection deprecation
        setBackgroundDrawable(this.drawable);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // With no drawable the ratio is 1:1, so the view is square.
        int intrinsicWidth = 1;
        int intrinsicHeight = 1;
        if (drawable != null) {
            intrinsicWidth = drawable.getIntrinsicWidth();
            intrinsicHeight = drawable.getIntrinsicHeight();
        }

        int scaledWidth;
        int scaledHeight;

        if( fitHeight )
        {
            // Only the spec's size is used; its mode is ignored.
            scaledHeight = MeasureSpec.getSize( heightMeasureSpec );

            // Integer math truncates the result: a height of 300 and a 200x100 drawable give a
            // width of 300*200/100 = 600.
            scaledWidth = scaledHeight * intrinsicWidth / intrinsicHeight;
        }
        else
        {
            scaledWidth = MeasureSpec.getSize( widthMeasureSpec );

            scaledHeight = scaledWidth * intrinsicHeight / intrinsicWidth;
        }

        setMeasuredDimension(scaledWidth, scaledHeight);
    }



}
