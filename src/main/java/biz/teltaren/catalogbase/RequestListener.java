package biz.teltaren.catalogbase;

/**
 * Notify that the book list needs to switch to a different category.
 */
public interface RequestListener {

    /**
     * Called with the category to switch to.
     */
    void onRequest(final CatalogRequest request);

}
