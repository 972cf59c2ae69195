package biz.teltaren.catalogbase;

/**
 * Told when a book list has been saved, so a view that shows the lists can load them again.
 */
public interface ListUpdateCallback {
    void onListUpdated();
}
