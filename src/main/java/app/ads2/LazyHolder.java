package app.ads2;

import cc.k_2;

public abstract class LazyHolder {
   public static final k_2 lazyInstance$delegate =
         b2.i.N(new com.google.firebase.crashlytics.internal.concurrency.b_2(17));
}
