/*
 * Acts as a function object whose behaviour is fixed by mode when it is built.
 */
package app.ads2

import android.annotation.SuppressLint

// Mode 0: byte as two hex digits; mode 1: map entry as "key : value"; otherwise: null test.
class ValueFormatter(val mode: Int) : (Any?) -> Any? {
    @SuppressLint("DefaultLocale")
    override fun invoke(p1: Any?): Any? {
        when(mode) {
            0 -> {
                // The cast throws for non-Byte input; 10 gives "0a", and a negative byte prints
                // unsigned, so -1 gives "ff".
                return String.format("%02x", p1 as Byte)
            }

            1 -> {
                // Keys must be Strings, and array values list their elements, as in "tags : [a,
                // b]".
                val (key, value) = p1 as Map.Entry<*, *>
                return buildString {
                    append(key as String)
                    append(" : ")
                    append(
                        if (value is Array<*>) {
                            value.contentToString()
                        } else {
                            value
                        }
                    )
                }
            }

            else -> {}
        }
        // Any other mode returns a Boolean.
        return p1 == null
    }
}
