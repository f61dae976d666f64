/*
 * Keeps chip checked-state bookkeeping in one class, where each constructor decides how the
 * untyped fields must later be cast. For chips, check and uncheck keep checkedIds in step with
 * each chip's isChecked flag, and getCheckedId reads the single selected id. uncheckAll and
 * dispatchChange report the checked ids to the ChipGroup listener through findCheckedIds.
 * setExpanded leads to updateVisibility, which needs the looper-based constructor because it casts
 * checkedIds and chipGroupListener to d0_2. Calling a method whose casts don't match the
 * instance's kind throws ClassCastException.
 */
package app.chips

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import app.callbacks.BackgroundTask2
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.tv.TvDetailsTask
import d2.b0_2
import d2.d0_2
import d2.i0_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holder whose untyped fields are read according to [kind]: chip selection state,
 * a pair of handlers, a context/callback configuration or a JSON configuration.
 */
@Suppress("UNCHECKED_CAST")
class ChipSelectionManager {
    /**
     * Set once by the constructor: 1 for the looper variant, 2 for the context and callback
     * variant, 3 for the JSON settings, and any other value for chip bookkeeping; toString
     * branches only on 3.
     */
    @JvmField
    val kind: Int
    /**
     * For chips, a map from view id to chip, read by check and uncheckAll; no method in this class
     * adds entries to it.
     */
    @JvmField
    val chipViews: Any
    /**
     * For chips, the set of checked view ids; with single selection, check keeps it to one id by
     * unchecking the previous holder first.
     */
    @JvmField
    val checkedIds: Any?
    @JvmField
    var singleSelection = false
    /**
     * Read three ways: dispatchChange treats it as the ChipGroup bridge, updateVisibility as a
     * main-looper d0_2, and kind 3 as the discriminator mode; when it is null, dispatchChange
     * returns at once.
     */
    @JvmField
    var chipGroupListener: Any? = null
    @JvmField
    var isExpanded = false

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 3 stores JSON settings: explicitNulls true, a four-space indent,
            // classDiscriminator "type", useAlternativeNames true and POLYMORPHIC mode, as
            // toString prints them.
            3 -> {
                singleSelection = true
                chipViews = "    "
                checkedIds = "type"
                isExpanded = true
                chipGroupListener = rd.a_2.POLYMORPHIC
            }

            else -> {
                chipViews = HashMap<Int, CheckableChip>()
                checkedIds = HashSet<Int>()
            }
        }
    }

    constructor(context: Context, looper: Looper, handlerFactory: b0_2) {
        // checkedIds is built for the caller's looper and chipGroupListener for the main looper;
        // updateVisibility posts work through the first and schedules its one-second delayed task
        // on the second.
        kind = 1
        chipViews = a0.h_2(context.applicationContext, 17)
        checkedIds = handlerFactory.a(looper, null)
        chipGroupListener = handlerFactory.a(Looper.getMainLooper(), null)
    }

    constructor(context: Context, name: String?, callback: a5.t_2, singleSelection: Boolean, isExpanded: Boolean) {
        kind = 2
        this.chipViews = context
        this.checkedIds = name
        this.chipGroupListener = callback
        this.singleSelection = singleSelection
        this.isExpanded = isExpanded
    }

    /**
     * Returns true only when the id is newly added. With single selection, the chip under
     * getCheckedId is unchecked first without notifying, so checking chip 7 while 3 is checked
     * leaves checkedIds as {7}. Outside single selection getCheckedId gives -1, so only a chip
     * mapped under -1 would be unchecked. An id that is already checked returns false and leaves
     * the chip unchanged.
     */
    public fun check(chip: CheckableChip): Boolean {
        val id = chip.id
        val ids = checkedIds as MutableSet<Int>
        if (!ids.contains(id)) {
            val checkedChip = (chipViews as MutableMap<Int, CheckableChip>)[getCheckedId()]
            if (checkedChip != null) {
                uncheck(checkedChip, selectionRequired = false)
            }

            val result = ids.add(element = id)
            if (!chip.isChecked) {
                chip.isChecked = true
            }
            return result
        }
        return false
    }

    public fun uncheck(chip: CheckableChip, selectionRequired: Boolean): Boolean {
        val id = chip.id
        val ids = checkedIds as MutableSet<Int>
        if (ids.contains(id)) {
            // With selectionRequired, removing the last checked id is refused: for ids {5} and
            // chip 5, the chip stays checked and the call returns false.
            if (selectionRequired && ids.size == 1 && ids.contains(id)) {
                chip.isChecked = true
                return false
            }

            val result = ids.remove(element = id)
            if (chip.isChecked) {
                chip.isChecked = false
            }
            return result
        }
        return false
    }

    public fun uncheckAll() {
        // Emptiness is captured before the loop, so the listener fires once, and only if something
        // was checked at the start; the individual unchecks never notify.
        val empty = (checkedIds as MutableSet<Int>).isEmpty()
        for (checkableChip in (chipViews as MutableMap<Int, CheckableChip>).values) {
            uncheck(checkableChip, selectionRequired = false)
        }

        if (!empty) {
            dispatchChange()
        }
    }

    public fun setExpanded(expanded: Boolean) {
        // Only a real change is stored, and only single-selection instances pass it on, always
        // with active true.
        if (isExpanded != expanded) {
            isExpanded = expanded
            if (singleSelection) {
                updateVisibility(true, expanded)
            }
        }
    }

    public fun getCheckedId(): Int {
        val ids = checkedIds as MutableSet<Int>
        // Returns -1 when selection is multiple or nothing is checked; otherwise the set holds one
        // id and the iterator yields it.
        return if (singleSelection && ids.isNotEmpty()) {
            ids.iterator().next()
        } else -1
    }

    public fun updateVisibility(active: Boolean, expanded: Boolean) {
        val handler = checkedIds as d0_2
        // When both flags are true, a single i0_2 task goes through checkedIds; any other
        // combination also schedules a task on chipGroupListener one second later.
        if (active && expanded) {
            handler.c(i0_2(this, active, expanded))
            return
        }
        // Shared between the delayed task on the main handler and the task posted here
        val atomicBoolean = AtomicBoolean(true)
        val mainHandler = chipGroupListener as d0_2
        val delayedTask = BackgroundTask2(21, this, atomicBoolean)
        mainHandler.a.postDelayed(delayedTask, 1000L)

        handler.c(TvDetailsTask(this, atomicBoolean, active, expanded))
    }

    public fun dispatchChange() {
        // With no bridge set this does nothing; otherwise the ChipGroup's listener receives the
        // ids found by walking the group's children.
        val chipInputLayout = (chipGroupListener as t7.e_2?) ?: return
        val copy: Set<Int> = HashSet(checkedIds as MutableSet<Int>)
        val chipGroup: ChipGroup = chipInputLayout.a
        val listener = chipGroup.g
        if (listener != null) {
            listener.a(chipGroup, chipGroup.i.findCheckedIds(chipGroup))
        }
    }

    /**
     * The result follows child order, not set order, and skips non-chip children and ids that are
     * not checked: children with ids 4, 9 and 2 and checked ids {2, 4} give [4, 2].
     */
    public fun findCheckedIds(parent: ViewGroup): ArrayList<Int> {
        val ids: MutableSet<Int> = HashSet(checkedIds as MutableSet<Int>)
        val result = ArrayList<Int>()
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val childId = child.id
            if (child is CheckableChip && ids.contains(childId)) {
                result.add(childId)
            }
        }
        return result
    }

    override fun toString(): String {
        // Only kind 3 renders the JSON settings; every other field in that string is a fixed
        // literal.
        return when (kind) {
            3 -> "JsonConfiguration(encodeDefaults=false, ignoreUnknownKeys=false, isLenient=false, allowStructuredMapKeys=false, prettyPrint=false, explicitNulls=" +
                singleSelection + ", prettyPrintIndent='" + (chipViews as String?) +
                "', coerceInputValues=false, useArrayPolymorphism=false, classDiscriminator='" + (checkedIds as String?) +
                "', allowSpecialFloatingPointValues=false, useAlternativeNames=" + isExpanded +
                ", namingStrategy=null, decodeEnumsCaseInsensitive=false, allowTrailingComma=false, allowComments=false, classDiscriminatorMode=" +
                (chipGroupListener as rd.a_2?) + ")"

            else -> super.toString()
        }
    }
}
