/*
 * Helpers for fragment special effects: integer scaling arithmetic, string and StringBuilder
 * concatenation in fixed argument orders, name lookups for lifecycle impact and view state codes,
 * and a View extension that applies a state code. A code that stateName names also drives applyV,
 * which either removes the view from its parent or sets its visibility. Each applyV step is logged
 * only when FragmentManager verbose logging is on. Builder helpers either change the StringBuilder
 * passed in or start a new one from their first argument.
 */
package fragment.effects

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.core.util.Preconditions

/**
 * Multiplies before dividing, so truncation happens once at the end: scaledOffset(7, 3, 2, 1) = 21
 * / 2 + 1 = 11; a large f * m can overflow Int.
 */
fun scaledOffset(f: Int, m: Int, d: Int, off: Int): Int {
    return f * m / d + off
}

/**
 * A null argument is concatenated as the text "null", so concatString(null, "x") gives "nullx".
 */
fun concatString(a: String?, b: String?): String = a + b

fun concatThreeStrings(a: String?, b: String?, c: String?): String = a + b + c

// Name of a lifecycle impact value (1..3); any other value yields "null"
fun lifecycleImpactName(value: Int): String = when (value) {
    1 -> "NONE"
    2 -> "ADDING"
    3 -> "REMOVING"
    else -> "null"
}

// Name of a view state value (1..4); any other value yields "null"
fun stateName(value: Int): String = when (value) {
    1 -> "REMOVED"
    2 -> "VISIBLE"
    3 -> "GONE"
    4 -> "INVISIBLE"
    else -> "null"
}

// Applies a state to the view: 0 removes it from its parent, 1..3 change its visibility
fun View.applyV(state: Int) {
    // Modes outside 0..3 leave the view untouched.
    // state 1..4 (see stateName) selects mode 0..3.
    when (state - 1) {
        // If the parent is not a ViewGroup, the as? cast yields null and nothing happens, not even
        // the log line.
        0 -> (parent as? ViewGroup)?.let { parent ->
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) Log.v(
                "FragmentManager", "SpecialEffectsController: Removing view $this from container $parent"
            )
            parent.removeView(this)
        }
        1 -> {
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) Log.v(
                "FragmentManager", "SpecialEffectsController: Setting view $this to VISIBLE"
            )
            visibility = View.VISIBLE
        }
        2 -> {
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) Log.v(
                "FragmentManager", "SpecialEffectsController: Setting view $this to GONE"
            )
            visibility = View.GONE
        }
        3 -> {
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) Log.v(
                "FragmentManager", "SpecialEffectsController: Setting view $this to INVISIBLE"
            )
            visibility = View.INVISIBLE
        }
    }
}

/**
 * Divides first, so truncation comes before scaling: dividedScaledOffset(7, 2, 3, 1) = 3 * 3 + 1 =
 * 10, where scaledOffset gives 11.
 */
fun dividedScaledOffset(f: Int, d: Int, m: Int, off: Int): Int = f / d * m + off
/**
 * Overflow wraps without error; key "a" has hash 97, so value 3 and multiplier 31 give (97 + 3) *
 * 31 = 3100.
 */
fun keyWithHash(value: Int, multiplier: Int, key: String): Int = (key.hashCode() + value) * multiplier
/**
 * Consumes one element before returning the exception, which the caller must throw itself; on an
 * empty iterator next() throws NoSuchElementException first.
 */
fun castFailure(owner: Iterator<Any>): ClassCastException {
    owner.next()
    return ClassCastException()
}
/**
 * Appends in the order c, a, d, b: buildStringWithInts(1, 2, "x", "-") gives "x1-2".
 */
fun buildStringWithInts(a: Int, b: Int, c: String, d: String?): String =
    StringBuilder(c).append(a).append(d).append(b).toString()
fun buildStringWithInt(x: Int, inputs: String, ops: String?): String =
    "$inputs$x$ops"
/**
 * Returns everything in sb, including text that was already there before these appends.
 */
fun concatLong(prefix: Long, suffix: String?, sb: StringBuilder): String {
    sb.append(prefix)
    sb.append(suffix)
    return sb.toString()
}
fun appendObject(value: Any?, prefix: String): String = StringBuilder(prefix).append(value).toString()
fun appendObjectAndString(a: Any?, b: String?, sb: StringBuilder): String {
    sb.append(a)
    sb.append(b)
    return sb.toString()
}
fun concatFragment(first: String, b: Fragment?, d: String?): String =
    StringBuilder(first).append(b).append(d).toString()
fun appendString(prefix: String, suffix: String?): String = StringBuilder(prefix).append(suffix).toString()
fun appendStrings(a: String, b: String?, c: String?): String =
    StringBuilder(a).append(b).append(c).toString()
/**
 * Returns nothing, so the caller reads the result from builder.
 */
fun appendThreeStrings(builder: StringBuilder, b: String?, c: String?, d: String?) {
    builder.append(b)
    builder.append(c)
    builder.append(d)
}
/**
 * With sb holding "a", n = 5 and s = ';' return "a5;".
 */
fun appendIntAndChar(sb: StringBuilder, n: Int, s: Char): String {
    sb.append(n)
    sb.append(s)
    return sb.toString()
}
fun appendTwoStrings(sb: StringBuilder, key: String?, value: String?): String {
    sb.append(key)
    sb.append(value)
    return sb.toString()
}
fun appendFourStrings(builder: StringBuilder, a: String?, b: String?, c: String?, d: String?) {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    builder.append(d)
}
fun appendFourAndGet(sb: StringBuilder, sid: String?, subgen: String?, genxt: String?, txid: String?): String {
    sb.append(sid)
    sb.append(subgen)
    sb.append(genxt)
    sb.append(txid)
    return sb.toString()
}
fun newBuilderWithInt(a: String, x: Int, c: String?, d: String?, e: String?): StringBuilder =
    StringBuilder(a).append(x).append(c).append(d).append(e)
fun newBuilderWithLong(a: String, ts: Long, at: String?): StringBuilder =
    StringBuilder(a).append(ts).append(at)
fun newBuilderTwo(a: String, p: String?, s: String?): StringBuilder =
    StringBuilder(a).append(p).append(s)
/**
 * The Int comes between sgai and by, so the order is a, podId, sgai, x, by.
 */
fun newBuilderWithIntMid(a: String, podId: String?, sgai: String?, x: Int, by: String?): StringBuilder =
    StringBuilder(a).append(podId).append(sgai).append(x).append(by)
fun newBuilderFour(a: String, fileId: String?, base: String?, seqId: String?, segId: String?): StringBuilder =
    StringBuilder(a).append(fileId).append(base).append(seqId).append(segId)
/**
 * The first zero argument throws IllegalArgumentException, and the arguments after it are not
 * checked.
 */
fun checkAllInts(a: Int, b: Int, c: Int, d: Int, e: Int) {
    Preconditions.checkArgument(a != 0)
    Preconditions.checkArgument(b != 0)
    Preconditions.checkArgument(c != 0)
    Preconditions.checkArgument(d != 0)
    Preconditions.checkArgument(e != 0)
}
/**
 * Appends sb, d, tn, m in that order, so (1, 2, "a=", " b=") adds "a=1 b=2".
 */
fun appendIntPairs(d: Int, m: Int, sb: String?, tn: String?, b: StringBuilder) {
    b.append(sb)
    b.append(d)
    b.append(tn)
    b.append(m)
}
/**
 * Throws only for non-null input; null returns normally.
 */
fun throwCce(obj: Any?) {
    if (obj != null) throw ClassCastException()
}
/**
 * The message is prefix followed by text, with null text written as "null".
 */
fun logDebug(prefix: String, text: String?, tag: String?) {
    Log.d(tag, StringBuilder(prefix).append(text).toString())
}
