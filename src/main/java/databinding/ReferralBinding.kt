package databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding for activity_referral (written by hand from the layout; only the members used). */
class ReferralBinding(@JvmField val root: ConstraintLayout, @JvmField val backButton: ImageView)
