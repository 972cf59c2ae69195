/*
 * Lists the kinds of browsing step that a history entry can record.
 */
package biz.teltaren.librivox;

public enum BrowseAction {
	OPEN_VIEW,
	CLOSE_VIEW,
	OPEN_BOOK,
	USE_CATEGORY
}
