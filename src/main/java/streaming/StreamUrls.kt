package streaming

/**
 * Builds the play path of a series episode from the series' base viewing link when no
 * "/tv/<id>" segment gave one.
 */
object StreamUrls {

    /**
     * A proxy link ("...proxy.php?id=<id>") gives the same link with "<id>-<season>-<episode>".
     * Returns null when season or episode is not set or the link has no such id.
     */
    @JvmStatic
    fun episodePath(season: Int, episode: Int, baseViewingLink: String?): String? {
        if (baseViewingLink.isNullOrBlank() || season <= 0 || episode <= 0) return null
        val match = Regex("proxy\\.php\\?id=(\\d+)").find(baseViewingLink) ?: return null
        val id = match.groupValues[1]
        return baseViewingLink.substring(0, match.range.first) + "proxy.php?id=" + id + "-" + season + "-" + episode
    }

    /**
     * Fallback play URL when the signed URL could not be had: a relative path ("/movie/1.mp4",
     * "/tv/7/1/2.mp4") is put on the media host that series episodes use; a full URL stays as is.
     */
    @JvmStatic
    fun generate(path: String): String {
        if (path.startsWith("http://", true) || path.startsWith("https://", true)) return path
        return "https://cdn2.media-host.example" + (if (path.startsWith("/")) path else "/$path")
    }
}
