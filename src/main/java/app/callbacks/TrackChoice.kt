package app.callbacks

/**
 * One row of the subtitle picker: its label and the text track it selects (group and track index
 * in the player's current tracks); a null groupIndex is the "off" row.
 */
data class TrackChoice(val label: String, val groupIndex: Int?, val trackIndex: Int?)
