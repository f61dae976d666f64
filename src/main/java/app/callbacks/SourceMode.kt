package app.callbacks

/**
 * Mode shown by the contents config screen's radio group (JSON catalogue URL or Xtream server).
 */
enum class SourceMode {
    JSON,
    XTREAM
}
