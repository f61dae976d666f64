/*
 * Sorts content items by ascending rank looked up by tmdbId. Unknown ids map to Integer.MAX_VALUE,
 * so they sort after every ranked item. For ranks {10: 0, 20: 1}, items with ids 20, 30 and 10
 * sort as 10, 20, 30. Two unknown ids compare equal, so a stable sort keeps their input order.
 */
package app.callbacks;

import com.jalritra.plus.model.ContentItem;

import java.util.Comparator;
import java.util.HashMap;

/** Comparador que caso não encontre nas prioridades, empurra o item pro fim da lista. */
public final class TmdbIdRankComparator implements Comparator {
    public final int order;
    /**
     * Keys must equal the boxed value getTmdbId returns, because the lookup uses equals. Values
     * must be Integer, because the result is cast.
     */
    public final HashMap rankById;

    public TmdbIdRankComparator(HashMap rankById, int order) {
        this.order = order;
        this.rankById = rankById;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (this.order) {
            case 0:
                int i = this.rankById.get(((ContentItem) o).getTmdbId()) != null ? ((Integer) this.rankById.get(((ContentItem) o).getTmdbId())).intValue() : Integer.MAX_VALUE;
                int i2 = this.rankById.get(((ContentItem) o2).getTmdbId()) != null ? ((Integer) this.rankById.get(((ContentItem) o2).getTmdbId())).intValue() : Integer.MAX_VALUE;
                return kotlin.comparisons.ComparisonsKt.compareValues(Integer.valueOf(i), Integer.valueOf(i2));
            default:
                int i3 = this.rankById.get(((ContentItem) o).getTmdbId()) != null ? ((Integer) this.rankById.get(((ContentItem) o).getTmdbId())).intValue() : Integer.MAX_VALUE;
                int i4 = this.rankById.get(((ContentItem) o2).getTmdbId()) != null ? ((Integer) this.rankById.get(((ContentItem) o2).getTmdbId())).intValue() : Integer.MAX_VALUE;
                return kotlin.comparisons.ComparisonsKt.compareValues(Integer.valueOf(i3), Integer.valueOf(i4));
        }
    }
}
