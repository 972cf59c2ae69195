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
     * Whether loadBooks answers the query a page at a time (from its page offset) rather than
     * all in one.
     */
    public abstract boolean isPaged(CatalogRequest query);
    public abstract List<BookItem> loadBooks(CatalogRequest query, int pageIndex);
    public List<BookItem> searchBooks(String terms, int pageIndex);
}
