/*
 * Handles a choice in the content dropdown of NotificationsActivity. It turns the chosen label
 * into a ContentItem through the activity's labelToItem map and stores it as currentContent. It
 * then shows the label in the dropdown, shows the item's tmdbId as a suffix or clears the suffix,
 * and fills the content id field, logging that field before and after.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.model.ContentItem

class NotificationItemClickListener(
    val activity: NotificationsActivity,
) : AdapterView.OnItemClickListener {
    public override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A non-String entry gives null, which clears currentContent and the suffix without
        // changing the dropdown's tag or text.
        val selected = parent!!.getItemAtPosition(position) as? String
        val selectedItem: ContentItem? = if (selected != null) activity.labelToItem[selected] else null
        if (selected != null) activity.binding.contentDropdown.setTag(selected)
        activity.currentContent = selectedItem
        // Passing false sets the text without running the dropdown's filtering again.
        if (selected != null) activity.binding.contentDropdown.setText(selected, false)
        android.util.Log.d(
            "NotificationsActivityLog",
            "onItemClick label='" + selected + "' -> item=" + selectedItem?.title + " tmdbId=" + selectedItem?.tmdbId + " type=" + selectedItem?.type,
        )
        if (selectedItem != null) {
            activity.binding.contentInputLayout.setHelperText(null)
            activity.binding.contentInputLayout.setSuffixText("#" + selectedItem.tmdbId)
        } else {
            activity.binding.contentInputLayout.setHelperText(null)
            activity.binding.contentInputLayout.setSuffixText(null)
        }
        // Errors raised while filling the id are logged and caught here, so the click handler
        // itself does not throw.
        try {
            val before = activity.binding.editContentId.getText()
            android.util.Log.d(
                "NotificationsActivityLog",
                "before setTmdbField, editContentId='" + before?.toString() + "'",
            )
            val current = activity.currentContent
            // Reads back the currentContent set above, so only a label found in the map fills the
            // field.
            if (current != null) {
                activity.fillContentId(current.tmdbId.toString())
            }
            val after = activity.binding.editContentId.getText()
            android.util.Log.d(
                "NotificationsActivityLog",
                "after setTmdbField call, editContentId='" + after?.toString() + "'",
            )
        } catch (e: Exception) {
            android.util.Log.e(
                "NotificationsActivityLog",
                "Exception calling setTmdbField: " + e.localizedMessage,
                e,
            )
        }
    }
}
