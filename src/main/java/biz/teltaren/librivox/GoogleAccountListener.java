/*
 * On click, opens GoogleAccountActivity with the extra "silent" set to false. The intent is built
 * from the application context but started from the activity.
 */
package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.content.Intent;

class GoogleAccountListener implements DialogInterface.OnClickListener {

  final BaseLibriVoxActivity activity;

  GoogleAccountListener(BaseLibriVoxActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(activity.getApplicationContext(), GoogleAccountActivity.class);
    intent.putExtra("silent", false);
    activity.startActivity(intent);
  }
}
