/*
 * Models the reported title as a film or a series and shows it in a dialog. launchTvShowDetails
 * maps either variant to the same four values (title, date, genres, text), so both kinds are laid
 * out the same way.
 */
package app.feed

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** What the reports screen knows about the reported title, as shown by [launchTvShowDetails]. */
sealed class ContentDetails {
    data class Movie(
        val id: Int,
        val title: String,
        val dateText: String,
        val posterPath: String?,
        val genresText: String,
        val description: String
    ) : ContentDetails()

    data class Series(
        val id: Int,
        val name: String,
        val firstAirDate: String,
        val posterPath: String?,
        val genresText: String,
        val overview: String
    ) : ContentDetails()
}

/** Shows the reported title's details (name, date, genres, synopsis) in a dialog. */
fun launchTvShowDetails(context: Context, details: ContentDetails) {
    // The when needs no else branch because the sealed class has exactly two subclasses, and the
    // four-element list is destructured in the order title, date, genres, text.
    val (title, date, genres, text) = when (details) {
        is ContentDetails.Movie -> listOf(details.title, details.dateText, details.genresText, details.description)
        is ContentDetails.Series -> listOf(details.name, details.firstAirDate, details.genresText, details.overview)
    }
    val message = buildString {
        if (date.isNotBlank()) append(date).append('\n')
        if (genres.isNotBlank()) append(genres).append('\n')
        // A blank line separates the date and genres from the synopsis only when at least one of
        // them was written, so with both blank the message is just the synopsis.
        if (isNotEmpty()) append('\n')
        append(text.ifBlank { "(sem descrição)" })
    }
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Fechar", null)
        .show()
}
