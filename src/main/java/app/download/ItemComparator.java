/*
 * A Comparator for download lists, chosen by kind. Kinds 0 and 1 order ListEntry rows (a movie or
 * a series group) by timestamp, ascending and descending respectively. Kind 2 orders Items by
 * createdAt, newest first. Any other kind orders Items by episode number, ascending, with a
 * missing episode counted as 0. Timestamps go through compareValues, which ranks null below any
 * value.
 */
package app.download;

import kotlin.NoWhenBranchMatchedException;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }


    @Override
    public final int compare(Object a, Object b) {

    switch (kind) {
        case 0: {
          ListEntry entryA = (ListEntry) a;
          Long aVal;
          // A movie row contributes its item's createdAt and a series row its group's
          // latestUpdated, so both kinds of row share one timeline.
          if (entryA instanceof MovieItem) {
            aVal = ((MovieItem) entryA).item.createdAt;
          } else {
            if (!(entryA instanceof SeriesItem)) {
              // Any ListEntry that is neither a movie nor a series cannot be ordered and throws
              // NoWhenBranchMatchedException.
              throw new NoWhenBranchMatchedException();
            }
            aVal = ((SeriesItem) entryA).group.latestUpdated;
          }
          ListEntry entryB = (ListEntry) b;
          Long bVal;
          if (entryB instanceof MovieItem) {
            bVal = ((MovieItem) entryB).item.createdAt;
          } else {
            if (!(entryB instanceof SeriesItem)) {
              throw new NoWhenBranchMatchedException();
            }
            bVal = ((SeriesItem) entryB).group.latestUpdated;
          }
          // Ascending order: for example, createdAt 100 against latestUpdated 200 returns a
          // negative number, so the movie comes first.
          return ComparisonsKt.compareValues(aVal, bVal);
        }
        // Uses the same key extraction as kind 0, but reads b first and swaps the final arguments
        // so that larger timestamps sort first.
        case 1: {
          ListEntry entryB2 = (ListEntry) b;
          Long bVal2;
          if (entryB2 instanceof MovieItem) {
            bVal2 = ((MovieItem) entryB2).item.createdAt;
          } else {
            if (!(entryB2 instanceof SeriesItem)) {
              throw new NoWhenBranchMatchedException();
            }
            bVal2 = ((SeriesItem) entryB2).group.latestUpdated;
          }
          ListEntry entryA2 = (ListEntry) a;
          Long aVal2;
          if (entryA2 instanceof MovieItem) {
            aVal2 = ((MovieItem) entryA2).item.createdAt;
          } else {
            if (!(entryA2 instanceof SeriesItem)) {
              throw new NoWhenBranchMatchedException();
            }
            aVal2 = ((SeriesItem) entryA2).group.latestUpdated;
          }
          // For example, a=100 and b=200 give compareValues(200, 100) > 0, so b sorts before a.
          return ComparisonsKt.compareValues(bVal2, aVal2);
        }
        case 2:
          // Reversed arguments put the newest first; a null createdAt compares lowest, so it ends
          // up last.
          return ComparisonsKt.compareValues(((Item)b).createdAt, ((Item)a).createdAt);
        default:
          // A null episode becomes 0, so it sorts ahead of episode 1. For example, episodes null,
          // 3 and 1 order as null, 1, 3.
          Integer aEp = ((Item)a).episode != null ? ((Item)a).episode.intValue() : 0;
          Integer bEp = ((Item)b).episode != null ? ((Item)b).episode.intValue() : 0;
          return ComparisonsKt.compareValues(aEp, bEp);
      }

       
    }
   
}
