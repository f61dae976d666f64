package binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar

/** View binding for activity_profile (written by hand from the layout; filled field by field, only the members used). */
class ProfileBinding {
    lateinit var badgePremium: TextView
    lateinit var imageProfilePic: ImageView
    lateinit var recyclerFavoritos: RecyclerView
    lateinit var rowDownloads: LinearLayout
    lateinit var rowMeusDadosIptv: LinearLayout
    lateinit var rowMinhaLista: LinearLayout
    lateinit var rowVerMeuPlano: LinearLayout
    lateinit var textEmail: TextView
    lateinit var textName: TextView
    lateinit var toolbar: MaterialToolbar
}
