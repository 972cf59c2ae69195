/*
 * Holds a RecyclerView row that shows a book cover, and can animate a copy of that cover into a
 * large centered image and back. expand copies the thumbnail's drawable into a new ImageView, adds
 * it to the window's root view, then moves and scales it over 350 ms. collapse animates the same
 * copy back to the thumbnail's saved window location over 600 ms and leaves its removal to
 * ImageRemoveListener. The two methods share expandedImage and location, so collapse must follow
 * an expand on the same holder; called first, it only logs a warning.
 */
package biz.teltaren.catalogbase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class CoverViewHolder extends RecyclerView.ViewHolder {

    public CoverViewHolder(final View view) {
        super(view);
        // This class declares its own itemView field, which hides the RecyclerView.ViewHolder
        // field of the same name; both refer to the same view.
        itemView = view;
    }

    public View itemView;
    /**
     * Window coordinates of the thumbnail, filled in by expand and used by collapse as the
     * position to return to.
     */
    private int[] location = new int[2];
    /**
     * The floating copy of the cover; ImageRemoveListener sets it back to null once the collapse
     * ends.
     */
    ImageView expandedImage;

    @SuppressWarnings("deprecation")
    public void expand(final Activity activity) {
        final ImageView thumbView = (ImageView) itemView.findViewById(ViewIds.cover_image);
        final Resources resources = activity.getResources();

        // get the master view
        final ViewGroup container = (ViewGroup) thumbView.getRootView();

        // find out the height of the action bar and the on-screen module
        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme defines no action bar size, and the height
        // then stays 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
        }

        // When the extra module exists, its height is added to the top offset.
        if (((CatalogApplication) activity.getApplication()).getExtraModule() != null) {
            actionBarHeight += (int) resources.getDimension(DimenIds.module);
        }

        // find out the portion of the screen that is visible
        final Rect viewableRect = new Rect();
        // The top of the visible frame is taken as the status bar height, and the frame's height
        // as the usable height.
        thumbView.getWindowVisibleDisplayFrame(viewableRect);
        final int visibleHeight = viewableRect.bottom - viewableRect.top;
        final int statusBarHeight = viewableRect.top;

        // find out the dimensions of the screen
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // determine the starting size and position of the original view relative to the container
        thumbView.getLocationInWindow(location);
        // The animation starts X and Y from these coordinates, so the copy begins exactly over the
        // thumbnail.
        final AbsoluteLayout.LayoutParams startBounds = new AbsoluteLayout.LayoutParams(thumbView.getWidth(),
                thumbView.getHeight(), location[0], location[1]);

        final Drawable bitmap = thumbView.getDrawable();
        expandedImage = new ImageView(activity);
        expandedImage.setImageDrawable(bitmap);
        expandedImage.setLayoutParams(startBounds);
        container.addView(expandedImage);

        // determine the final bounds of the expanded image, centered in the currently displayed
        // portion of the activity
        float finalWidth;
        final float finalX;
        final float finalY;
        // In landscape the target width is the visible height minus the top bars, less half a
        // module when one exists, and X and Y center the unscaled image in that square. Example:
        // visible height 1000, action bar 100, no module, thumbnail 200x300 gives finalWidth 900,
        // finalX 450 - 100 = 350 and finalY statusBar + 100 + 450 - 150.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finalWidth = visibleHeight - actionBarHeight;
            if (((CatalogApplication) activity.getApplication()).getExtraModule() != null) {
                finalWidth -= (float) (int) resources.getDimension(DimenIds.half_module);
            }
            finalY = statusBarHeight + actionBarHeight + finalWidth / 2.0F - thumbView.getHeight() / 2;
            finalX = finalWidth / 2.0F - thumbView.getWidth() / 2;
        } else {
            // In portrait the image is centered on the full display, pushed down by half a module,
            // and pushed down by a full module more when the module exists. The width fills the
            // screen less the icon padding on each side.
            finalX = size.x / 2 - thumbView.getWidth() / 2;
            final float centeredY = size.y / 2 - thumbView.getHeight() / 2;
            final float belowHalfModule = (int) resources.getDimension(DimenIds.half_module) + centeredY;
            finalY = ((CatalogApplication) activity.getApplication()).getExtraModule() != null
                    ? (int) resources.getDimension(DimenIds.module) + belowHalfModule
                    : belowHalfModule;
            finalWidth = size.x - resources.getDimension(DimenIds.icon_padding) * 2.0F;
        }
        // Scaling is uniform, so a width going from 200 to 900 gives 4.5 on both axes. Views scale
        // around their center by default, so the centered unscaled box stays centered.
        final float finalScale = finalWidth / thumbView.getWidth();

        // create the animator, which should end with the image at its full size in the center of
        // the page
        final AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.x, finalX))
                .with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.y, finalY))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, 1f, finalScale))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, 1f, finalScale));

        set.setDuration(350);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    @SuppressLint("NewApi")
    public void collapse() {
        if (expandedImage == null) {
            Log.w("BDCatalog", "Received request to implode image with no expanded image");
        } else {
            // The collapse starts from wherever the copy sits now, so it also works if the expand
            // animation has not finished.
            final float finalX = expandedImage.getX();
            final float finalY = expandedImage.getY();

            // create the animator, which returns the image to its original size and position
            final AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, expandedImage.getScaleX(), 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, expandedImage.getScaleY(), 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.X, finalX, location[0]))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.Y, finalY, location[1]));

            set.setDuration(600);
            set.setInterpolator(new DecelerateInterpolator());
            // The listener detaches the copy and clears expandedImage whether the animation ends
            // or is cancelled.
            set.addListener(new ImageRemoveListener(this));
            set.start();
        }
    }
}
