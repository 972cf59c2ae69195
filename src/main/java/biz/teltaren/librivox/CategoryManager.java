/*
 * Turns book openings and other browse events into a weighted history and uses it to choose which
 * catalogue categories to show. recordOpenedBook writes up to three history rows through
 * addHistoryRecord, storing a request's type, subtype and machine type in an entry's sequence,
 * title and author fields. getDisplayCategories reads the latest hundred rows back with the same
 * field mapping and sums a score per request. It then combines those scores with saved or default
 * choices and with database counts. The static methods work from the application instance rather
 * than a stored context.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import biz.teltaren.catalogbase.CatalogApplication;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryManager {

	/**
	 * Used by the instance methods for database access and the ad-free check; the static methods
	 * ignore it.
	 */
	private Context context;

	public CategoryManager(Context context) {
		this.context = context;
	}

	public void recordOpenedBook(BookBase book) {
		String title = book.getTitle();
		// Type 9 identifies the book itself: the LibriVox id goes in the machine type and the
		// title in the subtype, so two books with the same title stay separate history keys.
		CatalogRequest bookCategory = new CatalogRequest(9);
		bookCategory.setMachineType(String.valueOf(book.getLibrivoxId()));
		bookCategory.setSubtype(title);
		this.addHistoryRecord(BrowseAction.OPEN_BOOK, bookCategory);
		String author = book.getAuthorNames();
		// An empty author or the literal "Various" gives no type 5 record, so a book can add one,
		// two or three history rows.
		if (author != null && !"".equals(author) && !"Various".equals(author)) {
			CatalogRequest authorCategory = new CatalogRequest(5);
			authorCategory.setSubtype(author);
			this.addHistoryRecord(BrowseAction.OPEN_BOOK, authorCategory);
		}
		String readerName = book.getReader();
		if (readerName != null && !"".equals(readerName)
				&& !"LibriVox Volunteers".equals(readerName)) {
			CatalogRequest readerCategory = new CatalogRequest(10);
			readerCategory.setMachineType(readerName);
			readerCategory.setSubtype(readerName);
			this.addHistoryRecord(BrowseAction.OPEN_BOOK, readerCategory);
		}
	}

	/**
	 * Each call opens its own database and closes it in finally, so a failed insert does not leave
	 * the connection open.
	 */
	void addHistoryRecord(BrowseAction action, CatalogRequest category) {
		BrowseHistoryEntry entry = new BrowseHistoryEntry();
		entry.setTimestamp(System.currentTimeMillis());
		entry.setAction(action);
		entry.setSequence(category.getType());
		entry.setTitle(category.getSubtype());
		entry.setAuthor(category.getMachineType());
		BookDatabase bookDatabase = new BookDatabase(context);
		bookDatabase.open();
		try {
			bookDatabase.insertActivity(entry);
		} finally {
			bookDatabase.close();
		}
	}

	/**
	 * Build and return the list of categories that should be displayed to the
	 * user: the new books category, then the saved user selections or the
	 * default categories, then positively scored categories from the browse
	 * history, up to seven entries.
	 */
	List getDisplayCategories() {
		BookDatabase bookDatabase = new BookDatabase(context);
		bookDatabase.open();
		try {
			List<BrowseHistoryEntry> entries = bookDatabase
					.getRecentActivities(100);
			// Keys are grouped by the request's equals and hashCode, so entries with the same
			// type, subtype and machine type add into one total.
			Map<CatalogRequest, Integer> categories = new HashMap<CatalogRequest, Integer>();
			// aggregate weights of browse events
			for (BrowseHistoryEntry entry : entries) {
				CatalogRequest request = new CatalogRequest(entry.getSequence());
				request.setSubtype(entry.getTitle());
				request.setMachineType(entry.getAuthor());
				// Actions not listed keep an increment of 0, so they still create a key with a
				// zero score, which is never suggested.
				int increment = 0;
				switch (entry.getAction()) {
				case OPEN_BOOK:
					increment = 1;
					break;
				case USE_CATEGORY:
					increment = 2;
					break;
				case OPEN_VIEW:
					increment = 10;
					break;
				case CLOSE_VIEW:
					increment = -5;
					break;
				}
				Integer total = categories.get(request);
				if (total == null) {
					total = 0;
				}
				categories
						.put(request, total + increment);
			}
			// pick highlights
			List<CatalogRequest> results = new ArrayList<CatalogRequest>();
			CatalogRequest whatsNew = new CatalogRequest(1);
			Integer newScore = categories.get(whatsNew);
			// A missing score means no history, so the category is offered; a score of zero or
			// less hides it. For example, one OPEN_VIEW (+10) and two CLOSE_VIEW (-10) give 0,
			// which hides it.
			if (newScore == null || newScore > 0) {
				// is valid or not known
				if (bookDatabase
						.countListsWithFlag(2) > 0) {
					// is applicable
					results.add(whatsNew);
				}
				// Removal stops the suggestion loop below from adding it a second time. A hidden
				// category stays in the map, but with a score of zero or less it falls after the
				// loop's break.
				categories.remove(whatsNew);
			}
			String savedCategories = PreferenceManager
					.getDefaultSharedPreferences(
							LibriVoxApplication.getInstance()).getString(
							"displayCategories", null);
			// An empty string, which saveDisplayCategories writes when no listed category was
			// selectable, counts the same as no saved choice.
			if (savedCategories == null || savedCategories.isEmpty()) {
				// no user selections
				CatalogRequest activeCategory = new CatalogRequest(0);
				Integer activeScore = categories.get(activeCategory);
				if (activeScore == null || activeScore > 0) {
					// is valid or not known
					if (bookDatabase
							.countListsWithFlag(1) > 0) {
						// is applicable
						results.add(activeCategory);
					}
					categories.remove(activeCategory);
				}
				CatalogRequest allAuthors = new CatalogRequest(2);
				Integer allScore = categories.get(allAuthors);
				if (allScore == null || allScore > 0) {
					results.add(allAuthors);
					categories.remove(allAuthors);
				}
				CatalogRequest recommendations = new CatalogRequest(3);
				if (SettingsActivity.isAdFree(context)) {
					Integer recommendationsScore = categories.get(recommendations);
					if (recommendationsScore == null || recommendationsScore > 0) {
						results.add(recommendations);
						categories.remove(recommendations);
					}
				}
				else {
					categories.remove(recommendations);
				}
				CatalogRequest search = new CatalogRequest(6);
				Integer searchScore = categories.get(search);
				if (searchScore == null || searchScore > 0) {
					results.add(search);
					categories.remove(search);
				}
			} else {
				// Each comma-separated item must parse as an integer; Integer.valueOf throws
				// NumberFormatException otherwise.
				String[] split = savedCategories.split(",");
				for (String numString : split) {
					int num = Integer.valueOf(numString);
					CatalogRequest saved = new CatalogRequest(num);
					if (!results.contains(saved)) {
						results.add(saved);
					}
					categories.remove(saved);
				}
			}
			// add in other suggested categories
			Map<CatalogRequest, Integer> sortedCategories = sortByValue(categories);
			for (Map.Entry<CatalogRequest, Integer> entry : sortedCategories
					.entrySet()) {
				// Scores are descending, so the first value of zero or less means every later one
				// is also zero or less.
				if (entry.getValue() <= 0) {
					// only add categories when values are positive
					break;
				}
				if (!results.contains(entry.getKey())) {
					results.add(entry.getKey());
				}
				// The limit is checked only after an add. The highlight steps add at most five
				// requests, so the list tops out at seven.
				if (results.size() >= 7) {
					break;
				}
			}
			return results;
		} finally {
			bookDatabase.close();
		}
	}

	/**
	 * Only these request types can be saved as display choices; saveDisplayCategories skips any
	 * other type.
	 */
	static private final Integer[] CATEGORY_IDS = { 0, 1, 2, 3, 6, 7, 11 };

	/**
	 * Remember the first 3 selectable categories of the given list as the
	 * categories to display.
	 */
	static void saveDisplayCategories(List categories) {
		// For types [5, 0, 0, 2, 3, 6], 5 is skipped, the second 0 is skipped because 0 was
		// removed from the set, and the result is "0,2,3".
		Set<Integer> availableCategories = new HashSet<Integer>(Arrays.asList(CATEGORY_IDS));
		List<Integer> custom = new ArrayList<Integer>(3);
		for (Object object : categories) {
			CatalogRequest category = (CatalogRequest) object;
			if (!availableCategories.contains(category.getType())) {
				continue; // not a selectable category, or already taken
			}
			custom.add(category.getType());
			// The break comes before the removal, so the third type is never taken out of the set;
			// this has no effect because the loop ends.
			if (custom.size() == 3) {
				break; // that's all we need
			}
			availableCategories.remove(category.getType());
		}
		String joined = TextUtils.join(",", custom);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(LibriVoxApplication.getInstance());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("displayCategories", joined);
		editor.apply();
	}

	/**
	 * The order is fixed. Types 0, 1, 7, 11 and 3 appear only when their database counts or the
	 * ad-free setting allow, and types 2, 4, 5, 12 and 6 are always included.
	 */
	static List getDefaultCategories() {
		CatalogApplication lv = LibriVoxApplication.getInstance();
		BookDatabase bookDatabase = new BookDatabase(lv);
		bookDatabase.open();
		List categories = new ArrayList();
		try {
			if (bookDatabase
					.countListsWithFlag(1) > 0)
				categories.add(new CatalogRequest(0));
			if (bookDatabase
					.countListsWithFlag(2) > 0)
				categories.add(new CatalogRequest(1));
			if (bookDatabase.countPurchasedBooks() > 0)
				categories.add(new CatalogRequest(7));
			if (bookDatabase.hasDownloadedBooks())
				categories.add(new CatalogRequest(11));
			categories.add(new CatalogRequest(2));
			if (SettingsActivity.isAdFree(lv))
				categories.add(new CatalogRequest(3));
			categories.add(new CatalogRequest(4));
			categories.add(new CatalogRequest(5));
			categories.add(new CatalogRequest(12));
			categories.add(new CatalogRequest(6));
		} finally {
			bookDatabase.close();
		} 
		return categories;
	}

	/**
	 * Deleting all activity rows resets every history score, so getDisplayCategories falls back to
	 * unscored behaviour.
	 */
	static void clearHistory() {
		CatalogApplication app = LibriVoxApplication.getInstance();
		BookDatabase bookDatabase = new BookDatabase(app);
		bookDatabase.open();
		try {
			bookDatabase.clearActivities();
		} finally {
			bookDatabase.close();
		}
	}

	/**
	 * Copies the entries into a LinkedHashMap in value order. Collections.sort is stable, so
	 * entries with equal scores keep the source map's iteration order.
	 */
	private static Map sortByValue(Map map) {
		List list = new LinkedList(map.entrySet());
		Collections.sort(list, new EntryValueComparator());
		Map result = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

}
