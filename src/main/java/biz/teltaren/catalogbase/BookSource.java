package biz.teltaren.catalogbase;

import java.util.List;

/**
 * Paged access to books. pageIndex counts pages from 0, the value BookAdapter starts from and
 * returns to on reset.
 */
public interface BookSource {
    public abstract List<BookItem> fetchPage(String id, int pageIndex);
    public abstract List<BookItem> fetchSimilar(String id, int pageIndex);
    /**
     * Lets a caller check whether loadBooks can answer the query without a fetch.
     */
    public abstract boolean isCached(CatalogRequest query);
    public abstract List<BookItem> loadBooks(CatalogRequest query, int pageIndex);
    public List<BookItem> searchBooks(String terms, int pageIndex);
}
