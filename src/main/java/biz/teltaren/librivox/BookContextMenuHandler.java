/*
 * Builds and handles the long-press menu for a book. createContextMenu opens the book database and
 * adds an add-or-remove item for each list of type 5, then items for similar books, the author and
 * the reader. onMenuItemSelected reopens the database and runs the chosen action. The book seen
 * when the menu is built is kept in a field for the later selection, so menu creation must come
 * first. Searches go to the listener set through setRequestListener, and list changes end by
 * running the callback given to post.
 */
package biz.teltaren.librivox;

import android.view.ContextMenu;
import android.view.MenuItem;

import java.util.List;
import java.util.Set;

import biz.teltaren.catalogbase.BookItem;
import biz.teltaren.catalogbase.CatalogRequest;
import biz.teltaren.catalogbase.DetailsCallbacks;
import biz.teltaren.catalogbase.RequestListener;
import biz.teltaren.librivox.book.BookBase;
import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;
import biz.teltaren.librivox.resources.StringIds;

class BookContextMenuHandler implements DetailsCallbacks {

	private android.support.v4.app.FragmentActivity activity;
	private BookBase book;
	/**
	 * Runs after a book is added to or removed from a list. It is stored by post, not run there.
	 */
	private Runnable refreshCallback;
	private RequestListener listener;

	BookContextMenuHandler(android.support.v4.app.FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void post(Runnable refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	@Override
	public void setRequestListener(RequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void createContextMenu(ContextMenu menu, BookItem item, ContextMenu.ContextMenuInfo menuInfo) {
		// Remembered for onMenuItemSelected, which acts on the book of the last menu built.
		BookBase book = (BookBase)item;
		this.book = book;
		if (book != null) {
			BookDatabase db = new BookDatabase(activity);
			db.open();
			List<BookList> lists = null;
			Set<Integer> keys = null;
			try {
				lists = BookList.listByType(db, 5);
				keys = db.getListKeysForBook(book);
			} finally {
				db.close();
			}
			// Group 1 marks this menu's items; onMenuItemSelected ignores every other group.
			int groupId = 1;
			// Each item id is the list's index in the type-5 list order, so the selection handler
			// can find the list again by index. For example, the third list gets id 2 and order 2.
			for (int i=0; i<lists.size(); i++) {
				final BookList list = lists.get(i);
				if (keys.contains(list.getId())) {
					menu.add(groupId, i, i, activity.getString(StringIds.remove_from, list.getName()));
				} else {
					menu.add(groupId, i, i, activity.getString(StringIds.add_to, list.getName()));
				}
			}
			String author = book.getAuthorNames();
			String reader = book.getReader();
			String byText = activity.getString(StringIds.by, author);
			String readerText = activity.getString(StringIds.read_by, reader);
			String similarString = activity.getString(StringIds.similar_to, book.getTitle());

			// The extra items use negative ids so they never clash with list indices, and their
			// order values follow the lists. With 4 lists, "similar" sits at 4, the author item at
			// 5 and the reader item at 6.
			int first = lists.size();
			menu.add(groupId, -1, first, similarString);
			// The author item is left out when the author is null, empty, or the generic
			// multi-author name.
			if (author != null && !"".equals(author) && !"Various".equals(author)) {
				menu.add(groupId, -2, first + 1, byText);
			}
			// The reader item is left out in the same way for a missing or generic default reader
			// name.
			if (reader != null && !"".equals(reader) && !"LibriVox Volunteers".equals(reader)) {
				menu.add(groupId, -3, first +2, readerText);
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		// Returns true for every item, including items from other groups.
		boolean handled = true;
		if (item.getGroupId() == 1 && book != null) {
			BookDatabase db = new BookDatabase(activity);
			db.open();
			try {
				runMenuAction(item, db);
			} finally {
				db.close();
			}
		}
		return handled;
	}

	/**
	 * Maps the item id back to an action. The three negative ids each send a catalog request of a
	 * fixed type to the listener. Any other id is an index into the type-5 lists.
	 */
	private void runMenuAction(MenuItem item, BookDatabase db) {
		switch (item.getItemId()) {
		case -1:
			// Similar items to "XYZ"
			book.saveToDatabase(db);
			String title = book.getTitle();
			CatalogRequest request = new CatalogRequest(9);
			request.setSubtype(title);
			// The book's numeric id is passed as text in the machine type.
			request.setMachineType(String.valueOf(book.getLibrivoxId()));

			listener.onRequest(request);
			break;
		case -2:
			// Books by "ABC"
			request = new CatalogRequest(5);
			request.setSubtype(book.getAuthorNames());
			listener.onRequest(request);
			break;
		case -3:
			// Books read by "PQR"
			request = new CatalogRequest(10);
			request.setSubtype(book.getReader());
			// The reader name fills both the subtype and the machine type.
			request.setMachineType(book.getReader());
			listener.onRequest(request);
			break;
		default:
			// The lookup by index relies on listByType returning the lists in the same order as
			// when the menu was built.
			Set<Integer> keys = db.getListKeysForBook(book);
			BookList bookList = (BookList) BookList.listByType(db, 
					5).get(item.getItemId());
			// Membership decides which call is made: a book already in the list goes to
			// recordItemState, otherwise to recordItemUpdate. The refresh callback then runs.
			if (keys.contains(bookList.getId())) {
				bookList.recordItemState(db, book);
			} else {
				bookList.recordItemUpdate(db, book);
			}
			refreshCallback.run();
		}
	}

}
