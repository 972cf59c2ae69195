/*
 * Keeps the action bar in step with the pager: when a page is selected, the navigation item at the
 * same index is selected. TabSelectListener handles the opposite direction.
 */
package biz.teltaren.librivox;

import android.support.v7.app.ActionBar;

class PageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {

  final
  BookTabsActivity activity;

  final ActionBar actionBar;

  PageChangeListener(BookTabsActivity a, ActionBar bar) {
    activity = a;
    actionBar = bar;
  }


  @Override
  public void onPageSelected(int position) {
    actionBar.setSelectedNavigationItem(position);
  }
}
