/*
 * Holds the notification screen's views as fields given by the code that inflates the layout. The
 * getters below give other callers' names for some of those views. Most of them return an existing
 * field, so any name reaches the same view object. Two getters are different: switchOnlyNonPremium
 * is looked up under root on each read, and messageInputLayout is found by walking up the view
 * tree from editBody.
 */
package databinding

import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding for activity_notifications (written by hand from the layout; only the members used). */
class NotificationsBinding(
    @JvmField val root: ScrollView,
    @JvmField val autoContent: MaterialAutoCompleteTextView,
    @JvmField val buttonBack: MaterialButton,
    @JvmField val buttonSend: MaterialButton,
    @JvmField val editBody: TextInputEditText,
    @JvmField val editContentId: TextInputEditText,
    @JvmField val editData: TextInputEditText,
    @JvmField val editLinkUrl: TextInputEditText,
    @JvmField val editTitle: TextInputEditText,
    @JvmField val layoutContentId: TextInputLayout,
    @JvmField val layoutContentSearch: TextInputLayout,
    @JvmField val layoutLinkUrl: TextInputLayout,
    @JvmField val progress: ProgressBar,
    @JvmField val radioAction: RadioGroup,
    @JvmField val radioLink: RadioButton,
    @JvmField val radioMovie: RadioButton,
    @JvmField val radioPremium: RadioButton,
    @JvmField val radioSeries: RadioButton,
    @JvmField val switchOnlyPremium: MaterialSwitch,
    @JvmField val toolbar: MaterialToolbar,
) {
    // Names other callers of this screen use for the same views.
    val contentDropdown: MaterialAutoCompleteTextView get() = autoContent
    /**
     * contentDropdown, contentSearch and textInput all return autoContent, so text or adapters set
     * through one name show through the others.
     */
    val contentSearch: MaterialAutoCompleteTextView get() = autoContent
    val textInput: MaterialAutoCompleteTextView get() = autoContent
    /**
     * This is not held in a field; findViewById searches root's subtree each time the property is
     * read.
     */
    val switchOnlyNonPremium: MaterialSwitch get() = root.findViewById(com.jalritra.app.R.id.switchOnlyNonPremium)
    val contentInputLayout: TextInputLayout get() = layoutContentSearch
    val messageInput: TextInputEditText get() = editBody
    /**
     * Walks up from editBody's parent and returns the nearest TextInputLayout ancestor, skipping
     * any wrapper views in between. first() throws NoSuchElementException when no ancestor is a
     * TextInputLayout.
     */
    val messageInputLayout: TextInputLayout
        get() = generateSequence(editBody.parent) { it.parent }.filterIsInstance<TextInputLayout>().first()
}
