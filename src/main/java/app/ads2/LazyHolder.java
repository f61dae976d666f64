package app.ads2;

import com.google.firebase.FirebaseApp;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyHolder {
   /** The running Application (the context FirebaseApp was started with), looked up on first use. */
   public static final Lazy application =
         LazyKt.lazy(() -> FirebaseApp.getInstance().getApplicationContext());
}
