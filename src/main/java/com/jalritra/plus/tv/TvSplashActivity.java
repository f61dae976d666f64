/*
 * Splash screen that sends a user who is not signed in to TvAuthActivity. For a signed-in user it
 * waits for VodSourceConfig, reads local contents, refreshes them only when that read is null or
 * empty, then opens TvHomeActivity. The steps chain through ActivitySupplier selector 2 and
 * SplashCallback selectors 1 and 0. Both the loaded and refreshed branches end at goHomeOnce,
 * whose navigated flag turns repeat calls into no-ops.
 */
package com.jalritra.plus.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalritra.app.R;
import com.jalritra.plus.repository.VodRepository;
import com.jalritra.plus.repository.VodSourceConfig;

import java.util.List;

import kotlin.Unit;
import androidx.appcompat.app.AppCompatActivity;

public final class TvSplashActivity extends AppCompatActivity {

    private final String TAG = "TvSplashActivity";
    /**
     * Set by the first goHomeOnce call. It is volatile so that a write made on one thread is seen
     * by callbacks on other threads.
     */
    private volatile boolean navigated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_splash);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the flow stops here. finish removes the splash so that pressing
        // back does not return to it.
        if (user == null) {
            Log.d(TAG, "No user -> going to TvAuthActivity");
            startActivity(new Intent(this, TvAuthActivity.class));
            finish();
        } else {
            // Selector 2 makes the supplier call startPrefetch once the source configuration is
            // ready.
            VodSourceConfig.INSTANCE.ensureLoaded(this, new ActivitySupplier(this, 2));
        }
    }

    public static Unit startPrefetch(TvSplashActivity activity) {
        activity.prefetchContentsAndGoHome();
        return Unit.INSTANCE;
    }

    private void prefetchContentsAndGoHome() {
        Log.d(TAG, "prefetchContentsAndGoHome: start");
        VodRepository.INSTANCE.getContents(this, new SplashCallback(this, 1));
    }

    public static Unit onContentsLoaded(TvSplashActivity activity, List contents) {
        // A null list and an empty list both count as having no local contents. For example, 0
        // cached items trigger refreshContents, while 12 items go straight home.
        if (contents == null || contents.isEmpty()) {
            Log.d(activity.TAG, "prefetchContentsAndGoHome: no local contents yet, calling refreshCache");
            VodRepository.INSTANCE.refreshContents(activity, new SplashCallback(activity, 0));
        } else {
            Log.d(activity.TAG, "prefetchContentsAndGoHome: contents already available (size=" + contents.size() + ") -> go Home");
            activity.goHomeOnce();
        }
        return Unit.INSTANCE;
    }

    /**
     * Navigates home whatever the refresh returns. A null list is logged as size=0 and still leads
     * to TvHomeActivity.
     */
    public static Unit onContentsRefreshed(TvSplashActivity activity, List refreshed) {
        Log.d(activity.TAG, "prefetchContentsAndGoHome: refreshCache completed with size="
                + (refreshed != null ? refreshed.size() : 0));
        activity.goHomeOnce();
        return Unit.INSTANCE;
    }

    /**
     * The flag is set before the UI work is posted, so a second callback arriving before
     * navigation runs returns early instead of starting TvHomeActivity twice.
     */
    private void goHomeOnce() {
        if (navigated) return;
        navigated = true;
        // Ensure we are on UI thread
        runOnUiThread(() -> navigateHome(this));
    }

    public static void navigateHome(TvSplashActivity activity) {
        // Skips navigation when the activity is already finishing or destroyed by the time the
        // posted work runs.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, TvHomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
