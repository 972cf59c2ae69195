/*
 * Builds the tab pages for a book screen. The pages are Listen and Description, then a contents
 * page only when the book reports exactly one section, and finally a related-books page, so there
 * are three or four pages. The related-books page is a CatalogActivity given up to three catalog
 * requests: one keyed by the book's id and title, one by author and one by reader.
 */
package biz.teltaren.librivox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.resources.StringIds;

public class BookTabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

  /**
   * Parallel lists: index i of each describes page i, so every add to one must be matched by an
   * add to the other.
   */
  private List fragments;
  private List titles;

  final
  BookTabsActivity activity;

  BookTabsPagerAdapter(BookTabsActivity a, FragmentManager fManager) {
    super(fManager);
    fragments = new ArrayList();
    titles = new ArrayList();
    activity = a;
    fragments.add(new ListenFragment());
    titles.add(activity.getString(StringIds.listen));

    fragments.add(new BookContentsFragment());
    titles.add(activity.getString(StringIds.description));

    // Only a section count of exactly 1 adds this page; any other count leaves three pages.
    if (activity.book.getSectionCount() == 1) {
      fragments.add(new ChapterListFragment());
      titles.add(activity.getString(StringIds.book_contents));
    }

    CatalogActivity ca = new CatalogActivity();
    CatalogRequest r;
    List<CatalogRequest> requests = new ArrayList();
    // The book's numeric id goes in as a string, with its title as the subtype.
    r = new CatalogRequest(9);
    r.setMachineType(String.valueOf(activity.book.getLibrivoxId()));
    r.setSubtype(activity.book.getTitle());
    requests.add(r);
    String author = activity.book.getAuthorNames();
    // No author query is made for a null, empty or "Various" author.
    if (author != null && !"".equals(author) && !"Various".equals(author)) {
      r = new CatalogRequest(5);
      r.setSubtype(author);
      requests.add(r);
    }
    String g = activity.book.getReader();
    // A reader query is added unless the reader is empty or "LibriVox Volunteers".
    if (g != null && !"".equals(g) && !"LibriVox Volunteers".equals(g)) {
      r = new CatalogRequest(10);
      r.setMachineType(g);
      r.setSubtype(g);
      requests.add(r);
    }
    ca.setRequests(requests);
    fragments.add(ca);
    titles.add(activity.getString(StringIds.related_books));
  }

  @Override
  public Fragment getItem(int position) {
    // The position must lie between 0 and getCount() - 1, because the list lookup is direct.
    return (Fragment) fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return (CharSequence) titles.get(position);
  }
}
