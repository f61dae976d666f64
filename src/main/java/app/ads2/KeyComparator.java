package app.ads2;

import java.net.NetworkInterface;
import java.util.Comparator;

import y5.u_2;

public final class KeyComparator implements Comparator {
   public final int type;

   public KeyComparator(int type) {
      this.type = type;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.type) {
      case 0:
         return u_2.j(((Item)second).updatedAt, ((Item)first).updatedAt);
      case 1:
         return u_2.j(((Item)second).updatedAt, ((Item)first).updatedAt);
      case 2:
         return u_2.j(((NetworkInterface)first).getName(), ((NetworkInterface)second).getName());
      default:
         return u_2.j(((SubtitleCandidate)second).isSrt, ((SubtitleCandidate)first).isSrt);
      }
   }
}
