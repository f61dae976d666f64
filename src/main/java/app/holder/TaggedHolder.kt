/*
 * Holds up to five untyped values plus an integer kind, filled by one of three constructors:
 * empty, from a set of views, or from arbitrary objects. Callers read and write the public fields
 * directly and must cast them back to the types they stored. Only toString looks at kind, and only
 * kind 7 gets a custom text.
 */
package app.holder

import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

class TaggedHolder {
    // Selects the role this instance plays; 7 marks a font request for toString()
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var fifth: Any? = null

    constructor() {
        this.kind = 0
    }

    constructor(
        layout: ConstraintLayout,
        navigationView: BottomNavigationView,
        firstView: View,
        secondView: View,
        imageView: ImageView,
        group: ViewGroup,
        kind: Int
    ) {
        this.kind = kind
        // The views land by position: the navigation view in first, then the two views, the image
        // view and the group in that order, and readers must use the same positions.
        this.first = navigationView
        this.second = firstView
        this.third = secondView
        this.fourth = imageView
        this.fifth = group
    }

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun toString(): String {
        if (kind != 7) {
            return super.toString()
        }
        // For kind 7, first must be a list of lists of byte arrays and second and third non-null
        // strings, or these casts throw; fourth may be null and then prints as "null".
        val certificates = this.first as List<*>
        val stringBuilder = StringBuilder()
        stringBuilder.append("FontRequest {mProviderAuthority: " + this.second as String + ", mProviderPackage: " + this.third
                as String + ", mQuery: " + this.fourth as String? + ", mCertificates:")
        for (i in certificates.indices) {
            stringBuilder.append(" [")
            val certificateList = certificates[i] as List<*>
            for (i2 in certificateList.indices) {
                stringBuilder.append(" \"")
                // Flag 0 is Base64.DEFAULT, which ends each encoding with a newline, so bytes
                // {1,2,3} append "AQID" plus a line break inside the quotes.
                stringBuilder.append(Base64.encodeToString(certificateList[i2] as ByteArray?, 0 as Int))
                stringBuilder.append("\"")
            }
            stringBuilder.append(" ]")
        }
        stringBuilder.append("}mCertificatesArray: 0")
        return stringBuilder.toString()
    }


}
