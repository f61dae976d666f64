package app.callbacks

import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import com.google.android.material.chip.Chip
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.UserAdminActivity

// Shared checked-change listener for the order filters, the user admin filters and chips
class CheckChangeHandlerLibrary(
    val activity: KeyEvent.Callback,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Mode 0 is the order filters, 1 the user admin filters, and anything else a chip.
        when (mode) {
            else -> {
                // In chip mode the activity field holds the chip itself.
                val chip = activity as Chip
                // Let the chip group update its checked state
                val internalListener = chip.o
                // The group is updated only when this listener is set. The chip's own listener
                // below is called either way.
                if (internalListener != null) {
                    val group = (internalListener as w5.i).a as a8.a_2
                    val handled: Boolean = if (isChecked) {
                        group.a(chip)
                    } else {
                        group.h(chip, group.c)
                    }
                    // group.e() runs only when the preceding call returns true.
                    if (handled) group.e()
                }
                // Forward the change to the listener set on the chip
                chip.j?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }
}
