/*
 * Holds the views of one row in the master code list on AdminMasterCodesActivity, next to the
 * activity, so row code can reach both.
 */
package app.callbacks

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.AdminMasterCodesActivity

class MasterCodeViewHolder(
    val activity: AdminMasterCodesActivity,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once, when the holder is built, rather than on every bind.
     */
    val codeText: TextView = itemView.findViewById(R.id.textCode)
    val infoText: TextView = itemView.findViewById(R.id.textInfo)
    val copyButton: ImageButton = itemView.findViewById(R.id.btnCopy)
    val editButton: ImageButton = itemView.findViewById(R.id.btnEdit)
    val toggleButton: ImageButton = itemView.findViewById(R.id.btnToggle)
    val deleteButton: ImageButton = itemView.findViewById(R.id.btnDelete)
}
