package app.download

/** Order of the downloads screen (DownloadsActivity.sortOrder). */
enum class StoreHelperP { NEWEST, OLDEST }
