/*
 * Drives the premium, orders, reports and TV pairing screens under Robolectric. Each test seeds
 * Firestore documents, opens activities through Screens, clicks views, then checks visible texts,
 * toasts, dialogs or the stored data. Tests share the FirebaseAuth and FirebaseFirestore
 * singletons, which are reset after each test, and read the most recent dialog and toast from
 * Robolectric's static shadows. Work finished by background threads only shows up once the main
 * looper is idled, so waitFor polls until a condition holds. layout forces a measure and layout
 * pass so that list rows exist before their texts are read.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

/** Premium, orders and reports, and TV pairing from the phone. */
@RunWith(RobolectricTestRunner.class)
public class PremiumOrdersTest {

    /**
     * Runs after every test to reset the shared auth and Firestore singletons, so data and sign-in
     * from one test do not leak into the next.
     */
    @After
    public void reset() {
        FirebaseAuth.resetForTests();
        FirebaseFirestore.resetForTests();
    }

    /**
     * Reads the uid of the current user right after signing in; if no user were signed in,
     * getCurrentUser() would return null and this would throw NullPointerException.
     */
    private static String signedInUid(String email) {
        StartTest.signIn(email);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * A null intent becomes an explicit intent for the given type. Screens.follow then keeps
     * starting any activity that gets launched until 500 ms pass with none. The result is the last
     * activity in that chain, which callers cast, so a redirect to another screen would make the
     * cast fail.
     */
    private static Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return Screens.follow(Screens.start(intent), 500);
    }

    /** Idles the main looper until the condition holds (background HTTP threads post back). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // The deadline is 15 s and each round sleeps 50 ms, which allows roughly 300 polls. The
        // final assert evaluates the condition once more, so a condition that becomes true on the
        // last check still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs whatever background threads have posted to the main thread; the sleep
            // gives those threads time to make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Unlike Screens.texts, this keeps empty and untrimmed texts, joining each visible TextView's
     * text with " | ".
     */
    private static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside
        // hidden containers never appears.
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        // Buttons and EditTexts are TextView subclasses, so their labels and contents are
        // collected as well.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }


    @Test
    public void premiumScreenShowsTheActivePlanFromTheUserDocument() throws Exception {
        String uid = signedInUid("premium@example.com");
        // 86_400_000 ms is one day. The L suffix keeps the product in long arithmetic: 86,400,000
        // × 30 = 2,592,000,000, which is larger than Integer.MAX_VALUE (2,147,483,647) and would
        // overflow as int.
        Timestamp until = new Timestamp(new Date(System.currentTimeMillis() + 86_400_000L * 30));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The price strings are stored under a "data" map, and the assertions below expect them on
        // screen verbatim inside longer labels.
        db.collection("app_config").document("premium").set(StartTest.map("data",
                StartTest.map("monthly_price_display", "R$ 9,90/mês", "quarterly_price_display", "R$ 25,00")));
        // The user document is keyed by the signed-in uid; its premium flag, expiry and plan
        // history feed the active-plan text.
        db.collection("users").document(uid).set(StartTest.map("data", StartTest.map("premium", true,
                "premium_expiry", until,
                "planHistory", Arrays.asList(StartTest.map("paymentId", "pay1", "amountCents", 990, "createdAt", until)))));

        PremiumActivity shown = (PremiumActivity) open(PremiumActivity.class, null);

        String screen = String.join(" | ", Screens.texts(shown));
        assertTrue(screen, screen.contains("Seu plano está ativo até"));
        assertTrue(screen, screen.contains("Renovar por R$ 9,90/mês"));
        assertTrue(screen, screen.contains("Trimestral · R$ 25,00"));
        // Premium counts as active here because the flag is true and the expiry is 30 days ahead.
        assertTrue(shown.getPremiumActive());
    }

    @Test
    public void premiumNeedsAnExpiryAheadAndNoUserMeansNoPremium() throws Exception {
        String uid = signedInUid("expired@example.com");
        // The premium flag is true but the expiry is 1 s in the past, so the test expects premium
        // to be inactive.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(StartTest.map("data",
                StartTest.map("premium", true, "premium_expiry", new Timestamp(new Date(System.currentTimeMillis() - 1000)))));

        PremiumActivity expired = (PremiumActivity) open(PremiumActivity.class, null);
        assertFalse(expired.getPremiumActive());
        assertTrue(Screens.texts(expired).toString(), Screens.texts(expired).contains("Você ainda não é Premium."));

        // After sign-out, a fresh activity has no user document to read.
        FirebaseAuth.getInstance().signOut();
        PremiumActivity signedOut = (PremiumActivity) open(PremiumActivity.class, null);
        assertFalse(signedOut.getPremiumActive());
        // This test seeds no app_config document, so the price shown in this label comes from the
        // activity itself.
        assertTrue(Screens.texts(signedOut).contains("Assinar por R$ 7,90/mês"));
    }

    @Test
    public void aWrongMasterCodeAndAPurchaseAreRefusedAndGiveNoPremium() throws Exception {
        signedInUid("code@example.com");
        PremiumActivity shown = (PremiumActivity) open(PremiumActivity.class, null);

        // The click opens an AlertDialog that asks for the code; it is taken from ShadowDialog as
        // the most recent dialog.
        shown.findViewById(R.id.buttonRedeemCode).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // findEdit returns the first EditText found depth-first in the dialog's view tree.
        EditText input = (EditText) findEdit(ask.getWindow().getDecorView());
        input.setText("abc123");
        // The field upper-cases its input, so "abc123" reads back as "ABC123".
        assertEquals("ABC123", input.getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The functions server checks the code and refuses it.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && dialogText(ShadowDialog.getLatestDialog()).contains("Ops!"));
        // The refusal dialog must carry the invalid-or-expired message, and premium must stay off.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()), dialogText(ShadowDialog.getLatestDialog()).contains("Código inválido ou expirado"));
        assertFalse(shown.getPremiumActive());

        // The payment can't be started: no payment page opens.
        shown.findViewById(R.id.buttonSubscribe).performClick();
        // The only sign of the failure is this toast, so the test waits for it rather than idling
        // once.
        waitFor(() -> "Erro ao criar pagamento".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // No started activity means no payment page was opened.
        assertEquals(null, shadowOf(shown).getNextStartedActivity());
        assertFalse(shown.getPremiumActive());
    }

    @Test
    public void playGateThatRequiresARewardedAdHoldsPlaybackWhenNoAdLoadsButLetsPremiumThrough() throws Exception {
        // The host activity only provides a Context for the preferences and the ad manager; no
        // user is signed in.
        Activity host = open(PremiumActivity.class, null);
        // Both flags are set in the preferences file the gate reads: playback needs an ad, and
        // only a rewarded ad counts.
        host.getSharedPreferences("MegaPlay_prefs", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("ads_required_to_play", true).putBoolean("ads_require_rewarded_only", true).commit();
        // The counter is a one-element array because the lambda can only capture effectively final
        // variables but must still increment it.
        int[] played = {0};
        app.ads2.InterstitialAdManager gate = app.ads2.InterstitialAdManager.Companion.getInstance(host);

        // Called with false, the gate needs an ad. None loads under test, so the callback never
        // runs and a toast is shown instead.
        gate.gatePlay(host, false, () -> { played[0]++; return kotlin.Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, played[0]);
        assertEquals("Anúncio indisponível. Tente novamente.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Called with true, the gate runs the callback at once, with no looper idling needed,
        // which raises the count to 1.
        gate.gatePlay(host, true, () -> { played[0]++; return kotlin.Unit.INSTANCE; });
        assertEquals(1, played[0]);
    }

    /**
     * Returns the first EditText in depth-first order, or null when the subtree has none.
     */
    private static android.view.View findEdit(android.view.View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findEdit(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }


    @Test
    public void myOrdersListsOnlyTheUsersOwnRequests() throws Exception {
        String uid = signedInUid("orders@example.com");
        // All orders sit as a list under "data" in a single "pedidos/all" document. Only o1
        // carries the signed-in uid.
        FirebaseFirestore.getInstance().collection("pedidos").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "o1", "mediaType", "movie", "contentId", 603L, "userId", uid, "createdAt", 2L,
                        "status", "pendente", "title", "Matrix", "year", "1999", "boosts", 1L),
                StartTest.map("id", "o2", "mediaType", "tv", "contentId", 1399L, "userId", "someone-else", "createdAt", 3L,
                        "status", "pendente", "title", "Outra Série", "year", "2011"))));

        MyOrdersActivity shown = (MyOrdersActivity) open(MyOrdersActivity.class, null);
        // Without a layout pass, the list would create no rows and "Matrix" would be missing from
        // the screen texts.
        layout(shown);

        String screen = String.join(" | ", Screens.texts(shown));
        assertTrue(screen, screen.contains("Matrix"));
        assertFalse(screen, screen.contains("Outra Série"));
        assertEquals(1, shown.getOrders().size());
    }

    @Test
    public void boostingAnOrderNeedsARewardedAdUnlessTheUsersOwnDataSaysPremium() throws Exception {
        String uid = signedInUid("boost@example.com");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("pedidos").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "o1", "mediaType", "movie", "contentId", 603L, "userId", uid, "createdAt", 2L,
                        "status", "pendente", "title", "Matrix", "boosts", 1L))));

        MyOrdersActivity free = (MyOrdersActivity) open(MyOrdersActivity.class, null);
        layout(free);
        // findViewById returns the first matching view, which is the boost button of the only row.
        free.findViewById(R.id.btnBoost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anúncio indisponível. Tente novamente.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Without an ad, the stored boost count stays at its seeded value of 1.
        assertEquals(1L, boostsOfFirstOrder());

        db.collection("users").document(uid).set(StartTest.map("data", StartTest.map("premium", true)));
        // A new activity instance reads the user document that now says premium, so the boost
        // needs no ad.
        MyOrdersActivity premium = (MyOrdersActivity) open(MyOrdersActivity.class, null);
        layout(premium);
        premium.findViewById(R.id.btnBoost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The premium boost adds one to the stored count, taking it from 1 to 2.
        assertEquals(2L, boostsOfFirstOrder());
    }

    @Test
    public void profileMenuOpensMyOrdersWhoseRowMenuDeletesAPendingOrder() throws Exception {
        String uid = signedInUid("apagar@example.com");
        FirebaseFirestore.getInstance().collection("pedidos").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "o1", "mediaType", "movie", "contentId", 603L, "userId", uid, "createdAt", 2L,
                        "status", "pendente", "title", "Matrix", "boosts", 1L))));

        MyOrdersActivity orders = (MyOrdersActivity) StartTest.profileMenu(R.id.action_my_orders);
        layout(orders);
        // The row's more button opens a popup menu. The delete item is triggered through the
        // shadow, then the confirmation dialog's positive button is clicked.
        orders.findViewById(R.id.btnMore).performClick();
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete_order, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored list is read back after the main looper has run the delete.
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> read =
                FirebaseFirestore.getInstance().collection("pedidos").document("all").get();
        shadowOf(Looper.getMainLooper()).idle();
        // The only order was deleted, so the list is empty.
        assertTrue(((java.util.List<?>) read.getResult().get("data")).isEmpty());
    }

    /**
     * Reads the boosts value of the first order in "pedidos/all". It throws if the list is empty,
     * and casting to Number accepts a Long as well as an Integer.
     */
    private static long boostsOfFirstOrder() throws Exception {
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> read =
                FirebaseFirestore.getInstance().collection("pedidos").document("all").get();
        // Idling lets the read task complete before getResult() is called.
        shadowOf(Looper.getMainLooper()).idle();
        com.google.firebase.firestore.DocumentSnapshot doc = read.getResult();
        java.util.List<?> list = (java.util.List<?>) doc.get("data");
        return ((Number) ((java.util.Map<?, ?>) list.get(0)).get("boosts")).longValue();
    }

    @Test
    public void aReportSentFromFilmDetailsShowsInMyReports() throws Exception {
        signedInUid("reports@example.com");
        // The film screen is opened with the content id and title it files the report under.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), DetalhesFilmeActivity.class)
                .putExtra("tmdbId", 603).putExtra("title", "Matrix");
        Activity film = open(DetalhesFilmeActivity.class, details);

        film.findViewById(R.id.btnReport).performClick();
        // The report form is the most recent dialog; one problem box is ticked and a description
        // typed before sending.
        Dialog report = ShadowDialog.getLatestDialog();
        ((android.widget.CompoundButton) report.findViewById(R.id.checkPlayerTrava)).setChecked(true);
        ((TextView) report.findViewById(R.id.inputDescricao)).setText("Trava no minuto 10");
        report.findViewById(R.id.btnEnviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MyReportsActivity mine = (MyReportsActivity) open(MyReportsActivity.class, null);
        // The layout pass creates the rows, so the submitted description can be found among the
        // screen texts.
        layout(mine);
        String screen = String.join(" | ", Screens.texts(mine));
        assertTrue(screen, screen.contains("Trava no minuto 10"));
    }

    @Test
    public void profileMenuOpensMyReports() throws Exception {
        signedInUid("meusreports@example.com");
        // The menu action has to land on MyReportsActivity itself, not on some other screen it
        // redirects to.
        assertEquals(MyReportsActivity.class, StartTest.profileMenu(R.id.action_my_reports).getClass());
    }

    @Test
    public void myReportsLeavesOutOtherUsersReports() throws Exception {
        signedInUid("quiet@example.com");
        // The only report belongs to another reporter, so the list must come out empty.
        FirebaseFirestore.getInstance().collection("reports").document("all").set(StartTest.map("data", Arrays.asList(
                StartTest.map("id", "r1", "tipo", "outro", "mediaType", "movie", "contentId", 1L,
                        "descricao", "Não é meu", "reporterId", "someone-else", "createdAt", 1L))));

        MyReportsActivity mine = (MyReportsActivity) open(MyReportsActivity.class, null);
        layout(mine);

        String screen = String.join(" | ", Screens.texts(mine));
        assertFalse(screen, screen.contains("Não é meu"));
        // The adapter count confirms that the report was filtered out, not merely rendered off
        // screen.
        assertEquals(0, mine.getAdapter().getItemCount());
    }

    /**
     * Measures and lays out the window at 1080×1920, then idles, so lists build and bind their
     * visible rows before texts are read.
     */
    private static void layout(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void phoneScansTheCodeTheTvShowsConfirmsItAndRenamesItAndTheTvSignsInUntilThePhoneDisconnectsIt() throws Exception {
        // A new TV asks the pairing server (the stand-in) for a code and shows it.
        Activity tv = Screens.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        // The leanback launcher entry must resolve to the TV sign-in screen.
        assertEquals(com.jalritra.plus.tv.TvAuthActivity.class, tv.getClass());
        TextView codeView = tv.findViewById(R.id.textCode);
        // The code arrives from a background request, so the test waits until the view shows six
        // characters.
        waitFor(() -> codeView.getText().length() == 6);
        String code = codeView.getText().toString();

        // The signed-in phone scans the TV's QR, the code is checked, the user confirms.
        String uid = signedInUid("pair@example.com");
        PairingAcceptActivity phone = (PairingAcceptActivity) open(PairingAcceptActivity.class, null);
        // The pairing screen opens a dialog, and its scan button starts a scanner for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnScanQr).performClick();
        Intent scan = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan returns a link carrying the code in lower case. The confirmation message below
        // still shows the code as the TV displayed it.
        shadowOf(phone).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://pairing.example/pair?code=" + code.toLowerCase()));
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains("Conectar a TV com o código " + code + " à sua conta?"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The TV sees the approval and signs in to the phone user's account.
        FirebaseAuth.getInstance().signOut();
        // The phone user was just signed out, so a non-null current user here can only come from
        // the TV signing in through the same FirebaseAuth singleton.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Once signed in, the TV screen finishes and starts its home screen.
        waitFor(tv::isFinishing);
        Intent toHome = shadowOf(tv).getNextStartedActivity();
        assertEquals(com.jalritra.plus.tv.TvHomeActivity.class.getName(), toHome.getComponent().getClassName());
        // It stays on its home while the pairing is active (tv_pairings, written by the functions).
        Activity home = Screens.start(toHome);
        // Waits 2.5 s of real time and checks that the home screen does not finish while the
        // pairing stays active.
        long later = System.currentTimeMillis() + 2500;
        waitFor(() -> System.currentTimeMillis() > later);
        assertFalse(home.isFinishing());

        // The phone lists the TV (by its code: it has no name); disconnected there, the TV signs out.
        phone = (PairingAcceptActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), PairingAcceptActivity.class));
        // The scan dialog is cancelled to reach the list of connected TVs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        android.view.ViewGroup tvs = phone.findViewById(R.id.containerTvs);
        waitFor(() -> tvs.getChildCount() > 0);
        // The newest row is the last child, which belongs to the TV just paired; it has no name
        // yet, so it is labelled with its code.
        android.view.View row = tvs.getChildAt(tvs.getChildCount() - 1);
        assertEquals("TV " + code, ((TextView) row.findViewById(R.id.textTvName)).getText().toString());
        // Renamed there, it is listed under its new name.
        row.findViewById(R.id.buttonRename).performClick();
        // The rename dialog holds its EditText as the first child of AppCompat's custom panel.
        androidx.appcompat.app.AlertDialog nickname = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ((android.view.ViewGroup) nickname.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("TV da sala");
        nickname.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The row is looked up again after the rename because the list may rebuild its rows.
        waitFor(() -> ((TextView) tvs.getChildAt(tvs.getChildCount() - 1).findViewById(R.id.textTvName)).getText().toString().equals("TV da sala"));
        tvs.getChildAt(tvs.getChildCount() - 1).findViewById(R.id.buttonDisconnect).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Disconnecting from the phone has to make the TV home screen finish.
        waitFor(home::isFinishing);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        // After it is disconnected, the TV signs out and goes back to its sign-in screen.
        assertEquals(com.jalritra.plus.tv.TvAuthActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutUserIsAskedToSignInBeforePairing() throws Exception {
        open(PairingAcceptActivity.class, null);
        // Without a signed-in user, the pairing screen shows a dialog asking the user to sign in
        // first.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Faça login para conectar uma TV"));
    }
}
