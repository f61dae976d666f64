package app.callback;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import app.feed.ReportAdapter2;

import kotlin.Unit;

import okhttp3.OkHttpClient;

import kotlin.jvm.functions.Function0;

/**
 * Returns a dependency chosen by type. Firestore and Auth branches hand back the SDK singletons,
 * so repeated calls share one object. OkHttpClient, Gson and ReportAdapter2 branches build a fresh
 * instance on every call.
 */
public final class DependencyFactory implements Function0 {

    public final int type;

    /**
     * The owner argument is ignored; this constructor always sets type 0, which yields Unit.
     */
    public DependencyFactory(Object owner) {
        this.type = 0;
    }

    public DependencyFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Boolean.TRUE;
            case 2:
                return FirebaseFirestore.getInstance();
            case 3:
            {
                return FirebaseFirestore.getInstance();
            }
            case 4:
                // Each new OkHttpClient has its own connection pool and threads, so callers should
                // keep one rather than invoke repeatedly.
                return new OkHttpClient();
            case 5:
                return new Gson();
            case 6:
                return kotlin.Unit.INSTANCE;
            case 7:
                return new OkHttpClient();
            case 8:
                return FirebaseFirestore.getInstance();
            case 9:
                return FirebaseAuth.getInstance();
            case 10:
                return kotlin.Unit.INSTANCE;
            case 11:
                return FirebaseFirestore.getInstance();
            case 12:
                return new OkHttpClient();
            case 13:
                return FirebaseFirestore.getInstance();
            case 14:
                return FirebaseAuth.getInstance();
            case 15:
                return new ReportAdapter2();
            case 16:
                return new OkHttpClient();
            case 17:
                OkHttpClient client = new OkHttpClient();
                return client;
            case 18: {
                FirebaseAuth instance = FirebaseAuth.getInstance();
                return instance;
            }
            case 19: {
                FirebaseFirestore instance = FirebaseFirestore.getInstance();
                return instance;
            }
            case 20:
                FirebaseFirestore instance = FirebaseFirestore.getInstance();
                return instance;
            case 21:
                return FirebaseAuth.getInstance();
            case 22:
                return FirebaseAuth.getInstance();
            case 23:
                return new OkHttpClient();
            case 24:
                return new Gson();
            case 25:
                final FirebaseFirestore instance2 = FirebaseFirestore.getInstance();
                return instance2;
            case 26:
                return new ReportAdapter2();
            case 27:
                return FirebaseFirestore.getInstance();
            // Type 28 and every value outside 0 to 27 are Crashlytics thread checks, kept in
            // DependencyFactoryLibrary.
            default:
                throw new IllegalArgumentException("DependencyFactory: no branch for type " + this.type);
        }
    }
}
