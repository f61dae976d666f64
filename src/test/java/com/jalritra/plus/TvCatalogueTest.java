/*
 * Checks the signed-in TV home against a catalogue served by a local MockWebServer: the home rows,
 * the Filmes and Séries grids, favourites from Firestore, and search. Setup runs serve, which sets
 * the dispatcher, writes the Firestore config naming the server URL and signs in, and then launch.
 * launch goes through the TV launcher and runs the main looper in real time, because the catalogue
 * arrives over the network. Clicks go through click, which finds a visible TextView by exact text
 * and clicks its nearest ancestor that has a listener. assertOpens reads the next started intent
 * to check the target screen and the ContentItem it received.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.tv.TvHomeActivity;
import com.jalritra.plus.tv.TvMovieDetailsActivity;
import com.jalritra.plus.tv.TvSearchActivity;
import com.jalritra.plus.tv.TvSeriesDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Home rows, films and series grids, favourites and search: the TV face signed in, catalogue from a local server. */
@RunWith(RobolectricTestRunner.class)
public class TvCatalogueTest {
    /**
     * A new server for each test instance; reset shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Two films, one series and one channel, each with its own addedAt and genres. The tests rely
     * on Matrix and Amelie being films, Breaking Bad being the only series, and Amelie being alone
     * in Romance, which is shown as "Romance (1)".
     */
    private static final String CATALOGUE = "["
            + item("m1", 603, "Matrix", "movie", "2026-01-03", "[\"Action\"]") + ","
            + item("m2", 604, "Amelie", "movie", "2026-01-02", "[\"Romance\"]") + ","
            + item("s1", 1396, "Breaking Bad", "series", "2026-01-01", "[\"Drama\"]") + ","
            + item("c1", 1, "Canal Um", "channel", "2026-01-04", "[]") + "]";

    /**
     * Builds one catalogue entry by pasting the arguments in raw. The id and title must not
     * contain quotes, and genres must already be a JSON array such as "[\"Drama\"]".
     */
    private static String item(String id, int tmdbId, String title, String type, String addedAt, String genres) {
        return "{\"id\":\"" + id + "\",\"tmdbId\":" + tmdbId + ",\"title\":\"" + title + "\",\"overview\":\"\","
                + "\"posterPath\":\"\",\"backdropPath\":\"\",\"type\":\"" + type + "\",\"viewingLink\":\"\",\"views\":1,"
                + "\"addedAt\":\"" + addedAt + "\",\"isPremium\":false,\"isKids\":false,\"genres\":" + genres + "}";
    }

    @After
    public void reset() throws Exception {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        server.shutdown();
    }

    /** Serves the catalogue, names it in Firestore, signs in and opens the TV launcher (splash, then home). */
    private Activity home() throws Exception {
        serve();
        return launch();
    }

    private void serve() throws Exception {
        // A dispatcher, unlike enqueue, answers every request with the same catalogue however many
        // times the screens fetch it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(CATALOGUE);
            }
        });
        server.start();
        // The same URL goes into both vod_source (json mode) and contents, so either lookup
        // reaches this server.
        String url = server.url("/catalog.json").toString();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("app_config").document("vod_source").set(StartTest.map("mode", "json", "jsonUrl", url));
        db.collection("app_config").document("contents").set(StartTest.map("url1", url));
        StartTest.signIn("tv@example.com");
    }

    private Activity launch() throws Exception {
        Activity shown = Screens.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        // Fails early if the splash went somewhere else, for example to sign-in when no user is
        // signed in.
        assertEquals(TvHomeActivity.class, shown.getClass());
        // The home's rows fill in after the launch returns, hence the extra settle.
        settle(1500);
        return shown;
    }

    /**
     * Runs the main looper for about ms milliseconds of wall-clock time, idling every 50 ms so
     * that work posted from network threads gets run. The last idle picks up anything posted
     * during the final sleep.
     */
    private static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the same home activity: the tab chips switch content inside home instead of opening
     * a screen, so callers keep using it.
     */
    private static Activity chip(Activity home, int id) throws Exception {
        home.findViewById(id).performClick();
        settle(1500);
        return home;
    }

    /** Clicks the nearest clickable ancestor of the visible text. */
    private static void click(Activity activity, String text) {
        // Takes the first match in a depth-first walk, then climbs to the first ancestor with a
        // click listener, because a card's title TextView is not itself the clickable view.
        View view = find(activity.getWindow().getDecorView(), text);
        // Putting the texts on screen into the message shows what was there instead.
        if (view == null) throw new AssertionError(text + " not shown in " + Screens.texts(activity));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden or gone view cuts off its whole subtree, so text on an inactive tab is not
        // matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals is an exact, case-sensitive comparison of the shown characters, so
        // "Romance" does not match "Romance (1)".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Each call removes one intent from the shadow application's queue, so two calls check two
     * starts in a row.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, String title) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The detail screens receive the item as a Serializable under content_item. Its title
        // shows which card was clicked.
        assertEquals(title, ((com.jalritra.plus.model.ContentItem) next.getSerializableExtra("content_item")).getTitle());
    }

    // ---- one test per job ----

    @Test
    public void homeShowsCatalogueRowsAndOpensACard() throws Exception {
        Activity home = home();
        List<String> texts = Screens.texts(home);
        // Section title of the recently-added row.
        assertTrue(texts.toString(), texts.contains("Adicionados recentemente"));
        assertTrue(texts.toString(), texts.contains("Matrix"));
        click(home, "Amelie");
        assertOpens(TvMovieDetailsActivity.class, "Amelie");

        // The mode switch asks for confirmation in an AlertDialog. The positive button saves
        // mobile mode and starts the mode chooser.
        home.findViewById(R.id.btnMobileMode).performClick();
        settle(300);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals("mobile", home.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE).getString("app_mode", null));
        assertEquals(ModeSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void filmsAndSeriesGridsListCategoriesAndOpenACard() throws Exception {
        Activity home = chip(home(), R.id.chipFilmes);
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Matrix") && texts.contains("Amelie"));
        // The films grid leaves out the series entry.
        assertFalse(texts.toString(), texts.contains("Breaking Bad"));
        click(home, "Matrix");
        assertOpens(TvMovieDetailsActivity.class, "Matrix");

        chip(home, R.id.chipSeries);
        texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Breaking Bad"));
        // The series grid in turn leaves out the films.
        assertFalse(texts.toString(), texts.contains("Matrix"));
        click(home, "Breaking Bad");
        assertOpens(TvSeriesDetailsActivity.class, "Breaking Bad");
    }

    @Test
    public void filmsGridReadsAnXtreamServer() throws Exception {
        // Answers by the Xtream action query parameter. String.valueOf turns a missing parameter
        // into "null", which falls through to the empty-list default.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String action = String.valueOf(request.getRequestUrl().queryParameter("action"));
                switch (action) {
                    // Category 7 is the only category and stream 11 belongs to it, so the grid
                    // should show both Aventura and Duna.
                    case "get_vod_categories": return new MockResponse().setBody("[{\"category_id\":\"7\",\"category_name\":\"Aventura\"}]");
                    case "get_vod_streams": return new MockResponse().setBody("[{\"stream_id\":\"11\",\"name\":\"Duna\",\"category_id\":\"7\","
                            + "\"added\":\"1700000000\",\"tmdb_id\":\"438631\",\"stream_icon\":\"\"}]");
                    default: return new MockResponse().setBody("[]");
                }
            }
        });
        server.start();
        // xtream mode with the server root as host and test credentials. The empty
        // xtreamCatalogUrl leaves the grid to the player API replies.
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source").set(StartTest.map("mode", "xtream",
                "host", server.url("/").toString(), "username", "ana", "password", "pw", "xtreamCatalogUrl", ""));
        StartTest.signIn("tv@example.com");
        Activity home = chip(launch(), R.id.chipFilmes);
        List<String> texts = Screens.texts(home);
        // The streams arrive after the categories; on a busy machine later than the chip's settle.
        for (int i = 0; i < 40 && !texts.contains("Duna"); i++) {
            // At most 40 rounds of 250 ms, about 10 s, before the assertion reports the texts that
            // are shown.
            settle(250);
            texts = Screens.texts(home);
        }
        assertTrue(texts.toString(), texts.contains("Duna") && texts.contains("Aventura"));
        click(home, "Duna");
        assertOpens(TvMovieDetailsActivity.class, "Duna");
    }

    @Test
    public void favouritesFromFirestoreAreShownAndOpen() throws Exception {
        serve();
        // The uid exists only because serve has signed in, so the favourite is written under the
        // current user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Favourites are kept under data.favoritos as type and tmdbId entries. tmdbId 603 is
        // Matrix in the served catalogue.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(StartTest.map("data",
                StartTest.map("favoritos", Arrays.asList(StartTest.map("type", "movie", "tmdbId", 603L, "createdAt", 1L)))));
        Activity home = chip(launch(), R.id.chipFavoritos);
        // The favourites tab needs both the Firestore read and a catalogue match, hence the longer
        // settle.
        settle(3000);
        click(home, "Matrix");
        assertOpens(TvMovieDetailsActivity.class, "Matrix");
    }

    @Test
    public void searchFromHomeListsTheSearchServicesMatchAndAnEmptyQueryClears() throws Exception {
        // The search function (the stand-in) searches the catalogue examples/catalog.json.
        Activity home = chip(home(), R.id.chipBuscar);
        ((EditText) home.findViewById(R.id.tv_edit_search)).setText("MATRIX");
        home.findViewById(R.id.tv_btn_search).performClick();
        settle(3000);
        List<String> texts = Screens.texts(home);
        // "MATRIX" finds Matrix, so case does not matter, and an unrelated title such as Toy Story
        // must not be listed.
        assertTrue(texts.toString(), texts.contains("Matrix") && !texts.contains("Toy Story"));
        // The search button must be usable again after the search.
        assertTrue(home.findViewById(R.id.tv_btn_search).isEnabled());

        // Clearing toasts first lets the next assertion prove that a blank query shows none.
        ShadowToast.reset();
        ((EditText) home.findViewById(R.id.tv_edit_search)).setText("  ");
        home.findViewById(R.id.tv_btn_search).performClick();
        settle(500);
        assertNull(ShadowToast.getLatestToast());
        // A whitespace-only query empties the results list instead of searching.
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.tv_recycler_results)).getAdapter().getItemCount());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aFilmCategoryKeepsOnlyItsFilmsAndNoFavouritesShowTheEmptyText() throws Exception {
        Activity home = chip(home(), R.id.chipFilmes);
        // Category entries carry their film count. Romance holds only Amelie, so picking it must
        // drop Matrix.
        click(home, "Romance (1)");
        settle(1000);
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Amelie"));
        assertFalse(texts.toString(), texts.contains("Matrix"));

        chip(home, R.id.chipFavoritos);
        settle(1000);
        // No users document was seeded, so the favourites tab shows its empty text.
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("Nenhum favorito ainda"));
    }

    @Test
    public void searchScreenListsMatchingTitlesAndNothingForNoMatch() throws Exception {
        home();
        // The search screen is opened directly, after home() has configured and loaded the
        // catalogue.
        Activity search = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TvSearchActivity.class));
        settle(1500);
        EditText edit = search.findViewById(R.id.tv_edit_search);
        // A prefix is enough: "matr" matches Matrix but not Amelie.
        edit.setText("matr");
        search.findViewById(R.id.tv_btn_search).performClick();
        settle(1500);
        List<String> texts = Screens.texts(search);
        assertTrue(texts.toString(), texts.contains("Matrix"));
        assertFalse(texts.toString(), texts.contains("Amelie"));
        click(search, "Matrix");
        assertOpens(TvMovieDetailsActivity.class, "Matrix");

        // Words are matched one by one, in any order.
        edit.setText("bad breaking");
        search.findViewById(R.id.tv_btn_search).performClick();
        settle(1500);
        assertTrue(Screens.texts(search).toString(), Screens.texts(search).contains("Breaking Bad"));

        // A query that matches nothing leaves the results adapter with zero items.
        edit.setText("zzzz");
        search.findViewById(R.id.tv_btn_search).performClick();
        settle(1500);
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) search.findViewById(R.id.tv_recycler_results)).getAdapter().getItemCount());
    }
}
