package app.callback;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import kotlin.jvm.functions.Function0;

/**
 * The Crashlytics thread-check branches of the merged lambda DependencyFactory, moved here
 * unchanged: no project file uses these types, and Crashlytics does not expose the checks they
 * call, so this class is left out of the build.
 */
public final class DependencyFactoryLibrary implements Function0 {

    public final int type;

    public DependencyFactoryLibrary(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            // Type 28 takes c(); every other value falls through to a() below.
            case 28:
                return CrashlyticsWorkers.Companion.c();
            // Reached by any type outside 0 to 28, including negative values.
            default:
                return CrashlyticsWorkers.Companion.a();
        }
    }
}
