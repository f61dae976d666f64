/*
 * Drives each admin screen under Robolectric against the process's Firebase instances. A test
 * signs in, seeds Firestore documents, opens a screen and presses its views and dialogs. It then
 * reads documents back through doc() and checks toasts and on-screen texts. Several tests also
 * call the functions server over HTTP, so ids that must not clash with earlier runs include
 * System.nanoTime. Most waits are polling loops that call Screens.follow until a condition holds
 * or the loop count runs out. The last activity follow returns is treated as the screen now in
 * front.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The admin screens, for a user whose own document marks them admin. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * Each test builds its own sign-in and documents. This hook resets both Firebase entry points
     * between tests, so one test's admin document is not what the next one reads.
     */
    @After
    public void reset() {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
    }

    /** Signs in and writes the user's document with the admin marks the screens read (data.role, isAdmin). */
    private static String signInAdmin(boolean admin) {
        StartTest.signIn("admin@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both admin marks are written together and flipped together, so a screen that checks
        // either data.role or isAdmin gets the same answer. The display name is the same in both
        // branches, which lets the users test check that this account drops out of a search.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(admin
                ? StartTest.map("data", StartTest.map("role", "admin", "nome", "Ana Admin"), "isAdmin", true)
                : StartTest.map("data", StartTest.map("role", "user", "nome", "Ana Admin"), "isAdmin", false));
        return uid;
    }

    private static Activity open(Class<?> screen) throws Exception {
        Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        // follow is called so the screen's asynchronous loading can run before the caller inspects
        // it. Its returned activity is not used; open gives back the screen it started.
        Screens.follow(a, 300);
        return a;
    }

    private static Map<String, Object> doc(String collection, String id) throws Exception {
        com.google.android.gms.tasks.Task<DocumentSnapshot> read =
                FirebaseFirestore.getInstance().collection(collection).document(id).get();
        // Under Robolectric, Firestore delivers task completion through the main looper, so the
        // loop idles that looper and sleeps 10 ms per round until the read finishes.
        while (!read.isComplete()) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getData() returns null for a document that doesn't exist, so a caller chaining .get(...)
        // on the result throws NullPointerException there.
        return read.getResult().getData();
    }

    /**
     * getNextStartedActivity removes the intent it returns. Two clicks followed by two next()
     * calls therefore pair up in order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void panelShowsTheCardsToAnAdminAndOpensTheScreens() throws Exception {
        signInAdmin(true);
        Activity panel = open(PainelAdminActivity.class);
        // A visible cardMaster shows that the panel accepted the admin document written just
        // before.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.cardMaster).getVisibility());
        // Card ids don't name the screens they open: cardChat starts the user admin screen and
        // cardReports the channel admin screen. The asserts pin that mapping.
        panel.findViewById(R.id.cardChat).performClick();
        assertEquals(UserAdminActivity.class.getName(), next().getComponent().getClassName());
        panel.findViewById(R.id.cardReports).performClick();
        assertEquals(ChannelAdminActivity.class.getName(), next().getComponent().getClassName());
    }

    /** From the phone launcher: home, profile, then the admin item of its menu. */
    private static Activity panelFromLauncher() throws Exception {
        signInAdmin(true);
        // The class check stops the calling test right away if the menu item led anywhere but the
        // admin panel.
        Activity panel = StartTest.profileMenu(R.id.action_admin);
        assertEquals(PainelAdminActivity.class, panel.getClass());
        return panel;
    }

    @Test
    public void profileMenuOpensThePanelToAnAdminAndThePanelTheNotifications() throws Exception {
        Activity panel = panelFromLauncher();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.cardMaster).getVisibility());
        // cardMaster leads to the notifications screen. follow's result is the screen reached by
        // the click.
        panel.findViewById(R.id.cardMaster).performClick();
        assertEquals(NotificationsActivity.class, Screens.follow(panel, 500).getClass());
    }

    @Test
    public void updateScreenPublishesTheUpdateTheAppReads() throws Exception {
        signInAdmin(true);
        Activity screen = open(UpdateAdminActivity.class);
        ((EditText) screen.findViewById(R.id.etVersionCode)).setText("42");
        ((EditText) screen.findViewById(R.id.etVersionName)).setText("4.2");
        ((EditText) screen.findViewById(R.id.etNotes)).setText("Novidades");
        // Saving is checked in four ways below: the fields nested under data in app_config/update,
        // the toast, the version code cached in MegaPlay_prefs, and the screen finishing.
        screen.findViewById(R.id.btnSave).performClick();
        Screens.follow(screen, 300);

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) doc("app_config", "update").get("data");
        // The stored number may come back as Long or Integer, so it is read through Number;
        // intValue compares with 42 either way.
        assertEquals(42, ((Number) data.get("versionCode")).intValue());
        assertEquals("4.2", data.get("versionName"));
        assertEquals("Novidades", data.get("notes"));
        assertEquals("Configuração salva", ShadowToast.getTextOfLatestToast());
        // The default 0 makes a missing key fail the comparison with 42 instead of throwing.
        assertEquals(42, screen.getSharedPreferences("MegaPlay_prefs", android.content.Context.MODE_PRIVATE)
                .getInt("update_target_version", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportsScreenListsTheReportsAndResolvesOne() throws Exception {
        signInAdmin(true);
        // Both pending reports share type, media type and content id 603, so they can sit in one
        // group. Only r2's description is looked for later, on the ungrouped screen.
        FirebaseFirestore.getInstance().collection("reports").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "r1", "tipo", "Sem áudio", "mediaType", "movie", "contentId", 603L,
                        "descricao", "O filme está mudo", "reporterId", "u9", "createdAt", 1L, "status", "pendente"),
                StartTest.map("id", "r2", "tipo", "Sem áudio", "mediaType", "movie", "contentId", 603L,
                        "descricao", "Sem som nenhum", "reporterId", "u8", "createdAt", 2L, "status", "pendente"))));
        Activity screen = open(ReportsActivity.class);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.toString().contains("Sem áudio"));

        screen.findViewById(R.id.buttonChangeStatus).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position and id 2 pick the third entry of the status choice list. A second dialog for a
        // note then appears, and its positive button confirms the change.
        choice.getListView().performItemClick(null, 2, 2); // resolvido
        androidx.appcompat.app.AlertDialog note = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        note.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.follow(screen, 500);

        // The reports are stored as one array inside reports/all. get(0) is r1 only while the
        // screen keeps the array's order when it writes the new status.
        Map<?, ?> report = (Map<?, ?>) ((List<?>) doc("reports", "all").get("data")).get(0);
        assertEquals("resolvido", report.get("status"));

        screen.findViewById(R.id.buttonSeeAllInGroup).performClick();
        Activity ungrouped = Screens.follow(screen, 500);
        assertEquals(UngroupedReportsActivity.class, ungrouped.getClass());
        String all = Screens.texts(ungrouped).toString();
        assertTrue(all, all.contains("Sem som nenhum") && all.contains("Status: resolvido"));
    }

    @Test
    public void reportsSeeAllButtonOpensTheFirstGroupsReportsOneByOne() throws Exception {
        // This report is seeded before panelFromLauncher signs in. It is the only report, so the
        // first group holds just it.
        FirebaseFirestore.getInstance().collection("reports").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "r1", "tipo", "Sem legenda", "mediaType", "tv", "contentId", 1399L,
                        "descricao", "Falta a legenda", "reporterId", "u9", "createdAt", 5L, "status", "pendente"))));
        Activity panel = panelFromLauncher();
        // cardUsers opens the reports screen; like the other cards, its id doesn't name its
        // target.
        panel.findViewById(R.id.cardUsers).performClick();
        Activity reports = Screens.follow(panel, 500);
        assertEquals(ReportsActivity.class, reports.getClass());

        // R.id.button is the see-all button this test is named for. It opens the first group's
        // reports on the ungrouped screen.
        reports.findViewById(R.id.button).performClick();
        Activity ungrouped = Screens.follow(reports, 500);
        assertEquals(UngroupedReportsActivity.class, ungrouped.getClass());
        assertTrue(Screens.texts(ungrouped).toString(), Screens.texts(ungrouped).toString().contains("Falta a legenda"));
        // The ungrouped screen must still be open, not closed on its own after loading.
        assertTrue(!ungrouped.isFinishing());
    }

    @Test
    public void ordersScreenListsTheOrdersAndShowsThemAddedThenRemoved() throws Exception {
        signInAdmin(true);
        FirebaseFirestore.getInstance().collection("pedidos").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", 550L, "contentId", 550L, "mediaType", "movie", "title", "Clube da Luta", "status", "pendente",
                        "userId", "u9", "createdAt", System.currentTimeMillis()))));
        Activity screen = open(ManageOrdersActivity.class);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Clube da Luta"));

        // Approving asks for confirmation first. After it, the order's status is written as
        // adicionado and a second dialog appears, which the code below confirms.
        screen.findViewById(R.id.buttonApprove).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.follow(screen, 500);

        Map<?, ?> order = (Map<?, ?>) ((List<?>) doc("pedidos", "all").get("data")).get(0);
        assertEquals("adicionado", order.get("status"));
        // "Enviar" notifies the requesters through the functions server; only a failure is shown.
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The longer follow leaves time for the notification request to the functions server
        // before the texts are checked for an error message.
        Screens.follow(screen, 1500);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).stream().noneMatch(s -> s.startsWith("Erro ao notificar")));
        // The list reloads: the order leaves the "Pendente" filter, shows under "Adicionado", and once removed is gone.
        assertTrue(Screens.texts(screen).toString(), !Screens.texts(screen).contains("Clube da Luta"));
        ((android.widget.Spinner) screen.findViewById(R.id.spinnerStatus)).setSelection(2);
        // Position 2 of the status spinner is the Adicionado filter. The order only shows again
        // after this selection and a reload.
        Screens.follow(screen, 1000);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).containsAll(Arrays.asList("Clube da Luta", "Status: adicionado")));
        // Removing also asks for confirmation. Afterwards the order no longer shows, even under
        // the Adicionado filter.
        screen.findViewById(R.id.buttonRemove).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.follow(screen, 1000);
        assertTrue(Screens.texts(screen).toString(), !Screens.texts(screen).contains("Clube da Luta"));
    }

    @Test
    public void usersScreenListsAndSearchesTheUsers() throws Exception {
        Activity panel = panelFromLauncher();
        // Uids of this run's own: the functions server remembers accounts it deleted in earlier runs.
        String carla = "U8-" + System.nanoTime();
        // One uid starts with an uppercase letter and the other with a lowercase one, which the
        // exact-uid search below depends on.
        String bruno = "u9-" + System.nanoTime();
        // Only this user gets an fcm_token; the send-notification action later is run while this
        // user is the first row.
        FirebaseFirestore.getInstance().collection("users").document(bruno).set(StartTest.map("data",
                StartTest.map("nome", "Bruno Silva", "email", "bruno@example.com", "role", "user", "createdAt", 5L, "fcm_token", "tok9")));
        FirebaseFirestore.getInstance().collection("users").document(carla).set(StartTest.map("data",
                StartTest.map("nome", "Carla Souza", "email", "carla@example.com", "role", "user", "createdAt", 6L)));
        panel.findViewById(R.id.cardChat).performClick();
        Activity screen = Screens.follow(panel, 300);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.toString().contains("Bruno Silva"));

        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.searchView)).setQuery("bruno", true);
        Screens.follow(screen, 300);
        texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Bruno Silva") && !texts.contains("Ana Admin"));

        // "Ver indicações": Carla's claim of Bruno's code is listed with its date and the server's reason.
        String code = new org.json.JSONObject(post("generateReferralCode", "{\"uid\": \"" + bruno + "\"}")).getString("code");
        post("claimReferralCode", "{\"uid\": \"" + carla + "\", \"code\": \"" + code + "\"}");
        ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerUsers)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String invites = "";
        // Polls up to 100 times, each with a follow of 100, until the dialog message contains
        // "Minhas". A missing message view counts as not loaded yet.
        for (int i = 0; i < 100 && !invites.contains("Minhas"); i++) {
            Screens.follow(screen, 100);
            android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            invites = message == null ? "" : message.getText().toString();
        }
        // The claim is shown dated in dd/MM/yyyy with the default locale, so the expected date is
        // formatted the same way from the device clock.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        assertTrue(invites, invites.contains("   - " + today) && invites.contains("\u00b7 bônus de Premium não concedido"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // "Enviar notificação", "Desativar conta" and "Excluir conta" ask the functions server with the
        // admin's token; it changes the users' documents, and the list read right after shows the change.
        userAction(screen, 5, "Notificação enviada");
        userAction(screen, 7, "Conta desativada");
        texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Bruno Silva") && texts.contains("Desativada"));
        // A search by the exact uid finds the user, uppercase letters and all.
        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.searchView)).setQuery(carla, true);
        Screens.follow(screen, 300);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Carla Souza"));
        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.searchView)).setQuery("carla", true);
        Screens.follow(screen, 300);
        userAction(screen, 6, "Conta excluída");
        texts = Screens.texts(screen);
        assertTrue(texts.toString(), !texts.contains("Carla Souza"));
    }

    /** POSTs body to the functions server's name and gives its answer, whatever the status. */
    private static String post(String name, String body) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("https://functions.example/" + name).openConnection();
        conn.setDoOutput(true);
        // With doOutput set, HttpURLConnection sends a POST once the body is written; no content
        // type is set on the request.
        conn.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A status under 400 reads the body and anything else reads the error stream, so the
        // caller gets the server's answer text on failure too.
        java.io.InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Picks the first listed user's option at position, confirms it and waits for the answer's toast. */
    private static void userAction(Activity screen, int position, String answer) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerUsers);
        // Always acts on adapter position 0, so the caller's search must leave the intended user
        // first. findViewHolderForAdapterPosition returns null when that row isn't laid out, and
        // the click then throws.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, position, position);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for the exact toast text up to 100 times. The assert after it then fails showing
        // the last toast seen if the answer never came.
        for (int i = 0; i < 100 && !answer.equals(ShadowToast.getTextOfLatestToast()); i++) Screens.follow(screen, 100);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        // A last follow lets the list reload before the caller reads its texts.
        Screens.follow(screen, 300);
    }

    @Test
    public void masterCodesAreCreatedListedAndDeleted() throws Exception {
        signInAdmin(true);
        Activity screen = open(AdminMasterCodesActivity.class);
        // The code is "T" plus the run's nanoTime in uppercase hex, so it can't match a code left
        // over from an earlier run.
        String code = "T" + Long.toHexString(System.nanoTime()).toUpperCase();
        screen.findViewById(R.id.fabAdd).performClick();
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editCode)).setText(code);
        ((EditText) form.findViewById(R.id.editCredits)).setText("5");
        ((EditText) form.findViewById(R.id.editDays)).setText("30");
        ((androidx.appcompat.app.AlertDialog) form).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the new code's row shows among the list's laid-out children.
        for (int i = 0; i < 100 && row(screen, code) == null; i++) Screens.follow(screen, 100);
        String info = ((android.widget.TextView) row(screen, code).findViewById(R.id.textInfo)).getText().toString();
        // Entering 5 credits and 30 days gives 5/5 remaining, 0 users, 30 days and the active
        // state, in that order.
        assertTrue(info, info.startsWith("5/5 restantes · 0 usuários · 30 dias · Ativo"));

        // Delete asks for confirmation. The loop below then waits until the row is gone before
        // checking the toast.
        row(screen, code).findViewById(R.id.btnDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && row(screen, code) != null; i++) Screens.follow(screen, 100);
        assertEquals("Código excluído", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(screen).toString(), !Screens.texts(screen).contains(code));
    }

    /** The master codes list row showing code, or null. */
    private static View row(Activity screen, String code) {
        android.view.ViewGroup list = screen.findViewById(R.id.recyclerCodes);
        // Only the RecyclerView's current child views are scanned, so a row outside the laid-out
        // range counts as missing and null comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((android.widget.TextView) row.findViewById(R.id.textCode)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void contentsConfigSavesTheVodSourceTheAppReads() throws Exception {
        signInAdmin(true);
        // The seeded document has mode and jsonUrl at top level, but the check reads them under
        // data. If the screen had not saved, doc(...).get("data") would be null and the next
        // asserts would throw.
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source")
                .set(StartTest.map("mode", "json", "jsonUrl", "http://old.example/c.json"));
        Activity screen = open(AdminContentsConfigActivity.class);
        ((EditText) screen.findViewById(R.id.etUrl)).setText("http://new.example/c.json");
        screen.findViewById(R.id.btnSave).performClick();
        Screens.follow(screen, 300);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) doc("app_config", "vod_source").get("data");
        assertEquals("http://new.example/c.json", data.get("jsonUrl"));
        assertEquals("json", data.get("mode"));
        // The new URL is also cached locally under vod_source_json_url.
        assertEquals("http://new.example/c.json", screen.getSharedPreferences("MegaPlay_prefs", android.content.Context.MODE_PRIVATE)
                .getString("vod_source_json_url", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void xtreamCatalogueSyncShowsTheItemCountAndClosesOnOk() throws Exception {
        okhttp3.mockwebserver.MockWebServer xtream = new okhttp3.mockwebserver.MockWebServer();
        // The dispatcher answers by path. A request naming get_vod_streams gets two films and any
        // other request one series, so a sync of both lists counts 2 + 1 = 3 items.
        xtream.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setBody(request.getPath().contains("get_vod_streams")
                        ? "[{\"stream_id\":1,\"name\":\"Filme Um\"},{\"stream_id\":2,\"name\":\"Filme Dois\"}]"
                        : "[{\"series_id\":7,\"name\":\"Série Sete\"}]");
            }
        });
        xtream.start();
        Activity panel = panelFromLauncher();
        panel.findViewById(R.id.cardMovies).performClick();
        Activity screen = Screens.follow(panel, 500);
        assertEquals(AdminContentsConfigActivity.class, screen.getClass());
        screen.findViewById(R.id.rbModeXtream).performClick();
        ((EditText) screen.findViewById(R.id.etXtreamHost)).setText(xtream.url("/").toString());
        ((EditText) screen.findViewById(R.id.etXtreamUser)).setText("ana");
        ((EditText) screen.findViewById(R.id.etXtreamPass)).setText("senha");

        // The functions server reads the Xtream server's films and series and answers their count.
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // The loop re-reads this same list's size, so it relies on the list growing as dialogs
        // show. before marks where the sync's two new dialogs start.
        int before = dialogs.size();
        screen.findViewById(R.id.btnSyncIndex).performClick();
        // Up to 200 follows of 50 wait for both the loading dialog and the result dialog.
        for (int i = 0; i < 200 && dialogs.size() < before + 2; i++) Screens.follow(screen, 50);
        // The loading dialog, then the result.
        assertTrue(!dialogs.get(before).isShowing());
        // before + 1 is the result dialog; by then the loading dialog at before must have been
        // dismissed.
        androidx.appcompat.app.AlertDialog result = (androidx.appcompat.app.AlertDialog) dialogs.get(before + 1);
        assertEquals("Catálogo Xtream", ((android.widget.TextView) result.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((android.widget.TextView) result.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Itens: 3"));

        result.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!result.isShowing());
        xtream.shutdown();
    }

    @Test
    public void contentsSyncShowsItsReportAndItsOkRebuildsTheSearchIndex() throws Exception {
        Activity panel = panelFromLauncher();
        FirebaseFirestore.getInstance().collection("app_config").document("vod_source")
                .set(StartTest.map("mode", "json", "jsonUrl", "http://old.example/c.json"));
        panel.findViewById(R.id.cardMovies).performClick();
        Activity screen = Screens.follow(panel, 500);
        assertEquals(AdminContentsConfigActivity.class, screen.getClass());
        screen.findViewById(R.id.btnSyncIndex).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // No new base domain: the whole catalogue (examples/catalog.json, on the functions stand-in) is synced.
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // syncReport gives "" while no dialog is showing, so the loop keeps waiting through
        // loading until the report's first line names the scope.
        for (int i = 0; i < 100 && !syncReport().startsWith("Escopo: all"); i++) Screens.follow(screen, 100);
        assertTrue(syncReport(), syncReport().startsWith("Escopo: all"));

        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The report's positive button starts the search index rebuild. Its toast marks
        // completion, and the progress view must be hidden afterwards.
        for (int i = 0; i < 100 && !"Índice de busca atualizado".equals(ShadowToast.getTextOfLatestToast()); i++) Screens.follow(screen, 100);
        assertEquals("Índice de busca atualizado", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    /** The message of the dialog shown last, or "". */
    private static String syncReport() {
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A missing message view and a dismissed latest dialog both give "", so a report that was
        // already closed doesn't count as shown.
        return message == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() ? "" : message.getText().toString();
    }

    @Test
    public void premiumConfigSavesThePremiumOffer() throws Exception {
        signInAdmin(true);
        Activity screen = open(AdminPremiumConfigActivity.class);
        ((EditText) screen.findViewById(R.id.etPriceDisplay)).setText("R$ 9,90/mês");
        screen.findViewById(R.id.btnSave).performClick();
        Screens.follow(screen, 300);

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) doc("app_config", "premium").get("data");
        // The price text is stored exactly as typed, currency sign and "/mês" included, under
        // price_display.
        assertEquals("R$ 9,90/mês", data.get("price_display"));
        assertEquals("Configurações salvas", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sessionsMonitorListsTheChannelsBeingWatched() throws Exception {
        // A player fetches a channel's stream with its channel token.
        java.net.HttpURLConnection stream = (java.net.HttpURLConnection) new java.net.URL(
                "https://media.example/movie/603.mp4?token=t" + System.nanoTime()).openConnection();
        // Opening and closing the input stream is enough to send the request, with a token unique
        // to this run. The monitor is then expected to list content id 603 from that fetch.
        stream.getInputStream().close();
        signInAdmin(true);
        Activity screen = open(AdminSessionsMonitorActivity.class);
        // The longer follow gives the monitor time to load its session list.
        Screens.follow(screen, 1500);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("603"));
    }

    @Test
    public void photoBackfillDryRunCountsTheUsersWithAPhotoAndTheRunBackfillsThem() throws Exception {
        Activity panel = panelFromLauncher();
        // This document holds profilePhotoUrl at top level, and the admin's own document has none.
        // A dry run therefore reads 2 users: 1 with the field and 1 without.
        FirebaseFirestore.getInstance().collection("users").document("u9")
                .set(StartTest.map("profilePhotoUrl", "http://img.example/u9.jpg"));
        panel.findViewById(R.id.cardNotifications).performClick();
        Activity screen = Screens.follow(panel, 300);
        ((CheckBox) screen.findViewById(R.id.checkDryRun)).setChecked(true);
        screen.findViewById(R.id.buttonRunBatch).performClick();
        Screens.follow(screen, 500);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.toString().contains("Lidos: 2 | com profilePhotoUrl: 1 | sem: 1"));

        // The run (the callable backfillProfilePhotos) for two uids, one with a photo the server stores.
        String withPhoto = "p-" + System.nanoTime();
        // This user starts without a photo; the upload below gives the server one for it.
        FirebaseFirestore.getInstance().collection("users").document(withPhoto).set(StartTest.map("data", StartTest.map("nome", "Com Foto")));
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(
                "https://functions.example/uploadProfilePhoto").openConnection();
        upload.setDoOutput(true);
        // The bearer token is built from the uid, so the upload is made as that user.
        upload.setRequestProperty("Authorization", "Bearer local-token-" + withPhoto);
        upload.getOutputStream().write(("{\"uid\": \"" + withPhoto + "\", \"imageBase64\": \"/9j/\"}").getBytes());
        // A 200 here shows the photo was stored before the batch runs.
        assertEquals(200, upload.getResponseCode());
        ((CheckBox) screen.findViewById(R.id.checkDryRun)).setChecked(false);
        ((EditText) screen.findViewById(R.id.inputUids)).setText(withPhoto + "\nsem-foto-" + withPhoto);
        // Two uids go in, one per line: the first has an uploaded photo and the second has no
        // document, which gives sucesso=1 falha=1.
        screen.findViewById(R.id.buttonRunBatch).performClick();
        for (int i = 0; i < 100 && !Screens.texts(screen).toString().contains("[done]"); i++) Screens.follow(screen, 100);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).toString().contains("[done] Concluído. sucesso=1 falha=1 nextCursor=-"));

        // The run wrote the photo's address into the user's document: a dry run now counts the user "com".
        ((CheckBox) screen.findViewById(R.id.checkDryRun)).setChecked(true);
        screen.findViewById(R.id.buttonRunBatch).performClick();
        // The third run is a dry run again. It now reports the first uid as having
        // profilePhotoUrl, which shows the batch wrote the field.
        for (int i = 0; i < 100 && !Screens.texts(screen).toString().contains(withPhoto + ": com"); i++) Screens.follow(screen, 100);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).toString().contains(withPhoto + ": com profilePhotoUrl"));
    }

    @Test
    public void channelAdminListsTheChannelsAndAddsOne() throws Exception {
        signInAdmin(true);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Categories and channels are each one document holding an array, so adding a channel
        // rewrites channelsData and its size goes from 1 to 2.
        db.collection("config").document("channel_categories").set(StartTest.map("categoriesData",
                Arrays.asList(StartTest.map("id", "c1", "name", "Notícias", "order", 1L))));
        db.collection("config").document("channels").set(StartTest.map("channelsData", Arrays.asList(
                StartTest.map("id", "ch1", "name", "Canal Um", "streamUrls", Arrays.asList("http://tv.example/1.m3u8"), "categoryId", "c1"))));
        Activity screen = open(ChannelAdminActivity.class);
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Canal Um"));

        screen.findViewById(R.id.fabAddChannel).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editChannelName)).setText("Canal Dois");
        // Each stream URL row is a child of this container, a ViewGroup whose first child is the
        // EditText. A new channel's dialog starts with one row.
        android.widget.LinearLayout urls = dialog.findViewById(R.id.containerStreamUrls);
        ((EditText) ((android.view.ViewGroup) urls.getChildAt(0)).getChildAt(0)).setText("http://tv.example/2.m3u8");
        dialog.findViewById(R.id.btnSaveChannel).performClick();
        Screens.follow(screen, 300);

        List<?> saved = (List<?>) doc("config", "channels").get("channelsData");
        assertEquals(2, saved.size());
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Canal Dois"));

        // The protocol switch saves the plain-http addresses as https, the host intact.
        screen.findViewById(R.id.btnSwapHttpsToHttp).performClick();
        // Despite the button's id, the check below expects the plain-http address now stored as
        // https.
        Screens.follow(screen, 300);
        assertTrue(doc("config", "channels").toString(), doc("config", "channels").get("channelsData").toString().contains("https://tv.example/1.m3u8"));
    }

    @Test
    public void aUserWithoutTheAdminRoleIsTurnedAway() throws Exception {
        signInAdmin(false);
        // Each admin screen is opened in turn. isFinishing being true means the screen closed
        // itself after reading the non-admin document.
        for (Class<?> screen : Arrays.asList(PainelAdminActivity.class, UpdateAdminActivity.class, ManageOrdersActivity.class,
                AdminContentsConfigActivity.class, ProfilePhotoBackfillActivity.class, ChannelAdminActivity.class)) {
            assertTrue(screen.getSimpleName(), open(screen).isFinishing());
        }
    }
}
