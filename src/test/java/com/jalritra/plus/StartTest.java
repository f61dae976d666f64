/*
 * Drives the app's entry screens the way a launcher would and checks where each start lands. The
 * TV launcher goes to sign-in, or to the TV home once a user is signed in and Firestore names a
 * catalogue served by a local MockWebServer. The phone launcher first asks for a mode and keeps
 * the choice in the "app_prefs" preferences. Firebase Auth and Firestore keep state between tests,
 * so each test ends with resetForTests and a server shutdown. The static signIn and map helpers
 * are also used by the other TV test classes to seed users and Firestore documents.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.tv.TvAuthActivity;
import com.jalritra.plus.tv.TvHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The TV splash and sign in, and the phone start and mode choice, from the launchers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server; only the tests
     * that need it enqueue responses and start it.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * The Firebase singletons keep the signed-in user and the stored documents. Clearing them here
     * stops one test's sign-in or config from changing where the next launcher start lands.
     */
    @After
    public void reset() {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Creates the account and then signs in with the same fixed password. The returned tasks are
     * not awaited here.
     */
    static void signIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
    }

    /** The phone launcher, the mobile mode, then home: the screen a signed-in user reaches by taps. */
    static Activity phoneHome() throws Exception {
        Activity choice = Screens.launch(Intent.CATEGORY_LAUNCHER);
        // Choosing the mobile mode is what moves the chooser on. follow then waits up to 1000 ms
        // for the screen it opens.
        choice.findViewById(R.id.btnModeMobile).performClick();
        return Screens.follow(choice, 1000);
    }

    /** From the phone launcher to the profile, then a tap on the item of its toolbar menu; the screen it opens. */
    static Activity profileMenu(int item) throws Exception {
        Activity home = phoneHome();
        home.findViewById(R.id.btnProfile).performClick();
        Activity profile = Screens.follow(home, 500);
        // The item is looked up first so that a hidden entry fails with its title instead of the
        // click silently doing nothing.
        android.view.MenuItem entry = ((androidx.appcompat.widget.Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(item);
        assertTrue(entry.getTitle() + " is hidden", entry.isVisible());
        ((androidx.appcompat.widget.Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        return Screens.follow(profile, 500);
    }

    /**
     * Builds a Firestore-style map from alternating keys and values: map("mode", "json",
     * "jsonUrl", url) gives {mode=json, jsonUrl=url}. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when the value of the last key is read. A repeated key keeps
     * its last value.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> out = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) out.put((String) keyValues[i], keyValues[i + 1]);
        return out;
    }

    @Test
    public void tvSplashSendsASignedOutUserToSignIn() throws Exception {
        Activity shown = Screens.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        assertEquals(TvAuthActivity.class, shown.getClass());
    }

    @Test
    public void tvSplashLoadsTheCatalogueThenOpensHomeOnce() throws Exception {
        // A one-item catalogue. Only the request path and the resulting screen are checked, not
        // its fields.
        server.enqueue(new MockResponse().setBody("[{\"id\":\"m1\",\"tmdbId\":603,\"title\":\"Matrix\",\"overview\":\"\","
                + "\"posterPath\":\"\",\"backdropPath\":\"\",\"type\":\"movie\",\"viewingLink\":\"\",\"views\":1,"
                + "\"addedAt\":\"2026-01-01\",\"isPremium\":false,\"isKids\":false}]"));
        server.start();
        String url = server.url("/catalog.json").toString();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Both config documents point at the same local URL: vod_source selects the json mode, and
        // contents names the catalogue.
        db.collection("app_config").document("vod_source").set(map("mode", "json", "jsonUrl", url));
        db.collection("app_config").document("contents").set(map("url1", url));
        signIn("tv@example.com");

        Activity shown = Screens.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);

        assertEquals(TvHomeActivity.class, shown.getClass());
        // takeRequest blocks until a request arrives, so this also proves the splash actually
        // fetched the catalogue path.
        assertEquals("/catalog.json", server.takeRequest().getPath());
        // The splash copies the chosen source mode into MegaPlay_prefs under vod_source_mode.
        assertEquals("json", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).getString("vod_source_mode", null));
        // Screens.opened records the started activity classes. A count of exactly 1 guards against
        // the splash starting home twice.
        assertEquals(1, java.util.Collections.frequency(Screens.opened, TvHomeActivity.class));
    }

    @Test
    public void phoneLauncherAsksTheModeThenOpensLoginWhenSignedOut() throws Exception {
        // With no saved app_mode, the phone launcher lands on the mode chooser.
        Activity choice = Screens.launch(Intent.CATEGORY_LAUNCHER);
        assertEquals(ModeSelectActivity.class, choice.getClass());

        choice.findViewById(R.id.btnModeMobile).performClick();
        Activity shown = Screens.follow(choice, 2000);

        assertEquals(LoginActivity.class, shown.getClass());
        // The choice is read back from the chooser's own "app_prefs" file.
        assertEquals("mobile", choice.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("app_mode", null));
    }

    @Test
    public void savedTvModeOpensTheTvFaceFromThePhoneLauncher() throws Exception {
        // commit writes synchronously, so the saved tv mode is in place before the launcher
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putString("app_mode", "tv").commit();
        assertEquals(TvAuthActivity.class, Screens.launch(Intent.CATEGORY_LAUNCHER).getClass());
    }

    @Test
    public void signedInPhoneUserGoesHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putString("app_mode", "mobile").commit();
        signIn("phone@example.com");
        // MainActivity is started directly. With mobile mode saved and a user signed in, it starts
        // InicioActivity and finishes itself; this is checked through the next recorded intent
        // rather than through follow.
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InicioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
