/*
 * Checks how the remote update document in Firestore decides what the first screen does next. Each
 * test writes that document, runs the main looper, starts ModeSelectActivity and reads the next
 * activity the application was asked to start. A mandatory newer version must lead to
 * ForceUpdateActivity, and an optional one must start nothing. A foreign installer, with installer
 * checking switched on, must lead to BlockedActivity.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote update config reaches every screen through App and ActivityGuard. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    @After
    public void reset() {
        // Both Firebase singletons are reset after every test, so one test's documents and
        // signed-in user never reach the next.
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
    }

    /**
     * Fields are alternating key and value arguments for StartTest.map. The looper is idled
     * between the write and the start so that work posted by the write has run before the screen
     * opens.
     */
    private Intent openAfterConfig(Object... fields) throws Exception {
        FirebaseFirestore.getInstance().collection("app_config").document("update").set(StartTest.map(fields));
        shadowOf(Looper.getMainLooper()).idle();
        Screens.start(new Intent(RuntimeEnvironment.getApplication(), ModeSelectActivity.class));
        // Gives null when nothing was started, which is exactly what optionalUpdateLeavesTheScreen
        // asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mandatoryNewerVersionOpensForceUpdate() throws Exception {
        Intent next = openAfterConfig("versionCode", 5L, "mandatory", true, "tamperEnabled", false);
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void optionalUpdateLeavesTheScreen() throws Exception {
        Intent next = openAfterConfig("versionCode", 5L, "mandatory", false, "tamperEnabled", false);
        assertEquals(null, next);
    }

    @Test
    public void installerOutsideThePlayStoreIsBlockedWhenTheConfigAsks() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Records a non-store package as the installer of the app under test, the condition the
        // tamperInstaller flag is expected to act on.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.example.sideload");
        Intent next = openAfterConfig("versionCode", 1L, "tamperInstaller", true);
        assertEquals(BlockedActivity.class.getName(), next.getComponent().getClassName());
    }
}
