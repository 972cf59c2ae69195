/*
 * Picasso target that puts the loaded cover, or the error image, into the scaling image view,
 * passing false in portrait and true in landscape. When loading ends after the fragment has left
 * its activity, nothing is drawn and only a log line is written.
 */
package biz.teltaren.librivox;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import biz.teltaren.librivox.support.ScalingImageView;

class CoverImageCallback implements com.squareup.picasso.Target {
	
	final ListenFragment fragment;
	final ScalingImageView coverView;
	
	CoverImageCallback(ListenFragment fragment, ScalingImageView coverView) {
		this.fragment = fragment;
		this.coverView = coverView;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
		// getResources on a fragment that is not added can throw, so this check must come before
		// the orientation is read.
		if (fragment.isAdded()) {
			int orientation = fragment.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				coverView.setBitmap(bitmap, false);
			else
				coverView.setBitmap(bitmap, true);
		} else
			Log.i("LibriVox", "Unable to display bitmap: not added to activity");
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		if (fragment.isAdded()) {
			int orientation = fragment.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				coverView.setDrawable(errorDrawable, false);
			else
				coverView.setDrawable(errorDrawable, true);
		} else
			Log.i("LibriVox", "Unable to display error bitmap: not added to activity");

	}

	/**
	 * Left empty, so the placeholder is not shown through this target.
	 */
	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}
}
