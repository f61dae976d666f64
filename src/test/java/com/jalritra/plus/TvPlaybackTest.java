/*
 * Checks the TV playback paths: the channel grid and the Canais tab built from Firestore channel
 * config, zapping with remote keys, film and series details, the player's resume, live and premium
 * rules, and the profile. A local MockWebServer serves the JSON catalogue, an Xtream series-info
 * reply and a live HLS playlist, and answers 404 to every other path. Before each test the
 * in-memory AndroidKeyStore provider is installed and the TokenManager singleton is cleared. After
 * each test Firebase is reset and the server is shut down. Most screens open through open, which
 * follows on to whatever they start, and asynchronous results are awaited with idleUntil.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.model.ContentItem;
import com.jalritra.plus.repository.VodSourceConfig;
import com.jalritra.plus.tv.TvAuthActivity;
import com.jalritra.plus.tv.TvCanaisActivity;
import com.jalritra.plus.tv.TvChannelDetailsActivity;
import com.jalritra.plus.tv.TvChannelZappingActivity;
import com.jalritra.plus.tv.TvHomeActivity;
import com.jalritra.plus.tv.TvMovieDetailsActivity;
import com.jalritra.plus.tv.TvPlayerActivity;
import com.jalritra.plus.tv.TvPremiumGate;
import com.jalritra.plus.tv.TvProfileActivity;
import com.jalritra.plus.tv.TvSeriesDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Channels and zapping, film and series details, the player and the profile of the TV face. */
@RunWith(RobolectricTestRunner.class)
public class TvPlaybackTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void keys() {
        // Installed again in every test so that AndroidKeyStore lookups resolve in this sandbox.
        // The TokenManager singleton is cleared so no instance from an earlier test is reused.
        TestKeyStore.install();
        app.ads2.TokenManager.Companion.setInstance(null);
    }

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
     * A single film, the catalogue that the json and Xtream configs point at.
     */
    private static final String CATALOGUE = "[{\"id\":\"m1\",\"tmdbId\":603,\"title\":\"Matrix\",\"overview\":\"Neo wakes up\","
            + "\"posterPath\":\"\",\"backdropPath\":\"\",\"type\":\"movie\",\"viewingLink\":\"\",\"views\":1,"
            + "\"addedAt\":\"2026-01-01\",\"isPremium\":false,\"isKids\":false}]";

    /**
     * Season 1 lists episode 2 before episode 1, and only episode 101 has a container_extension.
     * The tests expect E1 • Secrets first, the URL 101.mkv, and a step from S1E2 to S2E1.
     */
    private static final String SERIES_INFO = "{\"info\":{\"name\":\"Dark\",\"plot\":\"A town\"},\"episodes\":{"
            + "\"1\":[{\"id\":\"102\",\"episode_num\":2,\"title\":\"Lies\"},{\"id\":\"101\",\"episode_num\":1,\"title\":\"Secrets\",\"container_extension\":\"mkv\"}],"
            + "\"2\":[{\"id\":\"201\",\"episode_num\":1,\"title\":\"Beginnings\"}]}}";

    /** A live HLS media playlist (no end tag); its segments are not served. */
    static final String HLS = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n";

    /** Signed in on the served catalogue with the seeded channels: the TV home (opened directly or from the launcher) on its Canais tab. */
    private Activity channelsTab(boolean fromLauncher) throws Exception {
        String base = serve();
        db().collection("app_config").document("vod_source").set(StartTest.map("mode", "json", "jsonUrl", base + "/catalog.json"));
        db().collection("app_config").document("contents").set(StartTest.map("url1", base + "/catalog.json"));
        StartTest.signIn("tv@example.com");
        seedChannels();
        // fromLauncher goes through the splash; otherwise home is opened directly with no extras.
        Activity home = fromLauncher ? Screens.launch(Intent.CATEGORY_LEANBACK_LAUNCHER) : open(TvHomeActivity.class, null);
        home.findViewById(R.id.chipCanais).performClick();
        // Alpha shows up once the seeded channels are listed. idleUntil gives up quietly after 5
        // s, leaving the failure to the callers' assertions.
        idleUntil(() -> Screens.texts(home).contains("Alpha"));
        return home;
    }

    /** Serves the JSON catalogue and the Xtream player API. */
    private String serve() throws Exception {
        // Routes by path: series info from the player API, the catalogue, and the live playlist.
        // Any other path, such as /matrix.mp4, gets 404, so the playback tests check the chosen
        // URL rather than real media.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/player_api.php") && path.contains("get_series_info")) return new MockResponse().setBody(SERIES_INFO);
                if (path.startsWith("/catalog.json")) return new MockResponse().setBody(CATALOGUE);
                if (path.startsWith("/live.m3u8")) return new MockResponse().setBody(HLS);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        return server.url("/").toString().replaceAll("/$", "");
    }

    /**
     * Idles the main looper until done holds or 5000 ms pass, checking every 30 ms. On timeout it
     * returns after one last idle instead of failing.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Four channels in two categories, seeded out of order: Beta, Alpha, Gone (unavailable) and
     * Gold (premium). streamUrls is a single string per channel. The tests expect Alpha first,
     * Gone hidden, and only 2 channels for a free user.
     */
    private static void seedChannels() {
        db().collection("config").document("channel_categories").set(StartTest.map("categoriesData", Arrays.asList(
                StartTest.map("id", "news", "name", "Notícias"), StartTest.map("id", "sport", "name", "Esportes"))));
        db().collection("config").document("channels").set(StartTest.map("channelsData", Arrays.asList(
                StartTest.map("id", "c2", "name", "Beta", "categoryId", "sport", "categoryName", "Esportes", "streamUrls", "http://live.test/beta.ts"),
                StartTest.map("id", "c1", "name", "Alpha", "categoryId", "news", "categoryName", "Notícias", "streamUrls", "http://live.test/alpha.ts"),
                StartTest.map("id", "c3", "name", "Gone", "categoryId", "news", "isAvailable", false, "streamUrls", "http://live.test/gone.ts"),
                StartTest.map("id", "c4", "name", "Gold", "categoryId", "news", "isPremium", true, "streamUrls", "http://live.test/gold.ts"))));
    }

    /**
     * Starts the activity and then follows it for up to 600 ms. The casts in the tests rely on the
     * started screen itself coming back when it opens nothing else.
     */
    private static Activity open(Class<?> type, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) intent.putExtras(extras);
        return Screens.follow(Screens.start(intent), 600);
    }

    private static ContentItem item(String title, String type, int tmdbId, String link, boolean premium) {
        // Builds the id as "id-" + tmdbId, so 70523 gives id-70523. The other constructor
        // positions are fixed test values.
        return new ContentItem("id-" + tmdbId, tmdbId, title, "", "", "", type, link, 0, "2026-01-01", premium, false, "2020", null, null);
    }


    @Test
    public void channelGridOpensDetailsThenPlaysTheChannel() throws Exception {
        // No server is started here: the grid's data is the seeded Firestore config.
        StartTest.signIn("tv@example.com");
        seedChannels();

        Activity grid = open(TvCanaisActivity.class, null);
        idleUntil(() -> Screens.texts(grid).contains("Alpha"));
        List<String> shown = Screens.texts(grid);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Todos", "Esportes", "Notícias", "Alpha", "Beta")));
        // Gone has isAvailable false and is filtered out.
        assertFalse(shown.contains("Gone"));

        RecyclerView recycler = grid.findViewById(R.id.gridRecycler);
        // Position 0 opens Alpha, so the grid does not keep the seeded order, where Beta comes
        // first.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = Screens.follow(grid, 600);
        assertEquals(TvChannelDetailsActivity.class, details.getClass());
        assertTrue(Screens.texts(details).containsAll(Arrays.asList("Alpha", "Notícias")));

        details.findViewById(R.id.btnPlay).performClick();
        Activity player = Screens.follow(details, 600);
        assertEquals(TvPlayerActivity.class, player.getClass());
        // From the details screen the player receives the raw stream URL, with no token added.
        assertEquals("http://live.test/alpha.ts", ((TvPlayerActivity) player).getCurrentUrl());
        assertTrue(Screens.texts(player).containsAll(Arrays.asList("Alpha", "Ao vivo")));
    }

    @Test
    public void homeChannelsTabListsTheChannelsAndPlaysOne() throws Exception {
        Activity home = channelsTab(false);
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).containsAll(Arrays.asList("Notícias", "Esportes", "Alpha", "Beta")));
        assertFalse(Screens.texts(home).contains("Gone"));

        // A free user picks a channel: it plays with the channel token the token server (the stand-in) hands out.
        RecyclerView channels = home.findViewById(R.id.channelsList);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        androidx.media3.ui.PlayerView view = home.findViewById(R.id.playerView);
        idleUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
        // The token is read back from the same TokenManager the home used. The played URI must be
        // the stream URL with ?token= and that token appended.
        String token = app.ads2.TokenManager.getInstance(home).getChannelToken();
        assertTrue(token != null && !token.isEmpty());
        assertEquals("http://live.test/alpha.ts?token=" + token, view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void homeChannelsTabOpensThePlayingChannelInTheZappingPlayer() throws Exception {
        Activity home = channelsTab(true);
        RecyclerView channels = home.findViewById(R.id.channelsList);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        androidx.media3.ui.PlayerView view = home.findViewById(R.id.playerView);
        idleUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);

        // A second click on the channel that is already playing opens the zapping player instead
        // of restarting playback in place.
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        TvChannelZappingActivity zap = (TvChannelZappingActivity) Screens.follow(home, 600);
        // channelName is filled in only after the channels load, hence the wait.
        idleUntil(() -> zap.channelName.getText().length() > 0);
        assertEquals("Alpha", zap.channelName.getText().toString());
    }

    @Test
    public void zappingStartsOnTheAskedChannelAndChangesWithUpAndDown() throws Exception {
        String base = serve();
        db().collection("app_config").document("vod_source").set(StartTest.map("mode", "json", "jsonUrl", base + "/catalog.json"));
        StartTest.signIn("tv@example.com");
        seedChannels();
        // channel_id picks the starting channel by its id; c2 is Beta.
        Intent extras = new Intent().putExtra("channel_id", "c2");

        TvChannelZappingActivity zap = (TvChannelZappingActivity) open(TvChannelZappingActivity.class, extras);
        idleUntil(() -> zap.channelName.getText().length() > 0);
        assertEquals("Beta", zap.channelName.getText().toString());
        // A non-premium user never sees the premium channel, nor an unavailable one.
        assertEquals(2, zap.getVisibleChannels().size());

        // With visible channels [Alpha, Beta] and Beta current, UP moves to Alpha, CHANNEL_DOWN
        // moves back to Beta, and DPAD_DOWN from Beta wraps round to Alpha. Each key takes effect
        // during dispatch, so no idle is needed between them.
        zap.playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("Alpha", zap.channelName.getText().toString());
        zap.playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        assertEquals("Beta", zap.channelName.getText().toString());
        zap.playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("Alpha", zap.channelName.getText().toString());
        // The player switches along with the label, to Alpha's raw stream URL.
        assertEquals("http://live.test/alpha.ts", zap.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // The centre key brings up the channel panel.
        zap.playerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, zap.panel.getVisibility());
    }


    @Test
    public void movieDetailsShowTheItemToggleTheFavouriteAndPlay() throws Exception {
        String base = serve();
        db().collection("app_config").document("vod_source").set(StartTest.map("mode", "json", "jsonUrl", base + "/catalog.json"));
        db().collection("app_config").document("contents").set(StartTest.map("url1", base + "/catalog.json"));
        StartTest.signIn("tv@example.com");
        // Seeds the user document under data, which the favourite toggle then writes into.
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("nome", "Tv")));
        // The viewingLink points at the local server; the player is expected to use it unchanged.
        ContentItem matrix = new ContentItem("m1", 603, "Matrix", "Neo wakes up", "", "", "movie", base + "/matrix.mp4",
                1, "2026-01-01", false, false, "1999", Arrays.asList("Ação"), null);

        Activity details = open(TvMovieDetailsActivity.class, new Intent().putExtra("content_item", matrix).putExtra("content_type", "movie"));
        // The year and the genres are joined on one line as "1999 • Ação".
        assertTrue(Screens.texts(details).containsAll(Arrays.asList("Matrix", "1999 • Ação", "Neo wakes up")));

        details.findViewById(R.id.btnFavorite).performClick();
        idleUntil(() -> "Adicionado aos favoritos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        // Reads data.favoritos back; its first entry must carry Matrix's tmdbId 603.
        List<?> favs = (List<?>) ((Map<?, ?>) db().collection("users").document(uid()).get().getResult().get("data")).get("favoritos");
        assertEquals(603, ((Number) ((Map<?, ?>) favs.get(0)).get("tmdbId")).intValue());

        details.findViewById(R.id.btnPlay).performClick();
        Activity player = Screens.follow(details, 600);
        assertEquals(TvPlayerActivity.class, player.getClass());
        assertEquals(base + "/matrix.mp4", ((TvPlayerActivity) player).getCurrentUrl());
    }

    /**
     * Runs in a 960x540 dp landscape configuration.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void seriesDetailsListXtreamSeasonsAndEpisodesAndPlayOne() throws Exception {
        String base = serve();
        // Xtream mode with the server root as host and the credentials u and p, which appear again
        // in the episode URLs.
        db().collection("app_config").document("vod_source").set(StartTest.map("mode", "xtream", "host", base,
                "username", "u", "password", "p", "xtreamCatalogUrl", base + "/catalog.json"));
        StartTest.signIn("tv@example.com");
        // Loads the VOD source config ahead of time and waits until its Xtream host can be read,
        // before the details screen opens.
        VodSourceConfig.INSTANCE.ensureLoaded(RuntimeEnvironment.getApplication(), () -> kotlin.Unit.INSTANCE);
        idleUntil(() -> VodSourceConfig.INSTANCE.read(RuntimeEnvironment.getApplication()).getXtreamHost() != null);

        ContentItem dark = item("", "series", 70523, "xtream://series/77", false);
        TvSeriesDetailsActivity details = (TvSeriesDetailsActivity) open(TvSeriesDetailsActivity.class,
                new Intent().putExtra("content_item", dark).putExtra("content_type", "series"));
        idleUntil(() -> Screens.texts(details).contains("E1 • Secrets"));
        assertTrue(Screens.texts(details).toString(),
                Screens.texts(details).containsAll(Arrays.asList("Dark", "A town", "Temporada 1", "Temporada 2", "E1 • Secrets", "E2 • Lies")));
        // The first recorded request is the series-info call for id 77.
        assertTrue(server.takeRequest().getPath().contains("action=get_series_info&series_id=77"));

        ChipGroup chips = details.findViewById(R.id.seasonChips);
        // The second chip is season 2. Picking it replaces the list with that season's single
        // episode.
        chips.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(details).contains("E1 • Beginnings"));
        assertFalse(Screens.texts(details).contains("E1 • Secrets"));

        chips.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView episodes = details.findViewById(R.id.episodesRecycler);
        // Position 0 of season 1 is episode 1 (Secrets, id 101), although the reply lists it
        // second, so episodes are ordered by episode_num.
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity player = Screens.follow(details, 600);
        assertEquals(TvPlayerActivity.class, player.getClass());
        // The URL is built as host/series/username/password/id.extension. Episode 101 carries mkv,
        // which gives 101.mkv.
        assertEquals(base + "/series/u/p/101.mkv", ((TvPlayerActivity) player).getCurrentUrl());
        assertTrue(Screens.texts(player).contains("T1 • E1"));
    }


    @Test
    public void playerPlaysTheUrlThenOffersResumeOrRestart() throws Exception {
        String base = serve();
        Intent extras = new Intent().putExtra("play_url", base + "/matrix.mp4").putExtra("content_type", "movie").putExtra("title", "Matrix");

        // buildActivity with setup is used instead of open so the test controls the lifecycle and
        // can destroy the player after seeking.
        ActivityController<TvPlayerActivity> firstRun = Robolectric.buildActivity(TvPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TvPlayerActivity.class).putExtras(extras)).setup();
        TvPlayerActivity first = firstRun.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/matrix.mp4", first.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(first.getPlayer().getPlayWhenReady());
        assertTrue(Screens.texts(first).containsAll(Arrays.asList("Matrix", "Filme")));
        // 90 000 ms is 1 min 30 s, which the resume prompt should show as 01:30.
        first.getPlayer().seekTo(90_000L);
        // Going through pause, stop and destroy is the path on which the position gets saved for
        // the next run.
        firstRun.pause().stop().destroy();
        // Leaving while the resume prompt shows keeps the saved position.
        Robolectric.buildActivity(TvPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), TvPlayerActivity.class)
                .putExtras(extras)).setup().pause().stop().destroy();

        TvPlayerActivity again = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertNotNull(resume);
        assertEquals("Continuar de 01:30?", ((TextView) resume.findViewById(R.id.textResume)).getText().toString());
        // Playback stays held while the prompt is showing.
        assertFalse(again.getPlayer().getPlayWhenReady());
        resume.findViewById(R.id.btnRestart).performClick();
        // Restart seeks to 0 and starts playing.
        assertEquals(0L, again.getPlayer().getCurrentPosition());
        assertTrue(again.getPlayer().getPlayWhenReady());
    }

    @Test
    public void hlsChannelPlaysAsALiveStream() throws Exception {
        String base = serve();
        // A channel with an m3u8 URL. The playlist has no #EXT-X-ENDLIST tag, which in HLS marks a
        // live stream.
        Intent extras = new Intent().putExtra("play_url", base + "/live.m3u8").putExtra("content_type", "channel").putExtra("title", "Alpha");

        TvPlayerActivity player = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        idleUntil(() -> player.getPlayer().isCurrentMediaItemLive());
        assertTrue(player.getPlayer().isCurrentMediaItemLive());
        assertEquals("/live.m3u8", server.takeRequest().getPath());
    }

    @Test
    public void premiumContentPlaysOnlyForAPremiumUser() throws Exception {
        // is_premium true makes the player check the user's plan before playing.
        Intent extras = new Intent().putExtra("play_url", "http://vod.test/gold.mp4").putExtra("content_type", "movie")
                .putExtra("title", "Gold").putExtra("is_premium", true);

        StartTest.signIn("free@example.com");
        // premium is true, but the expiry is one day (86 400 000 ms) in the past, so the plan has
        // lapsed.
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("premium", true,
                "premium_expiry", new Timestamp(new Date(System.currentTimeMillis() - 86_400_000L)))));
        TvPlayerActivity blocked = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        // The player finishes without creating a player and shows the gate's message as a toast.
        assertTrue(blocked.isFinishing());
        assertNull(blocked.getPlayer());
        assertEquals(TvPremiumGate.BLOCKED_MESSAGE, ShadowToast.getTextOfLatestToast());

        // Signing in a second user changes uid(), so the next document belongs to this user.
        StartTest.signIn("gold@example.com");
        // This time the expiry is one day ahead, so the plan is still valid.
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("premium", true,
                "premium_expiry", new Timestamp(new Date(System.currentTimeMillis() + 86_400_000L)))));
        TvPlayerActivity allowed = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        assertFalse(allowed.isFinishing());
        assertEquals("http://vod.test/gold.mp4", allowed.getCurrentUrl());
    }

    @Test
    public void aPathThatCannotBeSignedPlaysFromTheDirectAddress() throws Exception {
        // A relative path with no scheme or host.
        Intent extras = new Intent().putExtra("play_url", "/filmes/matrix.mp4").putExtra("content_type", "movie").putExtra("title", "Matrix");

        TvPlayerActivity player = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        idleUntil(() -> player.getCurrentUrl() != null);
        // The expected address is a fixed https host joined to the path.
        assertEquals("https://cdn2.media-host.example/filmes/matrix.mp4", player.getCurrentUrl());
    }

    @Test
    public void xtreamEpisodeOffersTheNextEpisodeAndOpensIt() throws Exception {
        String base = serve();
        db().collection("app_config").document("vod_source").set(StartTest.map("mode", "xtream", "host", base,
                "username", "u", "password", "p", "xtreamCatalogUrl", base + "/catalog.json"));
        VodSourceConfig.INSTANCE.ensureLoaded(RuntimeEnvironment.getApplication(), () -> kotlin.Unit.INSTANCE);
        idleUntil(() -> VodSourceConfig.INSTANCE.read(RuntimeEnvironment.getApplication()).getXtreamHost() != null);
        // Episode 2 of season 1 of series 77. The only source that can tell the player a season 2
        // exists is the series-info reply from the server.
        Intent extras = new Intent().putExtra("play_url", base + "/series/u/p/102.mp4").putExtra("content_type", "episode")
                .putExtra("seriesTitle", "Dark").putExtra("season", 1).putExtra("episode", 2).putExtra("series_id", "77");

        TvPlayerActivity player = (TvPlayerActivity) open(TvPlayerActivity.class, extras);
        idleUntil(() -> player.btnNextEpisode.getVisibility() == View.VISIBLE);
        // Season 1 ends at episode 2, so the next one is the first of season 2.
        assertEquals("Próximo: T2 • E1", player.btnNextEpisode.getText().toString());

        // "Next" opens a new player and finishes this one.
        player.btnNextEpisode.performClick();
        Activity next = Screens.follow(player, 600);
        assertTrue(player.isFinishing());
        // Built as base/series/u/p/201.mp4. Episode 201 has no container_extension in the reply,
        // and mp4 is the extension expected here.
        assertEquals(base + "/series/u/p/201.mp4", ((TvPlayerActivity) next).getCurrentUrl());
        assertTrue(Screens.texts(next).containsAll(Arrays.asList("Dark", "T2 • E1")));
    }


    @Test
    public void profileShowsTheAccountAndPlanThenSignsOut() throws Exception {
        StartTest.signIn("ana@example.com");
        // premium false is shown as "Plano: Gratuito".
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("nome", "Ana", "premium", false)));

        Activity profile = open(TvProfileActivity.class, null);
        idleUntil(() -> Screens.texts(profile).contains("Ana"));
        assertTrue(Screens.texts(profile).toString(),
                Screens.texts(profile).containsAll(Arrays.asList("Ana", "ana@example.com", "Plano: Gratuito")));

        // Logout must clear the Firebase user and return to TV sign-in.
        profile.findViewById(R.id.btnLogout).performClick();
        Activity shown = Screens.follow(profile, 600);
        assertEquals(TvAuthActivity.class, shown.getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedOutProfileGoesToSignIn() throws Exception {
        // Started with no signed-in user, the profile finishes at once and starts TvAuthActivity,
        // which is checked through the recorded intent.
        Activity profile = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TvProfileActivity.class));
        assertTrue(profile.isFinishing());
        assertEquals(TvAuthActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
