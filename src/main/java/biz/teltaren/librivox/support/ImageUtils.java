package biz.teltaren.librivox.support;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public final class ImageUtils {

    /**
     * A banner is a bitmap with a width-to-height ratio from 1.9 to 2.0 whose side bands, outside
     * a centred square, are a single solid colour.
     */
    public static boolean isBanner(Drawable d) {

        boolean isBanner = false;

        if( !(d instanceof BitmapDrawable)) {
            Log.w("LibriVox", "Only BitmapDrawables currently supported");
            return false;
        }

        Bitmap b = ((BitmapDrawable)d).getBitmap();
        int width = b.getWidth();
        int height = b.getHeight();

        double aspectRatio = (double)width/height;
        // For example, 380x200 gives a ratio of 1.9 and passes, while 420x200 gives 2.1 and fails.
        if( aspectRatio < 1.9 || aspectRatio > 2.0 ) {
            Log.w("LibriVox", "Unsupported aspect ratio: " + aspectRatio);
            return isBanner;
        }

        // the top-left pixel gives the background color
        int bkgdColor = b.getPixel(0, 0);

        // the left and right margins beside the square center, less 5 pixels of tolerance
        // on each side, must be filled with the background color
        int margin = (int)(((width-height)/2) - 5);

        // For example, a width of 400 and a height of 200 give a margin of 95, so columns 0–94 and
        // 305–399 are checked. A margin of 0 or less skips both loops.
        for(int i=0; i<margin; i++) {
            for(int j=0; j<height; j++) {
                if (b.getPixel(i, j) != bkgdColor) {
                    return isBanner;
                }
            }
        }

        for(int i=(width - margin); i<width; i++) {
            for(int j=0; j<height; j++) {
                if (b.getPixel(i, j ) != bkgdColor) {
                    return isBanner;
                }
            }
        }

        return true;
    }

}
