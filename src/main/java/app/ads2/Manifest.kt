/*
 * Bundles a version code and name with a URL and optional notes.
 */
package app.ads2

data class Manifest(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val notes: String?
)
