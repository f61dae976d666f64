/*
 * A list item with a parent id, a count, a level (default 1) and a mutable expanded flag.
 */
package app.feed

data class RepliesToggle(
    val parentId: String,
    val count: Int,
    val level: Int = 1,
    var expanded: Boolean
) : ListItem()
