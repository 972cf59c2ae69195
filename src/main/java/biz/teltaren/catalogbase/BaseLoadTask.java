/*
 * Base for catalog loaders: the request stored by setCallback stays in callback for subclasses to
 * read.
 */
package biz.teltaren.catalogbase;

import java.util.concurrent.Callable;

/**
 * Callable carrying a CatalogRequest
 */
public abstract class BaseLoadTask implements Callable {

    protected CatalogRequest callback;

    public void setCallback(CatalogRequest callback) {
        this.callback = callback;
    }
}
