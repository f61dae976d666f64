package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadsRepository;
import app.download.Item;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;
import com.jalritra.plus.model.ContentItem;

import org.junit.After;
import org.junit.Before;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** P12 (downloads): an episode download started from the series details screen is recorded and queued in WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startWorkManager() {
        // The manifest's androidx.startup provider does not run under Robolectric: start WorkManager as it would.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        }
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

    /** Xtream server with one series (id 5) of one episode (id 77); the episode file answers fileCode. */
    private void serve(final int fileCode) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("action=get_series_info")) {
                    return new MockResponse().setBody("{\"info\":{\"name\":\"Serie Teste\"},\"episodes\":{\"1\":"
                            + "[{\"id\":\"77\",\"episode_num\":1,\"title\":\"Piloto\",\"container_extension\":\"mp4\"}]}}");
                }
                if (path.equals("/series/u/p/77.mp4")) {
                    if (fileCode != 200) return new MockResponse().setResponseCode(fileCode);
                    return new MockResponse().setBody(new Buffer().write(new byte[20000]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String host = server.url("/").toString().replaceAll("/$", "");
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source")
                .set(StartTest.map("mode", "xtream", "host", host, "username", "u", "password", "p"));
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
    public void episodeDownloadFromTheSeriesDetailsIsRecordedAndQueuedInWorkManager() throws Exception {
        serve(200);
        downloadFirstEpisode();
        assertEquals("Download iniciado. Veja em Downloads.", ShadowToast.getTextOfLatestToast());

        List<Item> all = DownloadsRepository.INSTANCE.list(RuntimeEnvironment.getApplication());
        assertEquals(1, all.size());
        assertEquals("queued", all.get(0).status);
        assertEquals(server.url("/series/u/p/77.mp4").toString(), all.get(0).sourceUrl);
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(all.get(0).id).get().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        List<Item> all = DownloadsRepository.INSTANCE.list(RuntimeEnvironment.getApplication());
        throw new AssertionError("timed out; downloads: " + all);
    }
}
