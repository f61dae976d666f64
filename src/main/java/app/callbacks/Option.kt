/*
 * A labelled choice with optional group and track indexes, compared by value.
 */
package app.callbacks

data class Option(val label: String, val groupIndex: Int?, val trackIndex: Int?)
