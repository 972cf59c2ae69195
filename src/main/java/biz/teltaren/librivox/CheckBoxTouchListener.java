/*
 * On any touch of the watched view, unchecks the given checkbox and returns false, so the touch is
 * not consumed and the view still handles it normally.
 */
package biz.teltaren.librivox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

class CheckBoxTouchListener implements View.OnTouchListener {

  final BookTabsActivity activity;
  final CheckBox checkBox;

  CheckBoxTouchListener(BookTabsActivity bta, CheckBox cb) {
    activity = bta;
    checkBox = cb;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    checkBox.setChecked(false);
    return false;
  }
}
