/*
 * Holds a VOD source setting: its mode plus an optional JSON URL or Xtream host, user and
 * password, each defaulting to null.
 */
package app.callbacks

data class VodSourceConfig2(
    val mode: StoreHelperN,
    val jsonUrl: String? = null,
    val xtreamHost: String? = null,
    val xtreamUser: String? = null,
    val xtreamPass: String? = null
) {
    override fun toString(): String =
        "VodSourceConfig(mode=$mode, jsonUrl=$jsonUrl, xtreamHost=$xtreamHost, xtreamUser=$xtreamUser, xtreamPass=$xtreamPass)"
}
