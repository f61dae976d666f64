/*
 * Robolectric tests that drive the signed-in social screens of the app: the feed, chat rooms, push
 * notifications, the profile and settings, and referrals. Most tests sign in through StartTest and
 * seed Firestore documents whose fields sit under a "data" map. They then open a screen and work
 * it through clicks, popup menus, dialogs and activity results. Finally they assert on visible
 * texts, toasts and the documents left in the store. Work that finishes off the main thread is
 * awaited by bounded polling loops that step the screen or idle the main looper. The reset after
 * each test keeps one test's sign-in and data out of the next.
 */
package com.jalritra.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Switch;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.jalritra.app.R;
import com.jalritra.plus.model.Post;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

/** Feed, chat, notifications, profile and settings, referral, signed in on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Runs after every test, so each test starts with no signed-in user and an empty store. Tests
     * that need neither, such as the signed-out ones, depend on this.
     */
    @After
    public void reset() {
        // Resets the auth singleton. uid() and the signed-out checks rely on the state this
        // leaves.
        FirebaseAuth.resetForTests();
        // Resets the Firestore singleton, so documents seeded by one test are not listed by the
        // next.
        FirebaseFirestore.resetForTests();
    }

    /**
     * Short access to the shared Firestore instance. Tests use it both to seed documents and to
     * read back what the screens wrote.
     */
    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Id of the signed-in user, used as the key of that user's "users" document. It is called only
     * after StartTest.signIn, because getCurrentUser() would have no user otherwise.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Starts the given activity class from the application context and returns whatever
     * Screens.follow yields after 500 ms. The caller casts the result when it needs the concrete
     * screen type.
     */
    private static Activity open(Class<?> type) throws Exception {
        return Screens.follow(Screens.start(new Intent(RuntimeEnvironment.getApplication(), type)), 500);
    }

    // ---- feed ----

    @Test
    public void feedListsPostsShowsTheImageFullScreenAndManagesComments() throws Exception {
        // Both posts keep their fields under "data". p1 is older (1000 s) and has no image, while
        // p2 is newer (2000 s) and carries an image.
        StartTest.signIn("feed@example.com");
        db().collection("feed_posts").document("p1").set(StartTest.map("data", StartTest.map(
                "caption", "Primeiro post", "authorName", "Equipe", "createdAt", new Timestamp(1000, 0))));
        db().collection("feed_posts").document("p2").set(StartTest.map("data", StartTest.map(
                "caption", "Estreia da semana", "authorName", "Equipe", "createdAt", new Timestamp(2000, 0),
                "imageUrl", "https://img.example/estreia.jpg", "mediaType", "image")));

        // The feed loads the two seeded posts when it opens.
        FeedActivity feed = (FeedActivity) open(FeedActivity.class);

        assertTrue(Screens.texts(feed).toString(), Screens.texts(feed).contains("Estreia da semana"));
        // Both seeded posts are listed.
        assertEquals(2, feed.getPosts().size());
        // Index 1 is the older p1, so the newer post comes first. The cast is needed because
        // getPosts() is not typed as a list of Post.
        assertEquals("Primeiro post", ((Post) feed.getPosts().get(1)).getCaption());

        // findViewById returns the first matching view, here the item of the top post p2, the only
        // one with an image. Tapping its photo shows a dialog, which is dismissed so later dialogs
        // are the latest ones.
        feed.findViewById(R.id.imgPhoto).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The comment button opens a sheet fragment tagged "comments_" plus the post id, which is
        // how the next lines find p2's sheet.
        feed.findViewById(R.id.btnComment).performClick();
        Screens.follow(feed, 300);
        // The sheet's view is read from the fragment rather than from the activity, so the local
        // texts() helper is used on it instead of Screens.texts.
        View sheet = feed.getSupportFragmentManager().findFragmentByTag("comments_p2").getView();
        ((EditText) sheet.findViewById(R.id.edtComment)).setText("Que legal");
        // Sending stores the comment in the post's "comments" subcollection. The follow gives the
        // write and the list refresh time to finish.
        sheet.findViewById(R.id.btnSend).performClick();
        Screens.follow(feed, 500);

        // Exactly one comment document exists under p2.
        assertEquals(1, db().collection("feed_posts").document("p2").collection("comments").get().getResult().getDocuments().size());
        assertTrue(texts(sheet).toString(), texts(sheet).contains("Que legal"));

        sheet.findViewById(R.id.buttonMore).performClick();
        // performIdentifierAction fires the edit item as if it had been chosen. The looper is then
        // idled so the edit dialog is posted before getLatestDialog reads it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_edit_comment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtCommentText)).setText("Muito legal");
        ((androidx.appcompat.app.AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After saving the edit, the sheet shows the new text instead of the old one.
        Screens.follow(feed, 300);
        assertTrue(texts(sheet).toString(), texts(sheet).contains("Muito legal"));

        sheet.findViewById(R.id.buttonMore).performClick();
        // Delete asks for confirmation first. Only the positive button of that dialog removes the
        // comment.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete_comment, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.follow(feed, 300);
        // The subcollection is empty after confirmation.
        assertTrue(db().collection("feed_posts").document("p2").collection("comments").get().getResult().getDocuments().isEmpty());
    }

    /**
     * The new-post button is visible only because the user document gives this account the admin
     * role.
     */
    @Test
    public void adminNewPostCropsItsImageAndPublishes() throws Exception {
        StartTest.signIn("admin@example.com");
        // Marks the signed-in user as admin through "data.role" before the feed opens, since the
        // feed reads the role as it starts.
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("role", "admin", "name", "Equipe")));
        FeedActivity feed = (FeedActivity) open(FeedActivity.class);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.fabNewPost).getVisibility());

        feed.findViewById(R.id.fabNewPost).performClick();
        // getRootView of the caption field gives the whole dialog window, so the media button,
        // preview and publish button can be found from it.
        View form = feed.getPostDialog().findViewById(R.id.editCaption).getRootView();
        ((EditText) form.findViewById(R.id.editCaption)).setText("Com imagem");
        form.findViewById(R.id.btnAddMedia).performClick();
        // Chooses the popup item with id 1, which starts the picker tested next.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        ShadowActivity screen = shadowOf(feed);
        // Each getNextStartedActivityForResult pops the next request in order: first the picker,
        // then, after its result, the crop screen. Swapping the two reads would feed the picked
        // file to the wrong request.
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(feed))));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // Runs the real crop activity on the crop intent, then hands its result code and data back
        // to the feed as if the cropper had returned.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        screen.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imagePreview).getVisibility());

        // The image goes to the upload function, which stores it; the post then shows it from there.
        form.findViewById(R.id.btnPublish).performClick();
        // Publishing ends off the main thread. waitForToast clears old toasts first, so the toast
        // read next is the one publishing produced.
        waitForToast();
        assertEquals("Publicado", ShadowToast.getTextOfLatestToast());
        Screens.follow(feed, 500);
        // The image address is stored in the post document under "data.imageUrl".
        String url = (String) db().collection("feed_posts").get().getResult().getDocuments().get(0).get("data.imageUrl");
        assertTrue(url, url.startsWith("https://cdn.example/file/media/content/feed/"));
        assertTrue(Screens.texts(feed).toString(), Screens.texts(feed).contains("Com imagem"));
        android.widget.ImageView shown = feed.findViewById(R.id.imgPhoto);
        // The stored picture (100 px) replaces the placeholder (48 px).
        int placeholder = feed.getDrawable(R.drawable.placeholder).getIntrinsicWidth();
        // Steps the feed 50 ms at a time, up to 100 times, until the image view no longer holds a
        // drawable with the placeholder's width.
        for (int i = 0; i < 100 && shown.getDrawable().getIntrinsicWidth() == placeholder; i++) Screens.follow(feed, 50);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // With a 48 px placeholder the expected width is 96 and the tolerance 96/10 = 9, so the
        // stored 100 px picture passes, because it falls within 87 to 105.
        assertEquals(2 * placeholder, shown.getDrawable().getIntrinsicWidth(), 2 * placeholder / 10);

        // Deleting the post also deletes its stored image.
        feed.findViewById(R.id.btnMore).performClick();
        // Chooses delete from the post's menu, then confirms in the dialog that follows.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 × 50 ms until the collection is empty.
        for (int i = 0; i < 100 && !db().collection("feed_posts").get().getResult().getDocuments().isEmpty(); i++) Screens.follow(feed, 50);
        assertTrue(db().collection("feed_posts").get().getResult().getDocuments().isEmpty());
        // After the post is deleted, fetching its former image address answers 404.
        assertEquals(404, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());

        // A new draft without media is published and listed.
        feed.findViewById(R.id.fabNewPost).performClick();
        // A new dialog is opened, so the form view is looked up again rather than reused.
        form = feed.getPostDialog().findViewById(R.id.editCaption).getRootView();
        ((EditText) form.findViewById(R.id.editCaption)).setText("Só texto");
        // This post has no media, so no crop step runs before publishing.
        form.findViewById(R.id.btnPublish).performClick();
        // No waitForToast here. The follow alone is enough before reading the latest toast.
        Screens.follow(feed, 500);
        assertEquals("Publicado", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(feed).toString(), Screens.texts(feed).contains("Só texto"));
    }

    /**
     * Writes a 100 × 100 ARGB PNG into the activity's cache directory and returns that file, which
     * the tests hand back as the picked gallery image.
     */
    private static File picture(Activity activity) throws Exception {
        File picked = new File(activity.getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /**
     * Puts a list straight into the private "cache" field of the repository's shared INSTANCE by
     * reflection. Passing null clears it again.
     */
    private static void catalogue(List<?> items) throws Exception {
        java.lang.reflect.Field cache = com.jalritra.plus.repository.ContentsRepository.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(com.jalritra.plus.repository.ContentsRepository.INSTANCE, items);
    }

    /**
     * Clears any earlier toast, then waits up to 200 × 50 ms = 10 s for a new one. It idles the
     * main looper each time so callbacks posted by worker threads get to run.
     */
    private static void waitForToast() throws Exception {
        ShadowToast.reset();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first walk that collects the trimmed text of every TextView under root. A view that is
     * not VISIBLE is skipped together with its whole subtree.
     */
    private static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString().trim());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    // ---- chat ----

    @Test
    public void chatListShowsRoomsAndARoomSendsAMessage() throws Exception {
        // Seeds one room with one message from another sender, created at 1000 s, so the room
        // starts with a single message.
        StartTest.signIn("chat@example.com");
        db().collection("chat_rooms").document("r1").set(StartTest.map("data", StartTest.map(
                "title", "Sala geral", "createdBy", "admin", "createdAt", Timestamp.now(),
                "lastMessage", "Oi", "lastMessageAt", Timestamp.now())));
        db().collection("chat_rooms").document("r1").collection("messages").document("m1").set(StartTest.map("data",
                StartTest.map("senderUid", "other", "senderName", "Bia", "text", "Olá a todos", "createdAt", new Timestamp(1000, 0))));

        Activity list = open(ChatListActivity.class);
        assertTrue(Screens.texts(list).contains("Sala geral"));

        ((ViewGroup) list.findViewById(R.id.recyclerRooms)).getChildAt(0).performClick();
        // Tapping the first row of the room list opens the room screen, which follow returns.
        Activity room = Screens.follow(list, 500);
        assertEquals(ChatRoomActivity.class, room.getClass());
        ((EditText) room.findViewById(R.id.editMessage)).setText("Boa noite");
        // Sending writes a second message into the room's "messages" subcollection.
        room.findViewById(R.id.buttonSend).performClick();
        Screens.follow(room, 500);

        assertTrue(Screens.texts(room).toString(), Screens.texts(room).contains("Olá a todos"));
        assertTrue(Screens.texts(room).toString(), Screens.texts(room).contains("Boa noite"));
        // The seeded message plus the one just sent: 2 documents.
        assertEquals(2, db().collection("chat_rooms").document("r1").collection("messages").get().getResult().getDocuments().size());
    }

    @Test
    public void adminGivesChatRoomsAPhotoFromTheRoomOptionsAndTheNewChatDialog() throws Exception {
        StartTest.signIn("chatadmin@example.com");
        // This test flags admin with a top-level "isAdmin" field, unlike the feed test, which uses
        // "data.role".
        db().collection("users").document(uid()).set(StartTest.map("isAdmin", true));
        db().collection("chat_rooms").document("r1").set(StartTest.map("data", StartTest.map(
                "title", "Sala geral", "createdBy", "admin", "createdAt", Timestamp.now(), "lastMessageAt", Timestamp.now())));
        Activity list = open(ChatListActivity.class);
        ShadowActivity screen = shadowOf(list);
        File picked = picture(list);

        // Long press: the admin's room options; "Alterar/Adicionar foto" picks the room's photo.
        ((ViewGroup) list.findViewById(R.id.recyclerRooms)).getChildAt(0).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The photo option starts a picker for a result. Answering it with the PNG makes the app
        // update the room's photo.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.follow(list, 500);
        assertEquals("Foto do chat atualizada", ShadowToast.getTextOfLatestToast());
        // The room document now has "data.photoUrl".
        assertNotNull(db().collection("chat_rooms").document("r1").get().getResult().get("data.photoUrl"));

        // New chat: the photo picked in the dialog goes to the room it creates.
        list.findViewById(R.id.fabAddRoom).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's form is found as the parent of its first EditText. Child 0 is taken to be
        // the title field and child 1 the photo button, so a change to that order would break
        // these lines.
        ViewGroup form = (ViewGroup) ((EditText) findEdit(dialog.getWindow().getDecorView())).getParent();
        ((EditText) form.getChildAt(0)).setText("Sala nova");
        form.getChildAt(1).performClick();
        pick = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The photo is picked before confirming, so the room created by the positive button
        // carries it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.follow(list, 500);
        // There are exactly two rooms, the seeded r1 and the new one. The new one is whichever of
        // the two is not r1, since the listing order is not relied on.
        List<com.google.firebase.firestore.DocumentSnapshot> rooms = db().collection("chat_rooms").get().getResult().getDocuments();
        com.google.firebase.firestore.DocumentSnapshot made = rooms.get(rooms.get(0).getId().equals("r1") ? 1 : 0);
        assertEquals("Sala nova", made.get("data.title"));
        assertNotNull(made.get("data.photoUrl"));
    }

    /**
     * Depth-first search that returns the first EditText under root, or null if there is none.
     */
    private static View findEdit(View root) {
        if (root instanceof EditText) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chatRoomWithoutARoomCloses() throws Exception {
        StartTest.signIn("chat@example.com");
        // Opened without naming a room, the room screen finishes itself at once.
        assertTrue(open(ChatRoomActivity.class).isFinishing());
    }

    // ---- notifications ----

    @Test
    public void pushMessageIsShown() throws Exception {
        // setupService creates the service and runs its onCreate before the message is delivered.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only data fields. The service turns "title" and "body" into the
        // notification's title and text.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Novo filme").addData("body", "Chegou hoje").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted for one message.
        assertEquals(1, all.size());
        assertEquals("Novo filme", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Chegou hoje", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationsScreenClosesWhenSignedOut() throws Exception {
        // No sign-in happens in this test, and the reset after the previous one means no user is
        // present, so the screen finishes.
        assertTrue(open(NotificationsActivity.class).isFinishing());
    }

    @Test
    public void adminSendsANotificationToTheUsersTokens() throws Exception {
        // Seeds another user's token before signing in. This single token is why the final toast
        // reports 1 device.
        db().collection("users").document("other").set(StartTest.map("data", StartTest.map("fcm_token", "tok1")));
        StartTest.signIn("notes@example.com");
        // Fills the repository cache with one movie item, so the content field has something to
        // offer without a network load.
        catalogue(java.util.Arrays.asList(new com.jalritra.plus.model.ContentItem("m1", 603, "Matrix", "", "", "", "movie", "",
                1, "", false, false, null, null, null)));
        Activity screen = open(NotificationsActivity.class);
        assertFalse(screen.findViewById(R.id.switchOnlyPremium).isEnabled());
        // The content search offers the cached catalogue.
        android.widget.ListAdapter offered = ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.autoContent)).getAdapter();
        // The adapter's entry joins the title, the type label and "#" plus the number 603.
        assertEquals("Matrix • Filme • #603", offered.getItem(0));
        // Clears the injected list again, so it does not stay in the shared repository instance.
        catalogue(null);

        screen.findViewById(R.id.buttonSend).performClick();
        // Pressing send with an empty title and message only shows a validation toast and sends
        // nothing.
        assertEquals("Preencha título e mensagem", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.editTitle)).setText("Novo filme");
        ((EditText) screen.findViewById(R.id.editBody)).setText("Chegou hoje");
        screen.findViewById(R.id.buttonSend).performClick();
        // The send button stays disabled while the request runs and is enabled again once the
        // answer arrives.
        assertFalse(screen.findViewById(R.id.buttonSend).isEnabled());
        // The functions server sends it to the users' tokens.
        waitForToast();
        // The toast reports how many devices received the notification.
        assertEquals("Notificação enviada para 1 dispositivo(s)", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.buttonSend).isEnabled());
    }

    // ---- profile and settings ----

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        StartTest.signIn("perfil@example.com");
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map(
                "nome", "Ana Souza", "email", "perfil@example.com")));

        // The profile reads the name from the "nome" field and the e-mail from "email".
        List<String> shown = Screens.texts(open(ProfileActivity.class));

        assertTrue(shown.toString(), shown.contains("Ana Souza"));
        assertTrue(shown.toString(), shown.contains("E-mail: perfil@example.com"));
    }

    /** From home (reached from the phone launcher), a tap on the profile button: the profile. */
    private static Activity openProfile(Activity home) throws Exception {
        // Drains every recorded started activity, so the next one recorded is the profile launched
        // by the click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        home.findViewById(R.id.btnProfile).performClick();
        return Screens.follow(home, 500);
    }

    /** Waits until the profile shows a photo other than the placeholder (shown) or the placeholder (!shown). */
    private static void assertPhotoShown(Activity profile, boolean shown) throws Exception {
        // Compares intrinsic widths: a drawable as wide as the placeholder counts as "no photo".
        android.widget.ImageView photo = profile.findViewById(R.id.imageProfilePic);
        int placeholder = profile.getDrawable(R.drawable.ic_profile_placeholder).getIntrinsicWidth();
        // Loops while the current state differs from the wanted one, up to 100 × 50 ms = 5 s,
        // idling the main looper so image callbacks land.
        for (int i = 0; i < 100 && (photo.getDrawable().getIntrinsicWidth() != placeholder) != shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the wanted state was not reached in time.
        assertEquals(shown, photo.getDrawable().getIntrinsicWidth() != placeholder);
    }

    private static androidx.appcompat.app.AlertDialog photoOptions(Activity profile) {
        // Tapping the picture opens the photo options list dialog, which is returned.
        profile.findViewById(R.id.imageProfilePic).performClick();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void profilePhotoIsPickedCroppedUploadedAndStillShownAfterReopening() throws Exception {
        StartTest.signIn("foto@example.com");
        // Reaches the profile through the home screen, as on a phone, so the test can later reopen
        // it from the same home.
        Activity home = StartTest.phoneHome();
        Activity profile = openProfile(home);
        ShadowActivity screen = shadowOf(profile);

        androidx.appcompat.app.AlertDialog options = photoOptions(profile);
        // With no photo yet, the options hold a single entry, and choosing it starts an
        // ACTION_PICK.
        assertEquals(1, options.getListView().getCount());
        options.getListView().performItemClick(null, 0, 0);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(profile))));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The real crop activity's result is returned to the profile, which uploads the cropped
        // image.
        screen.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The functions server stores it; the profile shows it and the account keeps its address.
        waitForToast();
        assertEquals("Foto de Perfil atualizada!", ShadowToast.getTextOfLatestToast());
        assertPhotoShown(profile, true);
        options = photoOptions(profile);
        // Once a photo exists, the options grow from 1 to 3 entries.
        assertEquals(3, options.getListView().getCount());
        options.dismiss();
        // The uploaded address is kept on the account under "data.profilePhotoUrl", with a
        // profile_pics path.
        String url = (String) db().collection("users").document(uid()).get().getResult().get("data.profilePhotoUrl");
        assertTrue(url, url.startsWith("https://cdn.example/file/media/content/profile_pics/"));

        profile.finish();
        // A fresh profile opened from home loads the saved address and shows the photo again.
        assertPhotoShown(openProfile(home), true);
    }

    @Test
    public void removingTheProfilePhotoFromItsOptionsBringsThePlaceholderBack() throws Exception {
        // Encodes a 100 × 100 PNG in memory.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        okhttp3.mockwebserver.MockWebServer images = new okhttp3.mockwebserver.MockWebServer();
        // The dispatcher answers every request with that PNG, so the stored photo address loads a
        // real image.
        images.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(png.toByteArray()));
            }
        });
        images.start();
        StartTest.signIn("remover@example.com");
        // The account starts with a photo pointing at the mock server.
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map(
                "profilePhotoUrl", images.url("/foto.png").toString())));
        Activity home = StartTest.phoneHome();
        Activity profile = openProfile(home);
        assertPhotoShown(profile, true);

        androidx.appcompat.app.AlertDialog options = photoOptions(profile);
        assertEquals(3, options.getListView().getCount());
        // Position 1 of the three options removes the photo.
        options.getListView().performItemClick(null, 1, 1);
        waitForToast();
        assertEquals("Foto removida", ShadowToast.getTextOfLatestToast());
        // The placeholder is shown again.
        assertPhotoShown(profile, false);

        // The account keeps no photo: reopened, the profile shows the placeholder and offers only "Escolher foto".
        profile.finish();
        profile = openProfile(home);
        assertPhotoShown(profile, false);
        // Without a photo, only one option is offered again.
        assertEquals(1, photoOptions(profile).getListView().getCount());
        // Stops the mock image server at the end of the test.
        images.shutdown();
    }

    @Test
    public void profileShowsTheIptvLineTheServerMakes() throws Exception {
        StartTest.signIn("iptv@example.com");
        Activity profile = open(ProfileActivity.class);

        // Tapping the IPTV row makes the server create the line, which is then shown in a dialog.
        profile.findViewById(R.id.rowMeusDadosIptv).performClick();
        String shown = "";
        // Steps up to 100 times, 50 ms each, reading the latest dialog's texts until the title
        // appears.
        for (int i = 0; i < 100 && !shown.contains("Meus dados IPTV"); i++) {
            Screens.follow(profile, 50);
            if (ShadowDialog.getLatestDialog() != null) shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        }
        assertTrue(shown, shown.contains("Meus dados IPTV") && shown.contains("DNS / URL: http://iptv.example"));
        // (?s) lets .* cross line breaks. The user name must be "u" followed by 8 lowercase hex
        // digits.
        assertTrue(shown, shown.matches("(?s).*USUÁRIO: u[0-9a-f]{8}.*"));
    }

    @Test
    public void profileOpensThePlanWithItsPaymentHistory() throws Exception {
        StartTest.signIn("plano@example.com");
        // One approved payment of 1990 cents is stored in "data.planHistory".
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map(
                "premium", false, "planHistory", java.util.Arrays.asList(StartTest.map(
                        "paymentId", "pay1", "amountCents", 1990L, "status", "approved",
                        "createdAt", new Timestamp(1700000000L, 0))))));
        Activity profile = open(ProfileActivity.class);

        profile.findViewById(R.id.rowVerMeuPlano).performClick();
        // The plan row opens PremiumActivity, which follow returns.
        Activity plan = Screens.follow(profile, 500);

        assertEquals(PremiumActivity.class, plan.getClass());
        List<String> shown = Screens.texts(plan);
        // 1990 cents is shown as 19,90, with a comma as the decimal mark.
        assertTrue(shown.toString(), shown.contains("R$ 19,90"));
        assertTrue(shown.toString(), shown.contains("Status: Aprovado"));
    }

    @Test
    public void settingsShowTheAdultSwitchesAndAskSignedOutUsersToLogIn() throws Exception {
        // Three states are checked in turn: signed out, signed in without premium, and premium
        // with adult content confirmed.
        Activity signedOut = open(SettingsActivity.class);
        assertTrue(Screens.texts(signedOut).contains("Faça login para gerenciar o conteúdo adulto."));

        StartTest.signIn("comum@example.com");
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("premium", false)));
        assertTrue(Screens.texts(open(SettingsActivity.class)).contains("Disponível apenas para assinantes Premium."));

        // Signing in as a second user replaces the first, and this user's document enables the
        // switches.
        StartTest.signIn("ajustes@example.com");
        db().collection("users").document(uid()).set(StartTest.map("data", StartTest.map("premium", true,
                "adult_confirmed", true, "adult_enabled_mobile", false, "adult_enabled_tv", true)));
        Activity settings = open(SettingsActivity.class);
        assertTrue(settings.findViewById(R.id.switchAdultMobile).isEnabled());
        // Each switch reflects its own stored flag: mobile false, TV true.
        assertFalse(((Switch) settings.findViewById(R.id.switchAdultMobile)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switchAdultTv)).isChecked());
    }

    @Test
    public void profileMenuOpensTheSettings() throws Exception {
        StartTest.signIn("menu@example.com");
        // profileMenu picks the given item from the profile menu and returns the screen it opens.
        assertEquals(SettingsActivity.class, StartTest.profileMenu(R.id.action_settings).getClass());
    }

    // ---- referral ----

    @Test
    public void profileMenuOpensTheReferralScreenOnceThePolicyIsAccepted() throws Exception {
        StartTest.signIn("politica@example.com");
        // Before the policy is accepted, the referral item leaves the user on the profile with the
        // policy dialog shown.
        Activity profile = StartTest.profileMenu(R.id.action_referral);
        assertEquals(ProfileActivity.class, profile.getClass());

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ReferralActivity.class, Screens.follow(profile, 500).getClass());
        // Accepting stores "policyAccepted" as true in the app's private preferences.
        assertTrue(profile.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).getBoolean("policyAccepted", false));
    }

    @Test
    public void referralClaimReportsTheServerAnswerAndHelpOpens() throws Exception {
        StartTest.signIn("indica@example.com");
        // The code and status are asked of the functions server on worker threads; an uncaught
        // failure there would end the app on a device.
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects errors thrown on worker threads instead of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The screen asks the server for the user's code and status as it opens.
        Activity referral = open(ReferralActivity.class);
        // The user's own code, made by the server.
        TextView code = referral.findViewById(R.id.textReferralCode);
        // Steps up to 100 × 50 ms until the code is six uppercase letters or digits.
        for (int i = 0; i < 100 && !code.getText().toString().matches("[A-Z0-9]{6}"); i++) Screens.follow(referral, 50);
        assertTrue(code.getText().toString(), code.getText().toString().matches("[A-Z0-9]{6}"));

        referral.findViewById(R.id.btnClaim).performClick();
        // An empty code is refused at once with a toast.
        assertEquals("Informe um código", ShadowToast.getTextOfLatestToast());
        ((EditText) referral.findViewById(R.id.inputClaimCode)).setText("amigo10");
        referral.findViewById(R.id.btnClaim).performClick();
        // The claim button stays disabled while the request runs.
        assertFalse(referral.findViewById(R.id.btnClaim).isEnabled());
        // The server knows no such code, as a referral or as a master code, and refuses it.
        for (int i = 0; i < 200 && !referral.findViewById(R.id.btnClaim).isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(referral.findViewById(R.id.btnClaim).isEnabled());
        // The refusal is shown in a dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ops!"));
        // Puts back the previous handler, then checks that no worker thread failed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.toString(), crashes.isEmpty());

        referral.findViewById(R.id.ic_question).performClick();
        // The question icon opens the help screen.
        Activity help = Screens.follow(referral, 500);

        assertEquals(ReferralHelpActivity.class, help.getClass());
        // The help screen's first text is not empty.
        assertTrue(Screens.texts(help).toString(), Screens.texts(help).get(0).length() > 0);
    }
}
