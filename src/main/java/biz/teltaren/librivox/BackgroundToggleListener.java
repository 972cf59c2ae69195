/*
 * Tints the given view with the gray_out color while the toggle is checked and resets it to
 * transparent when unchecked. The activity serves only as the Context used to resolve both colors.
 */
package biz.teltaren.librivox;

import android.view.View;
import android.widget.CompoundButton;

import biz.teltaren.librivox.resources.ColorIds;

class BackgroundToggleListener implements CompoundButton.OnCheckedChangeListener {

  final BookTabsActivity activity;
  final View backgroundView;

  BackgroundToggleListener(BookTabsActivity activity, View view) {
    this.activity = activity;
    backgroundView = view;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      backgroundView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, ColorIds.gray_out));
    } else {
      backgroundView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, android.R.color.transparent));
    }
  }
}
