/*
 * Search state shared with LoadItemsTask: setQuery decides between a fresh load and local
 * filtering, applyQuery and loadNextPage start no task while one is loading, and a query arriving
 * mid-load is queued through pending.
 */
package biz.teltaren.catalogbase;

class SearchController {
    final CatalogFragment c;
    String query;
    int page;
    boolean loading;
    boolean pending;
    boolean reset;
    boolean moreToLoad;
    boolean failed;

    SearchController(CatalogFragment c) {
        this.c = c;
        page = 0;
        loading = false;
        pending = false;
        reset = true;
        moreToLoad = true;
        failed = false;
        // Query starts null, so this runs the first load with an empty query.
        setQuery("");
    }

    void setQuery(String newQuery) {
        if (failed) { // Force a search even when current and new are the same
            moreToLoad = true;
            failed = false;
            query = null;
        }
        if (!newQuery.equals(query))
            applyQuery(newQuery);
    }

    void refresh() {
        if (failed) {
            setQuery(query);
        }
    }

    void applyQuery(String newQuery) {
        query = newQuery;
        // Once a filtering load has finished, moreToLoad is false and later queries filter the
        // loaded list instead of fetching.
        if (moreToLoad || !c.filtering) {
            moreToLoad = !c.filtering;
            page = 0;
            reset = true;
            if (loading) {
                pending = true;
            } else {
                LoadItemsTask task = new LoadItemsTask(this);
                task.execute();
            }
        } else {
            if (c.listsAdapter != null)
                c.listsAdapter.getFilter().filter(newQuery);
        }
    }

    void loadNextPage() {
        // Skips while loading, after the last page, or after a failure.
        if (!loading && moreToLoad) {
            reset = false;
            LoadItemsTask task = new LoadItemsTask(this);
            task.execute();
        }
    }
}
