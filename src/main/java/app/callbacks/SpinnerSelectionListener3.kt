/*
 * Turns a spinner selection on the search screen into a click on the given button, which calls
 * whatever click handler that button has. A caller-supplied Ref.BooleanRef skips the first
 * callback. After that, every selection logs the chosen item and calls performClick. The two modes
 * differ only in the log text: type for mode 0 and category otherwise.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import kotlin.jvm.internal.Ref

class SpinnerSelectionListener3(val initialized: Ref.BooleanRef, val button: Button, private val mode: Int) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // A primeira seleção (disparada ao montar o spinner) apenas marca o flag
        when (mode) {
            0 -> {
                if (initialized.element) {
                    // A null item is logged as an empty string rather than failing.
                    val itemAtPosition = parent.getItemAtPosition(position)?.toString() ?: ""
                    Log.d("SearchActivityLog", "Tipo selecionado: $itemAtPosition")
                    button.performClick()
                } else {
                    initialized.element = true
                }
            }
            else -> {
                if (initialized.element) {
                    val itemAtPosition2 = parent.getItemAtPosition(position)?.toString() ?: ""
                    Log.d("SearchActivityLog", "Categoria selecionada: $itemAtPosition2")
                    button.performClick()
                } else {
                    initialized.element = true
                }
            }
        }
    }

    /**
     * Clearing the selection has no effect, so the button is not clicked.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
