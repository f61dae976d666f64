/*
 * Holds the native ad view, its media view and its headline text, looked up once by id from an
 * inflated row.
 */
package app.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.jalritra.app.R

class NativeAdHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val adView: NativeAdView = view.findViewById(R.id.native_ad_view)
    @JvmField val adMedia: MediaView = view.findViewById(R.id.ad_media)
    @JvmField val adHeadline: TextView = view.findViewById(R.id.ad_headline)
}
