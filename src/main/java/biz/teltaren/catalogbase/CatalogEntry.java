/*
 * Abstract catalog entry with an id, name, description, favorite and offline flags, a parent entry
 * and a query; subclasses supply every member except toString.
 */
package biz.teltaren.catalogbase;

import java.util.List;

public abstract class CatalogEntry {
    public abstract String getDescription();

    public abstract String getId();

    public abstract String getName();

    public abstract boolean isFavorite();

    /**
     * Returns the name, so an entry prints as its name wherever toString is used.
     */
    @Override
    public String toString() {
        return getName();
    }

    public abstract CatalogRequest getQuery();

    public abstract CatalogEntry getParent();

    public abstract void setBooks(List<BookItem> books);

    public abstract void setId(String id);

    public abstract void setFavorite(boolean favorite);

    public abstract boolean isOffline();

    public abstract void refresh();

    public abstract void clear();
}
