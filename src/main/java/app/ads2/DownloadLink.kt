/*
 * Immutable wrapper around a single link string.
 */
package app.ads2

data class DownloadLink(
    val link: String
)
