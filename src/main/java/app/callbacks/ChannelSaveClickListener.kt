/*
 * Builds a channel from the admin dialog's fields when the save button is clicked, and writes it
 * into the activity's channel list. onClick reads the trimmed name, URL and logo text. It collects
 * the non-empty stream links from each row of the links container and resolves the category by
 * matching the spinner position against channelAdminActivity.categories. An existing channel is
 * replaced in place by matching id, and a new one is appended. The activity's saveChannels is then
 * called and the dialog is dismissed, so the list must be updated before that call.
 */
package app.callbacks

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.util.AppHelpers
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.model.Canal

class ChannelSaveClickListener(
    private val editTextName: EditText,
    private val editTextUrl: EditText,
    private val editTextLogoUrl: EditText,
    private val editTextStreamLinks: LinearLayout,
    private val spinnerCategory: Spinner,
    private val channelAdminActivity: ChannelAdminActivity,
    private val isVerifiedName: CheckBox,
    private val isVerifiedUrl: CheckBox,
    private val isVerifiedLogo: CheckBox,
    private val isVerifiedMix: CheckBox,
    private val channel: Canal?,
    private val dialog: androidx.appcompat.app.AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val name = AppHelpers.readTrimmedText(editTextName)
        val url = AppHelpers.readTrimmedText(editTextUrl)
        val logoUrl = AppHelpers.readTrimmedText(editTextLogoUrl).takeIf { it.isNotEmpty() }
        val streamLinks = ArrayList<String>()
        val linksContainer = editTextStreamLinks
        for (i in 0 until linksContainer.childCount) {
            val row = linksContainer.getChildAt(i)
            // Each row must be a LinearLayout whose first child is an EditText; any other layout
            // throws ClassCastException here.
            val input = (row as LinearLayout).getChildAt(0) as EditText
            val link = AppHelpers.readTrimmedText(input)
            if (link.isNotEmpty()) {
                streamLinks.add(link)
            }
        }
        val selectedPos = spinnerCategory.selectedItemPosition
        // A position outside the category list, for example -1 when nothing is selected, leaves
        // both the category id and the name as empty strings.
        val catId = if (selectedPos >= 0 && selectedPos < channelAdminActivity.categories.size) channelAdminActivity.categories[selectedPos].id else ""
        val catName = if (selectedPos >= 0 && selectedPos < channelAdminActivity.categories.size) channelAdminActivity.categories[selectedPos].name else ""
        val isTV = isVerifiedName.isChecked
        val isFilme = isVerifiedUrl.isChecked
        val isSerie = isVerifiedLogo.isChecked
        val isOutros = isVerifiedMix.isChecked
        // A new channel takes the current epoch milliseconds as its id, while an edited one keeps
        // its original id and favorite state.
        val id = channel?.id ?: System.currentTimeMillis().toString()
        val isFavorito = channel?.isFavorito ?: false
        // The checkboxes map as follows: the name box to isPremium, the URL box to isAdult, the
        // logo box to usarExoplayer and the mix box to isAvailable. The URL field is stored as
        // idApi.
        val newChannel = Canal(id = id, logoUrl = logoUrl ?: "", name = name, idApi = url, streamUrls = streamLinks, categoryId = catId, categoryName = catName, isPremium = isTV, isAvailable = isOutros, usarExoplayer = isSerie, isFavorito = isFavorito, isAdult = isFilme)
        if (channel != null) {
            val index = channelAdminActivity.channels.indexOfFirst { it.id == channel.id }
            // If the edited channel's id is no longer in the list, nothing is replaced, but
            // saveChannels still runs with the unchanged list.
            if (index >= 0) channelAdminActivity.channels[index] = newChannel
        } else {
            channelAdminActivity.channels.add(newChannel)
        }
        channelAdminActivity.saveChannels()
        dialog.dismiss()
    }
}
