/*
 * Sorts content items by a rank looked up in a shared map, with higher ranks first. Each call
 * builds the lookup key for both items, fetches the two ranks and compares them with the arguments
 * swapped. Swapping them turns the ascending order of compareValues into a descending one.
 */
package app.callbacks;

import com.jalritra.plus.model.ContentItem;

import java.util.Comparator;
import java.util.Map;

/** Orders content items by descending rank, looked up by "type:tmdbId"; missing ranks count as 0. */
public final class ContentItemRankComparator implements Comparator {
    /**
     * Selects a branch, but every branch runs the same key build, lookup and comparison, so the
     * result is the same for any value.
     */
    public final int order;
    /**
     * Values are cast to Long, so the map must store Long ranks. An Integer or any other value
     * throws ClassCastException during the sort.
     */
    public final Map rankMap;

    public ContentItemRankComparator(Map rankMap, int order) {
        this.order = order;
        this.rankMap = rankMap;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (this.order) {
            case 0:
                // The key comes from the second argument first. With ranks A=5 and B=2, compare(A,
                // B) takes r1=2 from B and r2=5 from A and returns a negative number, so A sorts
                // before B.
                String key1 = ((ContentItem) o2).getType() + ":" + ((ContentItem) o2).getTmdbId();
                // The map is read twice per key: once to test for null and once to unbox the
                // value.
                long r1 = this.rankMap.get(key1) != null ? ((Long) this.rankMap.get(key1)).longValue() : 0L;
                String key2 = ((ContentItem) o).getType() + ":" + ((ContentItem) o).getTmdbId();
                long r2 = this.rankMap.get(key2) != null ? ((Long) this.rankMap.get(key2)).longValue() : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(r1), Long.valueOf(r2));
            case 1:
                String key3 = ((ContentItem) o2).getType() + ":" + ((ContentItem) o2).getTmdbId();
                long r3 = this.rankMap.get(key3) != null ? ((Long) this.rankMap.get(key3)).longValue() : 0L;
                String key4 = ((ContentItem) o).getType() + ":" + ((ContentItem) o).getTmdbId();
                long r4 = this.rankMap.get(key4) != null ? ((Long) this.rankMap.get(key4)).longValue() : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(r3), Long.valueOf(r4));
            case 2:
                String key5 = ((ContentItem) o2).getType() + ":" + ((ContentItem) o2).getTmdbId();
                long r5 = this.rankMap.get(key5) != null ? ((Long) this.rankMap.get(key5)).longValue() : 0L;
                String key6 = ((ContentItem) o).getType() + ":" + ((ContentItem) o).getTmdbId();
                long r6 = this.rankMap.get(key6) != null ? ((Long) this.rankMap.get(key6)).longValue() : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(r5), Long.valueOf(r6));
            case 3:
                String key7 = ((ContentItem) o2).getType() + ":" + ((ContentItem) o2).getTmdbId();
                long r7 = this.rankMap.get(key7) != null ? ((Long) this.rankMap.get(key7)).longValue() : 0L;
                String key8 = ((ContentItem) o).getType() + ":" + ((ContentItem) o).getTmdbId();
                long r8 = this.rankMap.get(key8) != null ? ((Long) this.rankMap.get(key8)).longValue() : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(r7), Long.valueOf(r8));
            default:
                String key9 = ((ContentItem) o2).getType() + ":" + ((ContentItem) o2).getTmdbId();
                long r9 = this.rankMap.get(key9) != null ? ((Long) this.rankMap.get(key9)).longValue() : 0L;
                String key10 = ((ContentItem) o).getType() + ":" + ((ContentItem) o).getTmdbId();
                long r10 = this.rankMap.get(key10) != null ? ((Long) this.rankMap.get(key10)).longValue() : 0L;
                return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(r9), Long.valueOf(r10));
        }
    }
}
