/*
 * Comparator whose order depends on type. Types 0 and 1 sort Item objects by updatedAt, newest
 * first, because second is compared with first. Type 2 sorts NetworkInterface objects by name in
 * ascending order. Any other value puts SubtitleCandidate objects with isSrt true before false
 * ones. compareValues treats null as smallest.
 */
package app.ads2;

import java.net.NetworkInterface;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class KeyComparator implements Comparator {
   public final int type;

   public KeyComparator(int type) {
      this.type = type;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.type) {
      case 0:
         return ComparisonsKt.compareValues(((Item)second).getUpdatedAt(), ((Item)first).getUpdatedAt());
      case 1:
         return ComparisonsKt.compareValues(((Item)second).getUpdatedAt(), ((Item)first).getUpdatedAt());
      case 2:
         return ComparisonsKt.compareValues(((NetworkInterface)first).getName(), ((NetworkInterface)second).getName());
      default:
         return ComparisonsKt.compareValues(((SubtitleCandidate)second).isSrt(), ((SubtitleCandidate)first).isSrt());
      }
   }
}
