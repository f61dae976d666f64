/*
 * Builds and runs a user profile screen. onCreate binds the required views, wires the rows and
 * toolbar to listener objects, and fills name, email and photo from a preferences cache. It sets
 * up a favourites grid whose column count and spacing the companion functions derive from the
 * list's width, then requests the user's Firestore document twice with separate handlers.
 * onActivityResult chains an image pick into a square crop, then shrinks and Base64-encodes the
 * result before requesting a fresh ID token. Mutable Ref holders created in onCreate, and
 * hasCachedPhoto, are handed to several listeners so they share one value; the companion functions
 * read activity.binding, so binding must be assigned before any of them runs.
 */
package com.jalritra.plus

import helpers.TextReaders
import app.callback.DependencyFactory
import app.callback.SelectorFunction
import app.callbacks.ActionDispatcher
import app.callbacks.CallbackSuccessListener
import app.callbacks.ClickActionListener
import app.callbacks.ClickHandler
import app.callbacks.DialogClickHandler
import app.callbacks.FailureHandler2
import app.callbacks.FailureHandler3
import app.callbacks.GridColumnLayoutListener
import app.callbacks.GridSpacingItemDecoration
import app.callbacks.MultiTaskCallback
import app.callbacks.ProfileFailureListener
import app.callbacks.ProfileLayoutListener
import app.callbacks.ProfileNavClickListener
import app.callbacks.ResultCallback2
import app.callbacks.ResultHandler3
import app.callbacks.SuccessDispatcher
import app.feed.FavoritesAdapter
import app.ads2.ProfileCache
import app.util.AppHelpers
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.yalantis.ucrop.UCropActivity
import binding.ProfileBinding
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import android.app.Dialog as DialogHolder
import com.yalantis.ucrop.UCrop
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalritra.plus.model.ContentItem
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref

class ProfileActivity : BaseActivity() {

    lateinit var binding: ProfileBinding
    lateinit var auth: FirebaseAuth
    lateinit var db: FirebaseFirestore
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them in its when,
     * so the two must stay distinct.
     */
    val pickImageRequest = 1001
    val cropRequest = 1002
    /**
     * Dialog held between being shown and dismissDialog; null when none is held.
     */
    var loadingDialog: DialogHolder? = null
    var isLoading = false
    val okHttp = okhttp3.OkHttpClient()
    val lazyHolder: Lazy<Any?> = lazy(DependencyFactory(16))
    /** Whether the account has a photo: the photo's options read it, the profile load and an upload set it. */
    val hasCachedPhoto = Ref.BooleanRef()

    /**
     * Nulling the field after dismiss makes a second call a no-op and drops the reference to the
     * dialog.
     */
    fun dismissDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val view = layoutInflater.inflate(R.layout.activity_profile, null, false)

        // Liga as views obrigatórias; guarda o id da primeira que faltar.
        var missingId = R.id.badgePremium
        // Each lookup sets missingId before it runs, so the first null ends the run block and
        // later views are never checked; if recyclerFavoritos is absent, the message names
        // recyclerFavoritos.
        val inflated = run {
            val badgePremium =
                TextReaders.findChildViewById(view, R.id.badgePremium) as TextView?
                    ?: return@run null
            missingId = R.id.imageProfilePic
            val imageProfilePic =
                TextReaders.findChildViewById(view, R.id.imageProfilePic) as ImageView?
                    ?: return@run null
            // profileActions is only checked for presence and is not stored in the binding; the
            // same holds for textFavoritosLabel below.
            missingId = R.id.profileActions
            TextReaders.findChildViewById(view, R.id.profileActions) as LinearLayout?
                ?: return@run null
            missingId = R.id.recyclerFavoritos
            val recyclerFavoritos =
                TextReaders.findChildViewById(view, R.id.recyclerFavoritos) as RecyclerView?
                    ?: return@run null
            missingId = R.id.rowDownloads
            val rowDownloads =
                TextReaders.findChildViewById(view, R.id.rowDownloads) as LinearLayout?
                    ?: return@run null
            missingId = R.id.rowMeusDadosIptv
            val rowMeusDadosIptv =
                TextReaders.findChildViewById(view, R.id.rowMeusDadosIptv) as LinearLayout?
                    ?: return@run null
            missingId = R.id.rowMinhaLista
            val rowMinhaLista =
                TextReaders.findChildViewById(view, R.id.rowMinhaLista) as LinearLayout?
                    ?: return@run null
            missingId = R.id.rowVerMeuPlano
            val rowVerMeuPlano =
                TextReaders.findChildViewById(view, R.id.rowVerMeuPlano) as LinearLayout?
                    ?: return@run null
            missingId = R.id.textEmail
            val textEmail =
                TextReaders.findChildViewById(view, R.id.textEmail) as TextView?
                    ?: return@run null
            missingId = R.id.textFavoritosLabel
            TextReaders.findChildViewById(view, R.id.textFavoritosLabel) as TextView?
                ?: return@run null
            missingId = R.id.textName
            val textName =
                TextReaders.findChildViewById(view, R.id.textName) as TextView?
                    ?: return@run null
            missingId = R.id.toolbar
            val toolbar =
                TextReaders.findChildViewById(view, R.id.toolbar) as MaterialToolbar?
                    ?: return@run null

            // The binding is filled only after every lookup has succeeded, so a returned binding
            // never has an unset view.
            val created = ProfileBinding()
            created.badgePremium = badgePremium
            created.imageProfilePic = imageProfilePic
            created.recyclerFavoritos = recyclerFavoritos
            created.rowDownloads = rowDownloads
            created.rowMeusDadosIptv = rowMeusDadosIptv
            created.rowMinhaLista = rowMinhaLista
            created.rowVerMeuPlano = rowVerMeuPlano
            created.textEmail = textEmail
            created.textName = textName
            created.toolbar = toolbar
            created
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )

        binding = inflated
        // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
        // here, after binding has already been assigned.
        setContentView(view as ConstraintLayout)

        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()

        // Ref holders let the listener objects below read and change the same values after
        // onCreate returns; userDataLoaded is passed both to ClickHandler and to the
        // profile-document callback.
        val userDataLoaded = Ref.BooleanRef()
        val username = Ref.ObjectRef<String?>()
        val password = Ref.ObjectRef<String?>()
        val xtreamServer = Ref.ObjectRef<String?>()

        binding.toolbar.setOnMenuItemClickListener(ActionDispatcher(this, 10))

        binding.toolbar.setNavigationOnClickListener(
            ProfileNavClickListener(this, 1)
        )

        binding.rowDownloads.setOnClickListener(
            ProfileNavClickListener(this, 2)
        )

        binding.rowMinhaLista.setOnClickListener(
            ProfileNavClickListener(this, 3)
        )

        binding.rowVerMeuPlano.setOnClickListener(
            ProfileNavClickListener(this, 0)
        )

        binding.rowMeusDadosIptv.setOnClickListener(
            ClickHandler(
                userDataLoaded,
                username,
                password,
                xtreamServer,
                this
            )
        )

        // Cached profile fields are read synchronously before any network call; a cache counts
        // only if both name and email are stored, while premium defaults to false and either photo
        // field may be absent.
        val prefs = getSharedPreferences("profile_cache", MODE_PRIVATE)
        val cache = run {
            val cn = prefs.getString("name", null)
            val ce = prefs.getString("email", null)
            val cp = prefs.getBoolean("premium", false)
            val cs = prefs.getString("photo_url", null)
            val ph = prefs.getString("photo", null)

            // The stored photo is Base64 text; if its bytes don't decode to an image,
            // decodeByteArray yields null and the placeholder is shown below.
            val cb = ph?.let {
                val d = Base64.decode(it, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(d, 0, d.size)
            }

            if (cn != null && ce != null) {
                ProfileCache(cn, ce, cp, cb, cs)
            } else {
                null
            }
        }

        // With no cache, the name, email and photo views keep whatever the layout gives them at
        // this point.
        if (cache != null) {
            binding.textName.text = cache.userName
            binding.textEmail.text = cache.email

            if (cache.photoBitmap != null)
                binding.imageProfilePic.setImageBitmap(cache.photoBitmap)
            else
                binding.imageProfilePic.setImageResource(R.drawable.ic_profile_placeholder)
        }

        // The adapter gets a copy of the saved favourites, and that same list is passed to the
        // document callback later, so both refer to the list the adapter shows.
        val favoritos = TextReaders.loadFavorites(this@ProfileActivity)
        val visibleItems =
            ArrayList<ContentItem>().apply {
                addAll(favoritos)
            }

        val favoritesAdapter = FavoritesAdapter(
            visibleItems,
            SelectorFunction(16)
        )

        val displayMetrics = resources.displayMetrics

        // Two columns is only the starting count; updateGridColumns replaces it once the list's
        // width is known.
        val gridLayoutManager =
            GridLayoutManager(this, 2).also {
                binding.recyclerFavoritos.layoutManager = it
            }

        updateGridSpacing(this, displayMetrics, gridLayoutManager.spanCount)

        // Before the first layout the width is 0, so the column count waits for a global-layout
        // listener; because the adapter is attached inside updateGridColumns, the list stays empty
        // until that first computation runs.
        if (binding.recyclerFavoritos.width > 0) {
            updateGridColumns(
                displayMetrics,
                this,
                gridLayoutManager,
                favoritesAdapter,
                binding.recyclerFavoritos.width
            )
        } else {
            binding.recyclerFavoritos.viewTreeObserver.addOnGlobalLayoutListener(
                ProfileLayoutListener(
                    this,
                    displayMetrics,
                    gridLayoutManager,
                    favoritesAdapter
                )
            )
        }

        binding.recyclerFavoritos.addOnLayoutChangeListener(
            GridColumnLayoutListener(
                1,
                displayMetrics,
                gridLayoutManager,
                this
            )
        )

        // Fixed size tells RecyclerView that changes to its items don't change its own size, so it
        // can skip requesting a layout of its parent.
        binding.recyclerFavoritos
            .setHasFixedSize(true)

        // Keeps up to 30 off-screen item views ready for reuse without rebinding.
        binding.recyclerFavoritos
            .setItemViewCacheSize(30)

        (binding.recyclerFavoritos.itemAnimator as? SimpleItemAnimator)
            ?.supportsChangeAnimations = false

        val current = auth.currentUser

        // True when the cache has a decoded bitmap or a non-empty photo URL; with no cache at all,
        // both checks fail and it is false.
        hasCachedPhoto.element =
            (cache?.photoBitmap != null || !cache?.photoUrl.isNullOrEmpty())

        if (current != null) {
            // The document is fetched here and again below; each fetch has its own success and
            // failure handlers, and the two complete independently in either order.
            AppHelpers.fetchUserDocument(current, db.collection("users"))
                .addOnSuccessListener(
                    CallbackSuccessListener(
                        MultiTaskCallback(
                            userDataLoaded,
                            this,
                            hasCachedPhoto,
                            current,
                            visibleItems,
                            favoritesAdapter,
                            1
                        ),
                        24
                    )
                )
                .addOnFailureListener(
                    FailureHandler2(6)
                )
        }

        // The photo click handler gets the hasCachedPhoto holder itself rather than its current
        // value, so it sees changes made after onCreate.
        binding.imageProfilePic.setOnClickListener(
            ClickActionListener(
                11,
                hasCachedPhoto,
                this
            )
        )

        // These lookups resolve the same ids the binding was built from on the content view.
        val name = findViewById<TextView>(R.id.textName)
        val email = findViewById<TextView>(R.id.textEmail)
        val list =
            findViewById<RecyclerView>(R.id.recyclerFavoritos)

        if (current != null) {
            AppHelpers.fetchUserDocument(current, db.collection("users"))
                .addOnSuccessListener(
                    SuccessDispatcher(
                        ResultHandler3(
                            name,
                            email,
                            current,
                            list,
                            this,
                            3
                        ),
                        0
                    )
                )
                .addOnFailureListener(
                    FailureHandler3(
                        11,
                        name,
                        email
                    )
                )
        } else {
            // Without a signed-in user, no fetch is made; the name field shows a not-authenticated
            // message and the email is cleared.
            name.setText("Usuário não autenticado.")
            email.setText("")
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled or failed result is ignored for both requests before the request code is
        // even checked.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            pickImageRequest -> {
                // A pick result without a data URI ends here without starting the crop.
                val uri = intent?.data ?: return
                // The millisecond timestamp gives each crop its own file in the cache directory,
                // so a new crop doesn't overwrite an earlier output.
                val outputUri = Uri.fromFile(
                    File(
                        cacheDir,
                        "cropped_" + System.currentTimeMillis() + ".jpg"
                    )
                )
                val request = UCrop.of(uri, outputUri)
                // These extras ask uCrop for a 1:1 aspect ratio and a result of at most 800 by 800
                // pixels.
                val options = request.options.apply {
                    putFloat("com.yalantis.ucrop.AspectRatioX", 1f)
                    putFloat("com.yalantis.ucrop.AspectRatioY", 1f)
                    putInt("com.yalantis.ucrop.MaxSizeX", 800)
                    putInt("com.yalantis.ucrop.MaxSizeY", 800)
                }
                // The intent is pointed explicitly at UCropActivity, and the options bundle is
                // merged into its extras; the result comes back under cropRequest.
                val cropIntent = request.intent.apply {
                    setClass(this@ProfileActivity, UCropActivity::class.java)
                    putExtras(options)
                }

                startActivityForResult(cropIntent, cropRequest)
            }

            cropRequest -> {
                // uCrop returns the cropped file's URI under its output extra; the method stops if
                // that extra is missing.
                val croppedUri = intent!!.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri") ?: return

                val stream = contentResolver.openInputStream(croppedUri)
                val decoded = BitmapFactory.decodeStream(stream)
                stream?.close()
                // A stream that fails to decode yields null, and the upload path is skipped.
                if (decoded == null) return
                // Scaling by 0.8 on both axes with filtering turns an 800 by 800 crop into 640 by
                // 640.
                val resizedBitmap = Bitmap.createScaledBitmap(
                    decoded,
                    (decoded.width * 0.8f).toInt(),
                    (decoded.height * 0.8f).toInt(),
                    true
                )

                // With no signed-in user, the scaled image is dropped.
                auth.currentUser?.let { user ->
                    val baos = ByteArrayOutputStream()
                    // JPEG at quality 85, then Base64 with NO_WRAP so the text has no line breaks.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
                    val encoded = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)

                    // Passing true forces a fresh ID token rather than a cached one; the encoded
                    // image and the user go to the success callback together.
                    user.getIdToken(true)
                        .addOnSuccessListener(
                            CallbackSuccessListener(
                                ResultCallback2(
                                    user,
                                    10,
                                    encoded,
                                    this
                                ),
                                28
                            )
                        )
                        .addOnFailureListener(
                            ProfileFailureListener(
                                this,
                                1
                            )
                        )
                }
            }
        }
    }

    /*
     * Mostra as credenciais IPTV (DNS, usuário e senha) e os links M3U.
     */
    fun showIptvDialog(
        server: String,
        username: String,
        password: String
    ) {
        // Trailing slashes are stripped so the links below don't get a double slash; "host//"
        // becomes "host", and a server with no trailing slash passes through unchanged.
        val dnsUrl =
            server.dropLastWhile {
                it == '/'
            }

        // Both links share the same query and differ only in the output parameter, mpegts or hls.
        val mpegtsLink =
            "$dnsUrl/get.php?username=$username&password=$password&type=m3u_plus&output=mpegts"

        val hlsLink =
            "$dnsUrl/get.php?username=$username&password=$password&type=m3u_plus&output=hls"

        // The dialog text holds the DNS, user and password lines and both links; the same string
        // is the dialog message and is handed to the positive button's handler.
        val dadosIptv = buildString {
            appendLine("Seja bem vindo a NovaStream IPTV")
            appendLine()
            appendLine("====================================")
            appendLine()
            appendLine("CELULARES, TABLETS, TV BOX e demais apps (iOS ou ANDROID)")
            appendLine("╭─ 📱")
            appendLine("├●   🟢 Preencha todos os dados corretamente")
            appendLine("├●")
            appendLine("├●   📡 DNS / URL: $dnsUrl")
            appendLine("├●   👤 USUÁRIO: $username")
            appendLine("├●   🔐 SENHA:  $password")
            appendLine("╰──> Obs: Caso não entre, verifique se digitou tudo corretamente.")
            appendLine()
            appendLine("LISTAS M3U (SMART TV, IPTV SMARTERS, IBO PLAYER, DUPLECAST, ETC.)")
            appendLine()
            appendLine("🟢 Link (M3U MPEGTS):")
            appendLine(mpegtsLink)
            appendLine()
            appendLine("🟡 Link (M3U HLS):")
            appendLine(hlsLink)
        }

        val builder = MaterialAlertDialogBuilder(this)
            .setTitle("Meus dados IPTV")
        builder.setMessage(dadosIptv)
        builder.setPositiveButton("Copiar tudo", DialogClickHandler(dadosIptv, this, 10))
        // A null listener still dismisses the dialog when the button is pressed.
        builder.setNegativeButton("Fechar", null)
        builder.create()
            .show()
    }

    companion object {
        const val DEFAULT_INT = 0
        @JvmStatic
        fun getSystemProperty(key: String): String {
            // Reads a platform property by reflection on android.os.SystemProperties.get; any
            // exception, or a result that isn't a String, falls back to an empty string.
            return runCatching {
                val clazz =
                    Class.forName("android.os.SystemProperties")

                clazz.getMethod(
                    "get",
                    String::class.java
                )
                    .invoke(
                        null,
                        key
                    ) as? String
            }.getOrNull() ?: ""
        }

        @JvmField
        val DEFAULT_VALUE: Int = 0

        /** Re-lays the favourites grid for a new column count (the name the layout listeners use). */
        @JvmStatic
        fun applySpanCount(activity: ProfileActivity, displayMetrics: DisplayMetrics, spanCount: Int) =
            updateGridSpacing(activity, displayMetrics, spanCount)

        @JvmStatic
        fun updateGridSpacing(
            activity: ProfileActivity,
            displayMetrics: DisplayMetrics,
            spanCount: Int
        ) {
            activity.binding.recyclerFavoritos.apply {
                // Every existing decoration is removed first, so repeated calls with a new span
                // count don't stack their spacing.
                while (itemDecorationCount > 0) removeItemDecorationAt(0)

                // Devices whose smallest width is at least 600dp get a 16dp gap and others 10dp;
                // at density 2.75, the 10dp gap becomes 27 pixels after truncation.
                val gapDp =
                    if (activity.resources.configuration.smallestScreenWidthDp >= 600) 16 else 10
                val sidePx = (gapDp * displayMetrics.density).toInt()

                // The side padding equals the gap, and only left and right change; top and bottom
                // keep their current values.
                setPadding(
                    sidePx,
                    paddingTop,
                    sidePx,
                    paddingBottom
                )

                // Turning off clipToPadding lets items draw into the side padding while scrolling.
                clipToPadding = false

                addItemDecoration(
                    GridSpacingItemDecoration(
                        spanCount,
                        sidePx,
                        2
                    )
                )
            }
        }

        // Quantas colunas de cartões cabem na largura, com limites para celular e tablet.
        @JvmStatic
        fun updateGridColumns(
            displayMetrics: DisplayMetrics,
            activity: ProfileActivity,
            manager: GridLayoutManager,
            favoritesAdapter: FavoritesAdapter,
            width: Int
        ) {
            // width is in pixels, so this is the list's own width in dp, not the screen's.
            val screenWidthDp = width / displayMetrics.density

            val isTabletFav =
                activity.resources.configuration.smallestScreenWidthDp >= 600
            val cardWidthDp = if (isTabletFav) 140f else 110f
            val gapDp = if (isTabletFav) 16f else 10f

            val minCols = if (isTabletFav) 3 else 2
            val maxCols = if (isTabletFav) 8 else 6

            // n cards with n-1 gaps fit when n*card + (n-1)*gap ≤ width, i.e. n ≤
            // (width+gap)/(card+gap); adding one gap here gives that ratio. On a phone, 1080 px at
            // density 2.75 is about 392.7dp, so (392.7+10)/(110+10) ≈ 3.36.
            val available = screenWidthDp + gapDp
            val slot = cardWidthDp + gapDp

            // The floor of the ratio is clamped to the device's range: 3.36 gives 3 columns, a
            // narrow phone list yielding 1 becomes 2, and a wide tablet list yielding 10 becomes
            // 8.
            val newSpan =
                kotlin.math.floor((available / slot).toDouble()).toFloat()
                    .toInt()
                    .coerceIn(minCols, maxCols)

            // Spacing is rebuilt only when the count changes, since the decoration is built with
            // the span count.
            if (newSpan != manager.spanCount) {
                manager.spanCount = newSpan
                updateGridSpacing(activity, displayMetrics, newSpan)
            }

            // The adapter is attached once, on the first call, after a real column count is in
            // place.
            if (activity.binding.recyclerFavoritos.adapter == null) {
                activity.binding.recyclerFavoritos.adapter =
                    favoritesAdapter
            }
        }
    }
}
