/*
 * Robolectric tests that drive the download feature end to end, from a details screen's download
 * button through WorkManager to the Downloads screens' play, share, save, cancel, retry, filter
 * and delete actions. A MockWebServer acts as the video source: serve() installs a path-based
 * dispatcher, starts the server and writes its address into the Firestore app_config/vod_source
 * document. The dispatcher reads fileCode and slow at each request, so tests set them before
 * serve() or, to change answers mid-test, later. Progress is observed by polling
 * DownloadsRepository through waitFor, which also idles the main looper. Each test gets a fresh
 * WorkManager before it runs, and Firebase and the FileProvider root cache are reset after it.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadsRepository;
import app.download.Item;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.downloads.DownloadsActivity;
import com.jalritra.plus.model.ContentItem;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Downloads: a download from a details screen runs in WorkManager; Downloads lists, plays, shares, saves and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * JUnit builds a new instance for every test, so each test has its own server, which is
     * started only by serve() and shut down by stop().
     */
    private final MockWebServer server = new MockWebServer();
    /** HTTP code the video files answer, and whether they come slowly (1 KB a second). */
    private int fileCode = 200;
    /**
     * When true, each .mp4 answer is throttled to 1000 bytes a second.
     */
    private boolean slow;

    @Before
    public void startWorkManager() {
        // The manifest's androidx.startup provider does not run under Robolectric: start WorkManager as it would, afresh
        // for each test's Application. Robolectric's ApplicationInfo has no processName (a device reports the package
        // name), so the default process is named, else WorkManager takes this for a secondary process and runs nothing.
        Application app = RuntimeEnvironment.getApplication();
        // Runnable::run makes the executor run each worker's task on the thread that hands it
        // over, not on a thread pool.
        Configuration config = new Configuration.Builder().setDefaultProcessName(app.getPackageName()).setExecutor(Runnable::run).build();
        // Installs this instance as the process-wide WorkManager, replacing whatever the previous
        // test's Application had.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    @After
    public void reset() throws Exception {
        // Drops the Firebase singletons so the next test starts with fresh instances and no
        // signed-in user.
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
        // FileProvider caches its roots statically; each test's Application has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private; getDeclaredField throws NoSuchFieldException if it is absent,
        // which would fail this teardown in every test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Xtream server with one series (id 5) of one episode (id 77); the video files answer fileCode. */
    private void serve() throws Exception {
        // Answers by request path alone; anything unmatched falls through to the 404 at the end.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body lists season "1" holding one episode, id 77, with container mp4; the
                // Downloads assertions later read back "S01E01" and "1 temp • 1 eps" for it.
                if (path.contains("action=get_series_info")) {
                    return new MockResponse().setBody("{\"info\":{\"name\":\"Serie Teste\"},\"episodes\":{\"1\":"
                            + "[{\"id\":\"77\",\"episode_num\":1,\"title\":\"Piloto\",\"container_extension\":\"mp4\"}]}}");
                }
                if (path.endsWith(".mp4")) {
                    // Every video request gets fileCode with no body until fileCode is 200 again;
                    // the retry test relies on this being read per request.
                    if (fileCode != 200) return new MockResponse().setResponseCode(fileCode);
                    // 20000 zero bytes; the tests check the saved file and the shared stream
                    // against this length.
                    MockResponse file = new MockResponse().setBody(new Buffer().write(new byte[20000]));
                    // At 1000 bytes a second the 20000-byte body takes about 20 seconds, longer
                    // than waitFor's 15-second limit, so a slow download is still running when the
                    // cancel test acts on it.
                    return slow ? file.throttleBody(1000, 1, TimeUnit.SECONDS) : file;
                }
                // Also answers the cover image request from downloadFirstEpisode.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String host = server.url("/").toString().replaceAll("/$", "");
        // Mode, host and credentials go in as alternating keys and values.
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source")
                .set(StartTest.map("mode", "xtream", "host", host, "username", "u", "password", "p"));
        // Idles the main looper once before the caller opens a screen that reads this document.
        idle();
    }

    /** Opens the series details as the series list does, then taps the episode's download button. */
    private Activity downloadFirstEpisode() throws Exception {
        ContentItem series = new ContentItem("xtream-series-5", 0, "Serie Teste", "", server.url("/cover.jpg").toString(), "",
                "series", "xtream://series/5", 0, "", false, false, null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalhesSeriesActivity.class)
                .putExtra("content_type", "series").putExtra("content_item", series);
        Activity details = Screens.start(intent);
        RecyclerView rows = details.findViewById(R.id.recyclerSeries);
        // A one-element array, since the lambda below cannot assign a local variable.
        View[] button = new View[1];
        // The header fills the screen: scroll to the episode row, as a user would.
        waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return (button[0] = details.findViewById(R.id.buttonDownloadEpisode)) != null;
        });
        button[0].performClick();
        return details;
    }

    @Test
    public void episodeDownloadIsFetchedListedSharedSavedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serve();
        downloadFirstEpisode();
        // Checked right after the click, before the worker has run, so the entry is expected in
        // its queued state.
        assertEquals("Download iniciado. Veja em Downloads.", ShadowToast.getTextOfLatestToast());
        assertEquals("queued", DownloadsRepository.INSTANCE.list(app).get(0).status);
        waitFor(() -> "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));
        Item done = DownloadsRepository.INSTANCE.list(app).get(0);
        // localPath holds a URI string; getPath turns it into the file path on disk.
        File file = new File(Uri.parse(done.localPath).getPath());
        assertEquals(20000, file.length());

        // Downloads (bottom navigation) groups the series; its row opens the series' episodes.
        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        // getChildAt(0) is the first laid-out row, here the series group.
        View group = ((RecyclerView) downloads.findViewById(R.id.recyclerDownloads)).getChildAt(0);
        assertEquals("Serie Teste", text(group, R.id.textTitle));
        assertEquals("1 temp • 1 eps", text(group, R.id.textCount));
        group.performClick();
        Activity series = Screens.follow(downloads, 300);
        RecyclerView episodes = series.findViewById(R.id.recyclerEpisodes);
        assertEquals("S01E01 • Serie Teste", text(episodes.getChildAt(0), R.id.textTitle));
        assertEquals("Concluído", text(episodes.getChildAt(0), R.id.textStatus));

        option(episodes, 0); // Compartilhar
        // The next started activity is a chooser; the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalritra.app.fileprovider", shared.getAuthority());
        // Reading 20000 bytes through the content URI shows the FileProvider mapped it to the
        // downloaded file; this needs the root cache cleared between tests.
        assertEquals(20000, app.getContentResolver().openInputStream(shared).available());

        // The save toast arrives later, so the count is taken first and waitFor polls until it
        // rises.
        int toasts = ShadowToast.shownToastCount();
        option(episodes, 1); // Salvar na galeria
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Salvo na galeria", ShadowToast.getTextOfLatestToast());

        // Deleting is checked at once: option() idles only 50 ms, and the toast, repository, file
        // and adapter are all expected to reflect it by then.
        option(episodes, 2); // Excluir
        assertEquals("Episódio excluído", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadsRepository.INSTANCE.list(app).size());
        assertFalse(file.exists());
        assertEquals(0, episodes.getAdapter().getItemCount());
    }

    @Test
    public void filmDownloadIsListedSharedSavedToTheGalleryAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serve();
        downloadFilm();
        waitFor(() -> "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));

        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        RecyclerView rows = downloads.findViewById(R.id.recyclerDownloads);
        assertEquals("Matrix", text(rows.getChildAt(0), R.id.textTitle));
        assertEquals("Concluído", text(rows.getChildAt(0), R.id.textStatus));
        // Play hands the local path to the player as "videoUrl" instead of a network link.
        rows.getChildAt(0).findViewById(R.id.buttonPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerExoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(DownloadsRepository.INSTANCE.list(app).get(0).localPath, play.getStringExtra("videoUrl"));

        option(rows, 0); // Compartilhar
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.jalritra.app.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        int toasts = ShadowToast.shownToastCount();
        option(rows, 1); // Salvar na galeria
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Salvo na galeria", ShadowToast.getTextOfLatestToast());

        option(rows, 2); // Excluir
        assertEquals("Download excluído", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadsRepository.INSTANCE.list(app).size());
        // With the only download gone, the empty-state text is shown.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.textEmpty).getVisibility());
    }

    @Test
    public void aFailingAnswerMarksTheDownloadFailedAndRetryFetchesItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before serve(), so every .mp4 request answers 500.
        fileCode = 500;
        serve();
        downloadFirstEpisode();
        waitFor(() -> "failed".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));
        // A failed download leaves no file at the name built from the series title, season and
        // episode.
        assertFalse(new File(app.getExternalFilesDir(null), "downloads/Serie_Teste.S01.E01.mp4").exists());

        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        ((RecyclerView) downloads.findViewById(R.id.recyclerDownloads)).getChildAt(0).performClick();
        View row = ((RecyclerView) Screens.follow(downloads, 300).findViewById(R.id.recyclerEpisodes)).getChildAt(0);
        assertEquals("Falhou", text(row, R.id.textStatus));

        // The dispatcher reads fileCode at each request, so the retry below gets the 20000-byte
        // body.
        fileCode = 200;
        row.findViewById(R.id.buttonRetryEpisode).performClick();
        assertEquals("Baixando novamente", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));
    }

    @Test
    public void cancellingARunningDownloadStopsItAndTheListDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Slow answers keep the film downloading long enough to see progress and cancel it.
        slow = true;
        serve();
        downloadFilm();
        // Waits until some bytes have arrived, so the row shows a running download.
        waitFor(() -> DownloadsRepository.INSTANCE.list(app).get(0).bytesDownloaded > 0);

        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        View row = ((RecyclerView) downloads.findViewById(R.id.recyclerDownloads)).getChildAt(0);
        assertTrue(text(row, R.id.textStatus).startsWith("Baixando"));
        row.findViewById(R.id.buttonCancel).performClick();
        assertEquals("Download cancelado", ShadowToast.getTextOfLatestToast());
        File file = new File(app.getExternalFilesDir(null), "downloads/Matrix.mp4");
        // Both the removed partial file and the canceled status are awaited, since cancellation
        // finishes off the main thread.
        waitFor(() -> !file.exists() && "canceled".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));

        // Opening Downloads again is expected to drop the canceled entry; the repository is empty
        // afterwards.
        Screens.start(new Intent(app, DownloadsActivity.class));
        assertEquals(0, DownloadsRepository.INSTANCE.list(app).size());
    }

    @Test
    public void downloadsFilterFilmsAndSeriesAndOrderByDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serve();
        downloadFirstEpisode();
        waitFor(() -> "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));
        downloadFilm();
        waitFor(() -> "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));

        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        // Newest first puts the film, downloaded second, above the series group.
        assertEquals(Arrays.asList("Matrix", "Serie Teste"), titles(downloads)); // newest first
        downloads.findViewById(R.id.chipOldest).performClick();
        assertEquals(Arrays.asList("Serie Teste", "Matrix"), titles(downloads));
        downloads.findViewById(R.id.chipMovies).performClick();
        assertEquals(Arrays.asList("Matrix"), titles(downloads));
        downloads.findViewById(R.id.chipSeries).performClick();
        assertEquals(Arrays.asList("Serie Teste"), titles(downloads));
    }

    /**
     * No server is started here: the download goes through the details screen's own link handling.
     */
    @Test
    public void filmDownloadNeedsASignedInUserThenFinishesThroughTheSignedLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, DetalhesFilmeActivity.class).putExtra("content_item", film(""));
        Activity details = Screens.start(open);
        details.findViewById(R.id.btnDownload).performClick();
        // The first tap, while signed out, opens a dialog whose title asks the user to sign in.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Entre para baixar", title.getText().toString());

        // Signed in, the link signer (the stand-in) signs /movie/603.mp4 and the film is fetched from the signed link.
        StartTest.signIn("baixar@example.com");
        details = Screens.start(open);
        details.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> DownloadsRepository.INSTANCE.list(app).size() == 1 && "success".equals(DownloadsRepository.INSTANCE.list(app).get(0).status));
        File file = new File(app.getExternalFilesDir(null), "downloads/Matrix.mp4");
        // The downloaded file must match the example media byte for byte; the path is resolved
        // against the working directory.
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/media/movie/603.mp4")),
                java.nio.file.Files.readAllBytes(file.toPath())));
        Activity downloads = Screens.start(new Intent(app, DownloadsActivity.class));
        assertEquals(Arrays.asList("Matrix"), titles(downloads));
    }

    /** Opens the film's details and starts its download as the signed link's answer does, from this test's server (whose answers it varies). */
    private void downloadFilm() throws Exception {
        // The link points at this test's server, so fileCode and slow shape the film's answers.
        ContentItem film = film(server.url("/movie/603.mp4").toString());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetalhesFilmeActivity.class).putExtra("content_item", film);
        ((DetalhesFilmeActivity) Screens.start(open)).startDownloadDirect(film, film.getViewingLink());
    }

    private static ContentItem film(String link) {
        // Film id 603 matches the /movie/603.mp4 file name.
        return new ContentItem("m1", 603, "Matrix", "", "", "", "movie", link, 1, "", false, false, null, null, null);
    }

    /** Opens the options menu of the first row and picks option which. */
    private static void option(RecyclerView rows, int which) {
        // Opens the first row's overflow menu; the options come up as a list in the latest
        // AlertDialog.
        rows.getChildAt(0).findViewById(R.id.buttonOverflow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Lets the chosen option's main-thread work run before the caller asserts.
        idle();
    }

    private static List<String> titles(Activity downloads) {
        // Idles first so a chip click just before is reflected in the rows.
        idle();
        RecyclerView rows = downloads.findViewById(R.id.recyclerDownloads);
        List<String> out = new ArrayList<>();
        // Counts only laid-out children, which with these few rows are all of them.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(text(rows.getChildAt(i), R.id.textTitle));
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the paused main looper by 50 ms, running every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The 15-second deadline is real time, because workers and the server run on other
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            // Sleeps in real time so those threads can progress between checks.
            Thread.sleep(50);
        }
        List<Item> all = DownloadsRepository.INSTANCE.list(RuntimeEnvironment.getApplication());
        // The timeout message lists every download so a stuck status shows up in the failure.
        throw new AssertionError("timed out; downloads: " + all);
    }
}
