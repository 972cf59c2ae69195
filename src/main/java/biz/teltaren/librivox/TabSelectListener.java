/*
 * Moves the pager to the index of the tab the user selects, while reselecting or unselecting a tab
 * does nothing. Together with PageChangeListener, this keeps the tab and the page on the same
 * index.
 */
package biz.teltaren.librivox;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

class TabSelectListener implements ActionBar.TabListener {

  final
  BookTabsActivity activity;

  TabSelectListener(BookTabsActivity a) {
    activity = a;
  }

  @Override
  public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
    activity.pager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
  }
}
