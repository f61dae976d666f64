/*
 * Holds the native ad view, its media view and headline text, found once in an inflated ad row, so
 * binding code reuses them without searching again.
 */
package app.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.jalritra.app.R

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val adView: NativeAdView = itemView.findViewById<NativeAdView>(R.id.native_ad_view)
    @JvmField val mediaView: MediaView = itemView.findViewById<MediaView>(R.id.ad_media)
    @JvmField val headlineView: TextView = itemView.findViewById<TextView>(R.id.ad_headline)
}
