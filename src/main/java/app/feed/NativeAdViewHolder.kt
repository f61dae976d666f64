/*
 * Keeps the native ad container, its media view and its headline label of an ad row, all looked up
 * by id once, so an adapter can fill them when the row is bound.
 */
package app.feed

import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val nativeAdView: NativeAdView = itemView.findViewById(R.id.native_ad_view)
    @JvmField val adMedia: MediaView = itemView.findViewById(R.id.ad_media)
    @JvmField val adHeadline: TextView = itemView.findViewById(R.id.ad_headline)
}
