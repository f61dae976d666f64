/*
 * Pairs a comment with its nesting level as one list item.
 */
package app.feed

import com.jalritra.plus.model.Comment

data class CommentNode(val c: Comment, val level: Int) : ListItem()
