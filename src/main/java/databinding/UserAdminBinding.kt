/*
 * Carries the user administration screen's views as fields given by the inflating code; nothing is
 * looked up here.
 */
package databinding

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.progressindicator.CircularProgressIndicator

/** View binding for activity_user_admin (written by hand from the layout; only the members used). */
class UserAdminBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val buttonClose: MaterialButton,
    @JvmField val chipPremiumOnly: Chip,
    @JvmField val progress: CircularProgressIndicator,
    @JvmField val recyclerUsers: RecyclerView,
    @JvmField val searchView: SearchView,
    @JvmField val textEmpty: TextView,
) {
    /**
     * A second name for chipPremiumOnly, so checks or listeners set through either name act on the
     * one chip.
     */
    val chipPremium: Chip get() = chipPremiumOnly
}
