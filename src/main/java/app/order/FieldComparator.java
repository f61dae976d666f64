/*
 * Comparator with two modes fixed at construction: mode 0 treats sources as an array of selector
 * functions and orders by them one key after another, while any other mode treats sources as a
 * Scorer and orders by descending score.
 */
package app.order;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

import scoring.Scorer;

import utils.CloseUtils;

public final class FieldComparator implements Comparator {
    public final int mode;
    public final Object sources;

    public FieldComparator(Object sources, int mode) {
        this.mode = mode;
        this.sources = sources;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // Compares by each selector in turn until one of them differs.
                for (Function1 selector : (Function1[]) this.sources) {
                    int result = CloseUtils.compareValues((Comparable) selector.invoke(first), (Comparable) selector.invoke(second));
                    if (result != 0) {
                        return result;
                    }
                }
                // An empty selector array, or all keys equal, gives 0.
                return 0;
            default:
                // Higher scores sort first.
                Scorer scorer = (Scorer) this.sources;
                // For example, with first scoring 3 and second 7 the result is 4, so first is
                // placed after second.
                return scorer.score(second) - scorer.score(first);
        }
    }
}
