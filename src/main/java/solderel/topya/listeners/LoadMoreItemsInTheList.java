package solderel.topya.listeners;

/**
 * Called by an adapter when its last row is bound, so the host loads the next page.
 */
public interface LoadMoreItemsInTheList {
    void loadMore(String loadedUntil);
}
