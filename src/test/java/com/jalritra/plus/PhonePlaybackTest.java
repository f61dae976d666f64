/*
 * Exercises channels, film and series details, and the players as a signed-in phone user.
 * Firestore documents, extras or static channel lists set up each case, and the tests follow the
 * started activities. Network answers come from a local MockWebServer or from files under
 * examples, and media bytes fetched through signed links are compared byte for byte with those
 * files. Waits mix real-time sleeps with main-looper idling, because player and network results
 * arrive on other threads and are posted back to the main thread. Next-episode checks also advance
 * the looper clock so the player's periodic check runs.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.model.ContentItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Channels, film details, series details and players: a signed-in phone user. */
@RunWith(RobolectricTestRunner.class)
public class PhonePlaybackTest {
    /**
     * Started only by the tests that need it; stop shuts it down after every test.
     */
    private final MockWebServer server = new MockWebServer();

    @org.junit.Before
    public void logs() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // TestKeyStore.install runs before any screen is created.
        TestKeyStore.install();
        // Clears the shared TokenManager instance, so a channel token held by one test does not
        // carry into the next.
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

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Loops in wall-clock time, idling the main looper every 50 ms. Results that background
     * threads post within the window therefore run on the main thread. With ms zero or less the
     * loop never runs and nothing is idled.
     */
    private static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static View row(RecyclerView list, int position) {
        // An exact 1080 by 4000 layout makes the list bind many rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a position not laid out, which would
        // throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * m1, tmdbId 603, with one genre and a year; only the link and the premium flag vary between
     * tests.
     */
    private static ContentItem film(String link, boolean premium) {
        return new ContentItem("m1", 603, "Matrix", "Um hacker descobre a verdade.", "", "", "movie", link, 1,
                "2026-01-01", premium, false, "1999", Arrays.asList("Ação"), null);
    }

    @Test
    public void channelsListFiltersByCategoryGatesPremiumAndPlaysAFreeChannel() throws Exception {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("config").document("channel_categories").set(StartTest.map("categoriesData",
                Arrays.asList(StartTest.map("id", "news", "name", "Notícias"), StartTest.map("id", "sport", "name", "Esportes"))));
        // c1 lists streamUrls while c2 gives a single "stream" string, c3 is premium, and c4 is
        // marked unavailable and must not be shown.
        db.collection("config").document("channels").set(StartTest.map("channelsData", Arrays.asList(
                StartTest.map("id", "c1", "name", "Canal Um", "categoryId", "news", "streamUrls", Arrays.asList("http://live.test/1.m3u8")),
                StartTest.map("id", "c2", "name", "Bola TV", "categoryId", "sport", "stream", "http://live.test/2.m3u8"),
                StartTest.map("id", "c3", "name", "Canal Pago", "categoryId", "news", "isPremium", true,
                        "streamUrls", Arrays.asList("http://live.test/3.m3u8")),
                StartTest.map("id", "c4", "name", "Fora do Ar", "categoryId", "news", "isAvailable", false))));
        StartTest.signIn("canais@example.com");

        CanaisActivity canais = (CanaisActivity) Screens.start(intent(CanaisActivity.class));
        idle(300);
        // Row 0 is the premium channel; the test relies on it coming first.
        View pago = row(canais.binding.recyclerCanais, 0);
        assertTrue(Screens.texts(canais).containsAll(Arrays.asList("Todos", "Notícias", "Esportes", "Canal Pago", "Canal Um", "Bola TV")));
        assertTrue(!Screens.texts(canais).contains("Fora do Ar"));

        // A free user tapping a premium channel gets a toast, and no activity is started.
        pago.performClick();
        idle(100);
        assertEquals("Apenas usuários premium podem acessar este canal.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((com.google.android.material.chip.Chip) canais.binding.categoryChips.getChildAt(2)).setChecked(true);
        idle(100);
        assertEquals(1, canais.getShownCanais().size());
        assertEquals("Bola TV", canais.getShownCanais().get(0).getName());

        // A free channel plays with the channel token the token server (the stand-in) hands out.
        row(canais.binding.recyclerCanais, 0).performClick();
        PlayerChannelActivity player = (PlayerChannelActivity) Screens.follow(canais, 3000);
        String token = app.ads2.TokenManager.getInstance(canais).getChannelToken();
        assertTrue(token != null && !token.isEmpty());
        // The played URI is the stream with the channel token appended as a token query parameter.
        assertEquals("http://live.test/2.m3u8?token=" + token, player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void zappingPlayerListsOnlyTheChannelsAFreeUserMayOpen() throws Exception {
        // The list is set straight on the static ChannelBus. c3 and c5 differ from c1 and c2 in
        // the seventh and ninth constructor arguments, and c5 is the only channel in the Adultos
        // category.
        com.jalritra.plus.tv.ChannelBus.channels = Arrays.asList(
                new com.jalritra.plus.model.Channel("c1", "Canal Um", "", Arrays.asList("http://live.test/1.m3u8"), "news", "Notícias", false, true, false),
                new com.jalritra.plus.model.Channel("c2", "Bola TV", "", Arrays.asList("http://live.test/2.m3u8"), "sport", "Esportes", false, true, false),
                new com.jalritra.plus.model.Channel("c3", "Canal Pago", "", Arrays.asList("http://live.test/3.m3u8"), "news", "Notícias", true, true, false),
                new com.jalritra.plus.model.Channel("c5", "Adulto", "", Arrays.asList("http://live.test/5.m3u8"), "x", "Adultos", false, true, true));
        // The extras the channel list's launch action (ChannelZapAction) sets.
        Intent open = intent(PlayerChannelActivity.class)
                .putStringArrayListExtra("STREAM_URLS", new java.util.ArrayList<>(Arrays.asList("http://live.test/2.m3u8")))
                .putExtra("index", 1).putExtra("channelName", "Bola TV").putExtra("ZAPPING_MODE", true)
                .putExtra("IS_PREMIUM_USER", false).putExtra("ADULT_CONFIRMED", false).putExtra("CHANNEL_IS_PREMIUM", false);
        Activity player = Screens.start(open);
        idle(300);

        RecyclerView zapping = player.findViewById(R.id.channelsList);
        // Only c1 and c2 remain for a free user without adult confirmation.
        assertEquals(2, zapping.getAdapter().getItemCount());
        // Laying out the list puts the channel names among the screen's texts.
        row(zapping, 1);
        List<String> shown = Screens.texts(player);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Todos", "Notícias", "Esportes", "Canal Um", "Bola TV")));
        assertTrue(shown.toString(), !shown.contains("Canal Pago") && !shown.contains("Adultos"));
    }

    @Test
    public void premiumChannelPlayerClosesForAFreeUser() throws Exception {
        // No IS_PREMIUM_USER extra is given, so a premium channel must close the player at once.
        Intent open = intent(PlayerChannelActivity.class).putExtra("ZAPPING_MODE", true).putExtra("CHANNEL_IS_PREMIUM", true);
        assertTrue(Screens.start(open).isFinishing());
    }

    @Test
    public void filmDetailsShowTheFilmAndPlayItThroughTheSignedLink() throws Exception {
        StartTest.signIn("filme@example.com");
        // The film has an empty link, so the details screen has to get a playable address itself.
        Intent open = intent(DetalhesFilmeActivity.class).putExtra("content_item", film("", false));
        DetalhesFilmeActivity details = (DetalhesFilmeActivity) Screens.start(open);
        // TMDB (the stand-in, on examples/tmdb) fills in the details.
        List<String> tmdb = Arrays.asList("Matrix", "Um hacker descobre a verdade sobre a realidade.", "1999", "8.2");
        // Waits up to 5 s for the overview, year and rating fetched by tmdbId 603.
        long end = System.currentTimeMillis() + 5000;
        while (!Screens.texts(details).containsAll(tmdb) && System.currentTimeMillis() < end) idle(100);
        assertTrue(Screens.texts(details).toString(), Screens.texts(details).containsAll(tmdb));

        // The link signer (the stand-in) signs /movie/603.mp4; the signed link serves the film.
        details.binding.btnPlay.performClick();
        Activity player = Screens.follow(details, 3000);
        assertEquals(PlayerExoActivity.class, player.getClass());
        String url = player.getIntent().getStringExtra("videoUrl");
        // The signed link points at the film's path with a query string holding the signature.
        assertTrue(url, url.startsWith("https://cdn.example/file/media/content/movie/603.mp4?"));
        // The bytes downloaded through the signed link must equal the local file.
        assertTrue(Arrays.equals(fetch(url), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/media/movie/603.mp4"))));
    }

    /**
     * A synchronous OkHttp GET. The response is closed by try-with-resources, the body is read
     * whole into memory, and the status code is never checked, so an error body fails the byte
     * comparison instead of throwing.
     */
    static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void tmdbSeriesDetailsShowTheAvailableEpisodesPlayOneAndTheNext() throws Exception {
        // TMDB and the availability server (the stand-in, on examples/) know Breaking Bad's first season.
        StartTest.signIn("serie@example.com");
        // tmdbId 1396 with an empty link, so seasons and episodes must come from TMDB and the
        // availability check.
        ContentItem series = new ContentItem("s1", 1396, "Breaking Bad", "", "", "", "tv", "", 0, "", false, false, null, null, null);
        DetalhesSeriesActivity details = (DetalhesSeriesActivity) Screens.start(
                intent(DetalhesSeriesActivity.class).putExtra("content_type", "series").putExtra("content_item", series));
        // Waits up to 8 s for the second episode's row text.
        long end = System.currentTimeMillis() + 8000;
        while (!Screens.texts(details).contains("E2 - O gato está no saco") && System.currentTimeMillis() < end) idle(100);
        // The test treats adapter position 1 as the first episode's row.
        View first = row(details.recyclerSeries, 1);
        List<String> shown = Screens.texts(details);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Temporada 1", "E1 - Piloto", "E2 - O gato está no saco")));

        first.findViewById(R.id.buttonPlayEpisode).performClick();
        idle(300);
        // Playing an episode first shows a choice dialog; its positive button starts playback.
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity player = Screens.follow(details, 3000);
        assertEquals(PlayerExoActivity.class, player.getClass());
        String url = player.getIntent().getStringExtra("videoUrl");
        assertTrue(Arrays.equals(fetch(url), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/media/tv/1396/1/1.mp4"))));

        // Near the end of S1E1 the player offers the next episode, through that episode's own signed link.
        PlayerExoActivity exo = (PlayerExoActivity) player;
        long until = System.currentTimeMillis() + 10000;
        while (exo.player.getDuration() <= 0 && System.currentTimeMillis() < until) idle(50);
        // One millisecond before the end, well inside any near-end window.
        exo.player.seekTo(exo.player.getDuration() - 1L);
        until = System.currentTimeMillis() + 10000;
        while (exo.btnNextEpisode.getVisibility() != View.VISIBLE && System.currentTimeMillis() < until) {
            // Each round advances the looper clock 2 s, so the player's periodic check gets to run
            // without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            idle(50);
        }
        assertEquals("Próximo episódio", exo.btnNextEpisode.getText().toString());
        exo.btnNextEpisode.performClick();
        Activity next = Screens.follow(exo, 600);
        // The next episode is season 1, episode 2, opened with its own signed link.
        assertEquals(1, next.getIntent().getIntExtra("season", 0));
        assertEquals(2, next.getIntent().getIntExtra("episode", 0));
        assertTrue(Arrays.equals(fetch(next.getIntent().getStringExtra("videoUrl")),
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/media/tv/1396/1/2.mp4"))));
    }

    @Test
    public void seriesDetailsShowXtreamSeasonsAndEpisodesPlayOneAndOfferTheNext() throws Exception {
        // Season 1 has episodes 501 (mp4) and 502 (m3u8), and season 2 has 601 (mkv), so the next
        // episode after 502 crosses into the next season.
        String info = "{\"info\":{\"name\":\"Dark\",\"plot\":\"Uma cidade.\"},\"episodes\":{"
                + "\"1\":[{\"id\":\"501\",\"episode_num\":1,\"title\":\"Segredos\",\"container_extension\":\"mp4\"},"
                + "{\"id\":\"502\",\"episode_num\":2,\"title\":\"Mentiras\",\"container_extension\":\"m3u8\"}],"
                + "\"2\":[{\"id\":\"601\",\"episode_num\":1,\"title\":\"Ciclos\",\"container_extension\":\"mkv\"}]}}";
        // The episode is a ten-minute HLS VOD playlist, whose segments are not served.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // Segments answer 404, so the player learns the 600 s duration from the playlist
                // alone.
                if (request.getPath().endsWith(".ts")) return new MockResponse().setResponseCode(404);
                // Every other path, the series-info call included, gets the info JSON.
                return new MockResponse().setBody(request.getPath().endsWith(".m3u8")
                        ? "#EXTM3U\n#EXT-X-TARGETDURATION:600\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:600.0,\ns0.ts\n#EXT-X-ENDLIST\n" : info);
            }
        });
        server.start();
        String host = server.url("/").toString();
        // Xtream mode with a host and credentials; the episode URLs below are built from these
        // three values.
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source").set(StartTest.map(
                "mode", "xtream", "host", host, "username", "ana", "password", "pw", "xtreamCatalogUrl", host));
        StartTest.signIn("serie@example.com");
        // Loads the VOD source config before details open, with a callback that does nothing.
        com.jalritra.plus.repository.VodSourceConfig.INSTANCE.ensureLoaded(RuntimeEnvironment.getApplication(), () -> kotlin.Unit.INSTANCE);
        idle(200);

        // tmdbId 0 and an xtream series link, so details must come from the Xtream API with series
        // id 42.
        ContentItem dark = new ContentItem("s42", 0, "Dark", "", "http://img.test/dark.jpg", "", "series", "xtream://series/42",
                0, "", false, false, null, null, null);
        Intent open = intent(DetalhesSeriesActivity.class).putExtra("content_type", "series").putExtra("content_item", dark);
        DetalhesSeriesActivity details = (DetalhesSeriesActivity) Screens.start(open);
        idle(1500);

        // The first request received must be the series-info call for id 42.
        assertTrue(server.takeRequest().getPath().contains("action=get_series_info&series_id=42"));
        // Position 2 is the second episode row, for episode 502.
        View second = row(details.recyclerSeries, 2);
        List<String> shown = Screens.texts(details);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Temporada 1", "Temporada 2", "E1 - Segredos", "E2 - Mentiras")));

        second.findViewById(R.id.buttonPlayEpisode).performClick();
        idle(300);
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertEquals("Assistir episódio", choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());

        choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity player = Screens.follow(details, 3000);
        assertEquals(PlayerExoActivity.class, player.getClass());
        // Built as host, "series", username, password, then episode id and container extension.
        assertEquals(host + "series/ana/pw/502.m3u8", player.getIntent().getStringExtra("videoUrl"));

        // Near the end of S1E2 the player (checking every 2 s) offers the first episode of season 2.
        PlayerExoActivity exo = (PlayerExoActivity) player;
        long end = System.currentTimeMillis() + 10000;
        while (exo.player.getDuration() <= 0 && System.currentTimeMillis() < end) idle(50);
        // 60 s before the end, that is 540 s into the 600 s episode; the next-episode button is
        // still expected, so the near-end window spans at least the last minute.
        exo.player.seekTo(exo.player.getDuration() - 60000L);
        end = System.currentTimeMillis() + 10000;
        while (exo.btnNextEpisode.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            idle(50);
        }
        exo.btnNextEpisode.performClick();
        Activity next = Screens.follow(exo, 600);
        // The next episode is 601 with its own mkv extension, season 2, episode 1.
        assertEquals(host + "series/ana/pw/601.mkv", next.getIntent().getStringExtra("videoUrl"));
        assertEquals(2, next.getIntent().getIntExtra("season", 0));
        assertEquals(1, next.getIntent().getIntExtra("episode", 0));
    }

    @Test
    public void channelTheAdminSetToPlayWithoutExoPlayerOpensTheWebPlayer() throws Exception {
        // usarExoplayer false tells the app to skip ExoPlayer for this channel.
        FirebaseFirestore.getInstance().collection("config").document("channels").set(StartTest.map("channelsData", Arrays.asList(
                StartTest.map("id", "c8", "name", "Canal Web", "usarExoplayer", false, "streamUrls", Arrays.asList("http://live.test/embed/8")))));
        StartTest.signIn("web@example.com");

        Activity home = StartTest.phoneHome();
        // The channels tab is reached through the home's bottom navigation, as a user would.
        home.findViewById(R.id.nav_canais).performClick();
        CanaisActivity canais = (CanaisActivity) Screens.follow(home, 600);
        row(canais.binding.recyclerCanais, 0).performClick();
        Activity web = Screens.follow(canais, 600);

        assertEquals(PlayerWebViewActivity.class, web.getClass());
        // The web player loads the channel's stream address in its WebView.
        assertEquals("http://live.test/embed/8", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void channelDetailsPlayTheChannelsHlsStream() throws Exception {
        // One queued HLS answer serves the single playlist request.
        server.enqueue(new MockResponse().setBody(TvPlaybackTest.HLS));
        server.start();
        String hls = server.url("/live.m3u8").toString();
        FirebaseFirestore.getInstance().collection("config").document("channels").set(StartTest.map("channelsData", Arrays.asList(
                StartTest.map("id", "c7", "name", "Canal HLS", "categoryName", "Notícias", "streamUrls", Arrays.asList(hls)))));
        StartTest.signIn("hls@example.com");

        Activity details = Screens.start(intent(DetalhesCanaisActivity.class).putExtra("channel_id", "c7"));
        idle(300);
        // Shows the channel name, its category and the number of stream options, 1 here.
        assertTrue(Screens.texts(details).toString(), Screens.texts(details).containsAll(Arrays.asList("Canal HLS", "Notícias", "1 opções de transmissão")));

        details.findViewById(R.id.playButton).performClick();
        PlayerChannelActivity player = (PlayerChannelActivity) Screens.follow(details, 600);
        long end = System.currentTimeMillis() + 5000;
        while (!player.player.isCurrentMediaItemLive() && System.currentTimeMillis() < end) idle(50);
        assertTrue(player.player.isCurrentMediaItemLive());
        // The player fetched exactly this playlist path.
        assertEquals("/live.m3u8", server.takeRequest().getPath());
    }

    @Test
    public void playerPlaysTheLinkAndSavesTheProgressForContinueWatching() throws Exception {
        StartTest.signIn("player@example.com");
        // The link carries a query string so the progress key below can be checked.
        Intent open = intent(PlayerExoActivity.class).putExtra("videoUrl", "http://vod.test/matrix.mp4?t=1")
                .putExtra("content_type", "movie").putExtra("tmdbId", 603).putExtra("title", "Matrix");
        PlayerExoActivity player = (PlayerExoActivity) Screens.start(open);
        idle(200);

        assertTrue(Screens.texts(player).contains("Matrix"));
        assertEquals("http://vod.test/matrix.mp4?t=1", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        player.player.seekTo(42000L);
        // saveProgress is called directly instead of waiting for the activity to pause.
        player.saveProgress();
        // The key is "pos_" plus the URL without its query, so changing query tokens keep the same
        // saved position.
        assertEquals(42000L, player.getSharedPreferences("player_progress", 0).getLong("pos_http://vod.test/matrix.mp4", 0L));
    }

    @Test
    public void webPlayerShowsFilesInTheVideoViewAndPagesInTheWebView() throws Exception {
        Activity file = Screens.start(intent(PlayerWebViewActivity.class).putExtra("url", "http://vod.test/a.mp4"));
        // A media file goes to the VideoView and hides the WebView.
        assertEquals(View.VISIBLE, file.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, file.findViewById(R.id.webView).getVisibility());

        Activity page = Screens.start(intent(PlayerWebViewActivity.class).putExtra("url", "http://vod.test/embed/7"));
        // A page address goes to the WebView instead.
        assertEquals(View.VISIBLE, page.findViewById(R.id.webView).getVisibility());
        assertEquals("http://vod.test/embed/7", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void premiumFilmOffersThePlansToAUserWhoIsNotPremium() throws Exception {
        StartTest.signIn("gratis@example.com");
        DetalhesFilmeActivity details = (DetalhesFilmeActivity) Screens.start(
                intent(DetalhesFilmeActivity.class).putExtra("content_item", film("http://vod.test/matrix.mp4", true)));
        // A premium film played by a non-premium user opens the plans dialog instead of the
        // player.
        details.binding.btnPlay.performClick();
        idle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("exclusivo para assinantes premium"));
    }

    @Test
    public void playerWithoutALinkCloses() throws Exception {
        // With no videoUrl extra the player finishes as soon as it starts.
        assertTrue(Screens.start(intent(PlayerExoActivity.class)).isFinishing());
    }
}
