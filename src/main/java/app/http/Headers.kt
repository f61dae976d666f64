/*
 * Holds HTTP header names and values in one flat array alternating name, value, name, value. Only
 * builder-built instances render as "name: value" lines; array-built ones use Object.toString.
 */
package app.http

class Headers {

    /** 1 when built from a builder, 0 when built from an array. */
    @JvmField
    val kind: Int

    @JvmField
    val namesAndValues: Array<String?>

    constructor(builder: kotlin.jvm.internal.x_2) {
        kind = 1
        val names = builder.b
        namesAndValues = names.toArray(arrayOfNulls<String>(names.size))
    }

    constructor(namesAndValues: Array<String?>) {
        kind = 0
        this.namesAndValues = namesAndValues
    }

    override fun toString(): String = when (kind) {
        1 -> {
            val sb = StringBuilder()
            // The loop runs size / 2 times, so an odd-length array drops its last entry; [A, 1, B]
            // prints only "A: 1".
            for (i in 0 until (namesAndValues.size / 2)) {
                sb.append(namesAndValues.getOrNull(i * 2))
                sb.append(": ")
                sb.append(namesAndValues.getOrNull(i * 2 + 1))
                sb.append("\n")
            }
            sb.toString()
        }

        else -> super.toString()
    }
}
