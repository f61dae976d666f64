/*
 * Opens the details screen for a ContentItem when a dialog button is pressed. An item whose type
 * is "movie" goes to DetalhesFilmeActivity with content_type "movie"; any other item goes to
 * DetalhesSeriesActivity with "series". Both intents carry the item itself under content_item.
 */
package app.callbacks

import android.content.DialogInterface
import android.content.Intent
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.model.ContentItem

/**
 * Listener para botões do diálogo que abrem detalhes do conteúdo.
 */
class OpenContentDialogListener(
    val type: Int,
    val activity: MyOrdersActivity,
    val item: ContentItem,
) : DialogInterface.OnClickListener {

    /**
     * Neither `which` nor `dialog` affects the result, and type 0 takes the same path as every
     * other type. Any item.type other than exactly "movie", such as "Movie" or null, opens the
     * series screen.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                if (item.type == "movie") {
                    val intent = Intent(activity, DetalhesFilmeActivity::class.java)
                    intent.putExtra("content_type", "movie")
                    // putExtra accepts the item object only because ContentItem is Serializable or
                    // Parcelable, and the details screen reads it back under the same key.
                    intent.putExtra("content_item", item)
                    activity.startActivity(intent)
                } else {
                    val intent = Intent(activity, DetalhesSeriesActivity::class.java)
                    intent.putExtra("content_type", "series")
                    intent.putExtra("content_item", item)
                    activity.startActivity(intent)
                }
                return
            }
        }

        if (item.type == "movie") {
            val intent = Intent(activity, DetalhesFilmeActivity::class.java)
            intent.putExtra("content_type", "movie")
            intent.putExtra("content_item", item)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, DetalhesSeriesActivity::class.java)
            intent.putExtra("content_type", "series")
            intent.putExtra("content_item", item)
            activity.startActivity(intent)
        }

    }
}
