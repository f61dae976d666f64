/*
 * Drives the phone screens end to end under Robolectric, with Firebase Auth and Firestore state
 * written directly and the catalogue served as JSON by a local MockWebServer. Most tests follow
 * the same order: serve the catalogue and point the config documents at it, sign in, open
 * InicioActivity, then tap views and follow each started activity. The repository's process-wide
 * cache is cleared before and after each test so every test loads the catalogue afresh. Helpers
 * walk view trees for visible text and keep only ContentItem entries from screen lists, so
 * assertions compare titles in order.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.model.ContentItem;
import com.jalritra.plus.repository.ContentsRepository;

import app.feed.LoadMoreViewHolder2;
import app.feed.MediaListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Sign in, home, films, series, search, my list and deep links (phone). */
@RunWith(RobolectricTestRunner.class)
public class PhoneCatalogueTest {
    /**
     * Three entries with addedAt descending in array order: m1 (genre Ação, 1999), m2 (Drama,
     * 2005) and s1 (a series, Drama, 2011). The films, genre, year and search tests below rely on
     * these exact values.
     */
    private static final String CATALOGUE = "["
            + item("m1", 603, "Matrix", "movie", "2026-01-03", "Ação", "1999") + ","
            + item("m2", 550, "Ação Final", "movie", "2026-01-02", "Drama", "2005") + ","
            + item("s1", 1399, "Reinos", "series", "2026-01-01", "Drama", "2011") + "]";

    /**
     * One server per test instance; reset shuts it down, and serveCatalogue starts it, so each
     * test serves at most one body.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Builds the JSON by plain concatenation with no escaping, so arguments must not contain
     * quotes or backslashes. The poster path is empty, the backdrop is derived from the id, and
     * the year goes under the key "Ano".
     */
    private static String item(String id, int tmdbId, String title, String type, String addedAt, String genre, String year) {
        return "{\"id\":\"" + id + "\",\"tmdbId\":" + tmdbId + ",\"title\":\"" + title + "\",\"overview\":\"\","
                + "\"posterPath\":\"\",\"backdropPath\":\"/b" + id + ".jpg\",\"type\":\"" + type + "\",\"viewingLink\":\"\","
                + "\"views\":1,\"addedAt\":\"" + addedAt + "\",\"isPremium\":false,\"isKids\":false,"
                + "\"genres\":[\"" + genre + "\"],\"Ano\":\"" + year + "\"}";
    }

    @After
    public void reset() throws Exception {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        server.shutdown();
        // Also cleared here, so a catalogue cached by this test is not left in the static
        // repository for a test class run afterwards.
        clearCatalogueCache();
    }

    /** The catalogue's memory cache lives as long as the process; each test stands for a new start. */
    @org.junit.Before
    public void clearCatalogueCache() throws Exception {
        // Reads the private field by name through reflection; renaming that field in
        // ContentsRepository makes every test here fail with NoSuchFieldException.
        java.lang.reflect.Field cache = ContentsRepository.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // Setting the cache to null on the singleton makes the next load fetch from the server
        // again.
        cache.set(ContentsRepository.INSTANCE, null);
    }

    /** Serves the catalogue at the address Firestore's config names. */
    private void serveCatalogue() throws Exception {
        serveCatalogue(CATALOGUE);
    }

    private void serveCatalogue(String body) throws Exception {
        // Every request, whatever its path, gets the same body, so the path in the URL only has to
        // be well formed.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        String url = server.url("/catalog.json").toString();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Both the JSON source config and the contents document name the same URL, so whichever of
        // the two the app reads, it reaches this server.
        db.collection("app_config").document("vod_source").set(StartTest.map("mode", "json", "jsonUrl", url));
        db.collection("app_config").document("contents").set(StartTest.map("url1", url));
    }

    private Activity home() throws Exception {
        serveCatalogue();
        return openHome();
    }

    private Activity openHome() throws Exception {
        // Signing in before the start means the home opens as a signed-in user and does not route
        // to login.
        StartTest.signIn("phone@example.com");
        Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), InicioActivity.class));
        Screens.follow(home, 1500);
        // Returns the started home itself, not whatever follow returned.
        return home;
    }

    /**
     * Pops the next intent the application was asked to start, or null; some callers use it only
     * to drain the queue.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity navigate(Activity from, int itemId) throws Exception {
        // Drains an earlier started intent so the queue holds only what the tab selection starts.
        next();
        ((BottomNavigationView) from.findViewById(R.id.bottomNavigation)).setSelectedItemId(itemId);
        return Screens.follow(from, 1500);
    }

    /**
     * Entries that are not ContentItem are skipped, so rows of other kinds in a list do not appear
     * in the titles.
     */
    private static List<String> titles(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) if (o instanceof ContentItem) out.add(((ContentItem) o).getTitle());
        return out;
    }

    private static List<String> texts(android.app.Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first, in child order; buttons and edit fields are TextView subclasses, so their texts
     * are collected too.
     */
    private static void collect(android.view.View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersFromLoginAndLandsHome() throws Exception {
        serveCatalogue();
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.buttonGoToRegister).performClick();
        Activity register = Screens.follow(login, 500);
        // The register link must open RegisterActivity before the form is filled.
        assertEquals(RegisterActivity.class, register.getClass());

        type(register, R.id.editName, "Ana");
        type(register, R.id.editEmail, "ana@example.com");
        type(register, R.id.editPassword, "secret1");
        type(register, R.id.editConfirmPassword, "secret1");
        register.findViewById(R.id.buttonRegister).performClick();
        Activity shown = Screens.follow(register, 1500);

        assertEquals(InicioActivity.class, shown.getClass());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The profile is stored under a nested "data" map in the users document keyed by the new
        // uid.
        Map<?, ?> data = (Map<?, ?>) FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .getResult().get("data");
        assertEquals("Ana", data.get("nome"));
        assertEquals(false, data.get("premium"));
    }

    @Test
    public void signInFormsCheckTheirFields() throws Exception {
        // Creates the account and signs out again, so login starts signed out with an existing
        // account to match against.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bia@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TextView error = login.findViewById(R.id.textError);

        // Empty email and password must show the fill-in error without any sign-in attempt.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Preencha e-mail e senha.", error.getText().toString());

        login.findViewById(R.id.textForgotPassword).performClick();
        assertEquals("Informe um e-mail para recuperar a senha.", error.getText().toString());

        // The Google button starts an activity for result; answering it with RESULT_CANCELED and
        // no data must show the Google error text.
        login.findViewById(R.id.buttonGoogleLogin).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Erro ao autenticar com Google. Veja logs para detalhes.", error.getText().toString());

        type(login, R.id.editEmail, "bia@example.com");
        // With an email entered, the reset request goes out and a dialog confirms it without
        // saying whether the account exists.
        login.findViewById(R.id.textForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(
                "Se o e-mail bia@example.com estiver cadastrado, enviamos um link para redefinir sua senha."));

        // A wrong password must leave the error text set and nobody signed in.
        type(login, R.id.editPassword, "wrong99");
        login.findViewById(R.id.buttonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.getText().toString().startsWith("Falha na autenticação."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.editPassword, "secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right password starts InicioActivity, read from the application's queue of started
        // intents.
        assertEquals(InicioActivity.class.getName(), next().getComponent().getClassName());

        Activity register = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        TextView registerError = register.findViewById(R.id.textErrorRegister);
        type(register, R.id.editName, "Caio");
        type(register, R.id.editEmail, "caio@example.com");
        type(register, R.id.editPassword, "secret1");
        // Passwords differ while the email is valid, so only the mismatch check can fire.
        type(register, R.id.editConfirmPassword, "secret2");
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("As senhas não coincidem.", registerError.getText().toString());
        // The passwords still differ here, yet the email error is expected, so the email format
        // check must run before the password match check.
        type(register, R.id.editEmail, "caio");
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("E-mail inválido.", registerError.getText().toString());
    }

    @Test
    public void homeShowsTheCatalogueRowsAndItsNavigation() throws Exception {
        // versionCode 5 with mandatory false is an optional update, which is expected to show a
        // dialog on the home rather than leave it.
        FirebaseFirestore.getInstance().collection("app_config").document("update")
                .set(StartTest.map("versionCode", 5L, "versionName", "2.0", "mandatory", false, "tamperEnabled", false));
        // One saved entry at 60000 of 600000 ms; committed before the home opens so the
        // continue-watching row is visible with one item.
        RuntimeEnvironment.getApplication().getSharedPreferences("continue_watching", 0).edit().putString("list",
                "[{\"id\":\"cw1\",\"type\":\"movie\",\"tmdbId\":603,\"title\":\"Matrix\",\"videoUrl\":\"http://v.example/m.mp4\","
                + "\"positionMs\":60000,\"durationMs\":600000,\"updatedAt\":1}]").commit();
        Activity home = home();
        InicioActivity inicio = (InicioActivity) home;

        // Two films (m1, m2), one series (s1), and the slider holds all three entries.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerFilmes)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerSeries)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerSlider)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Matrix", "Ação Final", "Reinos"), titles(inicio.getAllItems()));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.continueSection).getVisibility());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerContinue)).getAdapter().getItemCount());
        List<String> dialogs = new ArrayList<>();
        // Texts of every dialog shown so far are pooled, since the update dialog need not be the
        // latest one.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) dialogs.addAll(texts(dialog));
        assertTrue(dialogs.contains("Atualização disponível"));

        assertEquals(FilmesActivity.class, navigate(home, R.id.nav_filmes).getClass());
    }

    @Test
    public void filmsListFiltersByGenreAndYear() throws Exception {
        // The films screen lists only the two entries of type movie.
        FilmesActivity films = (FilmesActivity) navigate(home(), R.id.nav_filmes);
        assertEquals(Arrays.asList("Matrix", "Ação Final"), titles(films.getItems()));

        films.findViewById(R.id.btnFilters).performClick();
        ViewGroup genres = films.findViewById(R.id.genreChips);
        // Chips are found by tag; Drama keeps m2 only, since m1's genre is Ação.
        genres.findViewWithTag("Drama").performClick();
        assertEquals(Arrays.asList("Ação Final"), titles(films.getItems()));

        genres.findViewWithTag("Todos").performClick();
        ((ViewGroup) films.findViewById(R.id.yearChips)).findViewWithTag("year:1999").performClick();
        assertEquals(Arrays.asList("Matrix"), titles(films.getItems()));
    }

    @Test
    public void filmsComeInPagesOfTwentyFourWithALoadMoreRow() throws Exception {
        StringBuilder many = new StringBuilder("[");
        // Thirty movies, each added on day i of the month, so entry f30 is the newest.
        for (int i = 1; i <= 30; i++) {
            if (i > 1) many.append(',');
            many.append(item("f" + i, 1000 + i, "Filme " + i, "movie", String.format("2026-01-%02d", i), "Drama", "2020"));
        }
        serveCatalogue(many.append(']').toString());
        FilmesActivity films = (FilmesActivity) navigate(openHome(), R.id.nav_filmes);
        // The first page holds 24 of the 30.
        assertEquals(24, titles(films.getItems()).size());

        MediaListAdapter adapter = films.getAdapter();
        RecyclerView list = films.findViewById(R.id.recyclerView);
        // The footer is the last adapter position. It is created and bound by hand because the
        // list is never laid out here, so no view holder exists for it yet.
        int footer = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(footer));
        adapter.bindViewHolder(row, footer);
        ((LoadMoreViewHolder2) row).loadMoreButton.performClick();

        // One load-more tap brings in the remaining 6, and the list stays newest first, so f30
        // leads.
        assertEquals(30, titles(films.getItems()).size());
        assertEquals("Filme 30", titles(films.getItems()).get(0));
    }

    @Test
    public void seriesListShowsTheSeriesOfTheHomeOfEitherType() throws Exception {
        // Drops the closing bracket and appends an entry of type "tv", so the catalogue mixes
        // "series" and "tv".
        serveCatalogue(CATALOGUE.substring(0, CATALOGUE.length() - 1) + ","
                + item("t1", 1396, "Química", "tv", "2026-01-04", "Drama", "2008") + "]");
        Activity home = openHome();
        // The home's series row counts both types: s1 and the new entry.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerSeries)).getAdapter().getItemCount());
        SeriesActivity series = (SeriesActivity) navigate(home, R.id.nav_series);
        // The series screen orders by addedAt descending: the entry added on day 4 comes before
        // s1, added on day 1.
        assertEquals(Arrays.asList("Química", "Reinos"), titles(series.getItems()));
    }

    @Test
    public void anExpiredPlanKeepsTheSubscribeBannerOnTheHomeAndNoBadgeOnTheProfile() throws Exception {
        serveCatalogue();
        StartTest.signIn("phone@example.com");
        // premium is true but the expiry lies one second in the past, so the plan counts as
        // expired.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .set(StartTest.map("data", StartTest.map("premium", true,
                        "premium_expiry", new com.google.firebase.Timestamp(new java.util.Date(System.currentTimeMillis() - 1000)))));
        Activity home = openHome();
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.upgradeBanner).getVisibility());

        Activity profile = Screens.follow(Screens.start(new Intent(home, ProfileActivity.class)), 1500);
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.badgePremium).getVisibility());
    }

    @Test
    public void searchFindsATitleWithoutAccentsAndOpensIt() throws Exception {
        Activity home = home();
        // Drains the home's earlier intents so follow picks up the search screen.
        next();
        home.findViewById(R.id.btnSearch).performClick();
        Activity search = Screens.follow(home, 1500);
        assertEquals(SearchActivity.class, search.getClass());

        // Upper case, no accents and surrounding spaces. Only m2, whose title holds the word with
        // accents, must match; m1, which carries that word only as a genre, is not a result.
        type(search, R.id.searchInput, "  ACAO ");
        search.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = search.findViewById(R.id.resultsRecycler);
        assertEquals(Arrays.asList("Ação Final"), titles(((SearchActivity) search).getDisplayedItems()));

        // Measuring and laying out the list is what makes it create child views to click.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).performClick();
        Intent opened = next();
        assertEquals(DetalhesFilmeActivity.class.getName(), opened.getComponent().getClassName());
        // The details intent carries the chosen item as a serializable extra, here with m2's
        // tmdbId 550.
        assertEquals(550, ((ContentItem) opened.getSerializableExtra("content_item")).getTmdbId());
    }

    @Test
    public void myListShowsTheAccountFavourites() throws Exception {
        Activity home = home();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The favourite is written after the home has loaded; tmdbId is a Long, as Firestore
        // numbers are, and has to be matched to the catalogue's m1.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(StartTest.map("data",
                StartTest.map("favoritos", Arrays.asList(StartTest.map("type", "movie", "tmdbId", 603L, "createdAt", 5L)))));

        MinhaListaActivity list = (MinhaListaActivity) Screens.follow(
                Screens.start(new Intent(home, MinhaListaActivity.class)), 1500);

        assertEquals(Arrays.asList("Matrix"), titles(list.getDisplayList()));
    }

    @Test
    public void aFilmOfADirectSourceFavouritedOnItsDetailsJoinsTheAccountFavouritesInMyList() throws Exception {
        // replaceFirst changes only the first posterPath, so only m1 gets a direct image address.
        serveCatalogue(CATALOGUE.replaceFirst("\"posterPath\":\"\"", "\"posterPath\":\"https://img.example/m1.jpg\""));
        StartTest.signIn("phone@example.com");
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .set(StartTest.map("data", StartTest.map("favoritos", Arrays.asList(StartTest.map("type", "movie", "tmdbId", 550L)))));
        Activity home = StartTest.phoneHome();
        Activity details = firstFilmsDetails(home);
        details.findViewById(R.id.btnFavorite).performClick();
        // Details is finished so the home is again the activity the next taps act on.
        details.finish();

        home.findViewById(R.id.btnProfile).performClick();
        Activity profile = Screens.follow(home, 1000);
        profile.findViewById(R.id.rowMinhaLista).performClick();
        MinhaListaActivity list = (MinhaListaActivity) Screens.follow(profile, 1500);

        // The film favourited on its details screen joins the stored one, and it comes first.
        assertEquals(Arrays.asList("Matrix", "Ação Final"), titles(list.getDisplayList()));
    }

    /** Taps the first card of the home's films row and returns the details it opens. */
    private static Activity firstFilmsDetails(Activity home) throws Exception {
        RecyclerView films = home.findViewById(R.id.recyclerFilmes);
        // Measuring and laying out gives the row real children; without it getChildAt(0) would be
        // null.
        films.measure(0, 0);
        films.layout(0, 0, 1080, 600);
        films.getChildAt(0).performClick();
        return Screens.follow(home, 1000);
    }

    @Test
    public void filmDetailsShowTheCastOfTmdbsCredits() throws Exception {
        serveCatalogue();
        StartTest.signIn("phone@example.com");
        Activity home = StartTest.phoneHome();
        Activity details = firstFilmsDetails(home);
        assertEquals(DetalhesFilmeActivity.class, details.getClass());

        // Polls up to 100 times, following the details screen for 50 ms each time, until the first
        // expected cast name appears.
        for (int i = 0; i < 100 && !Screens.texts(details).contains("Keanu Reeves"); i++) Screens.follow(details, 50);
        // The list of texts is the failure message, so a failed run shows what the screen held.
        assertTrue(Screens.texts(details).toString(), Screens.texts(details).containsAll(Arrays.asList("Keanu Reeves", "Carrie-Anne Moss")));
    }

    @Test
    public void myListKeepsOneEntryPerTitle() {
        // All three share tmdbId 1399; two are shows typed "tv" and "series", the third is a
        // movie.
        ContentItem tv = new ContentItem("s1", 1399, "Reinos", "", "", "", "tv", "", 0, "", false, false, null, null, null);
        ContentItem series = new ContentItem("s2", 1399, "Reinos", "", "", "", "series", "", 0, "", false, false, null, null, null);
        ContentItem film = new ContentItem("m1", 1399, "Outro", "", "", "", "movie", "", 0, "", false, false, null, null, null);
        // The "tv" and "series" entries count as the same title, and the first one wins; the movie
        // stays because its kind differs even with the same tmdbId.
        assertEquals(Arrays.asList(tv, film),
                MinhaListaActivity.filterFavoritesByContinueWatching(Arrays.asList(tv, series, film)));
    }

    private static Activity link(String uri) throws Exception {
        // An ACTION_VIEW intent with the URI, aimed explicitly at LinkRouterActivity.
        return Screens.follow(Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), LinkRouterActivity.class)), 1000);
    }

    @Test
    public void deepLinksOpenTheCachedTitlesDetailsOrHome() throws Exception {
        // The home loads the catalogue into the cache that the links resolve against.
        home();
        Activity movie = link("jalritraplus://open/movie/603");
        assertEquals(DetalhesFilmeActivity.class, movie.getClass());
        assertEquals(603, movie.getIntent().getIntExtra("tmdbId", 0));
        // Title and year are taken from the cached m1 entry.
        assertTrue(Screens.texts(movie).toString(), Screens.texts(movie).containsAll(Arrays.asList("Matrix", "1999")));

        // "TV" in upper case still routes to series details and resolves to s1, whose type is
        // "series".
        Activity series = link("jalritraplus://open/TV/1399");
        assertEquals(DetalhesSeriesActivity.class, series.getClass());
        assertEquals("Reinos", ((ContentItem) series.getIntent().getSerializableExtra("content_item")).getTitle());

        // Drains the queue, since this link is started directly and not followed.
        next();
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("jalritraplus://open/movie/abc"))
                .setClass(RuntimeEnvironment.getApplication(), LinkRouterActivity.class));
        // A non-numeric id cannot be resolved, so the router falls back to the home.
        assertEquals(InicioActivity.class.getName(), next().getComponent().getClassName());
    }
}
