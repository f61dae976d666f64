package app.callbacks;

/** Holds an iterable together with a mode value. */
public final class IndexedIterable {
    /**
     * Both fields are fixed at construction, and mode is stored alongside the items.
     */
    public final int mode;
    public final Iterable items;

    public IndexedIterable(Iterable items, int mode) {
        this.mode = mode;
        this.items = items;
    }
}
