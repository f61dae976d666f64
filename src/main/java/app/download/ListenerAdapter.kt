package app.download

/** Which downloads the downloads screen lists (DownloadsActivity.filter). */
enum class ListenerAdapter { ALL, MOVIES, SERIES }
