package app.callbacks

/**
 * One TV paired with the signed-in account, as the pairings list endpoint returns it. Blank ids
 * and a zero creation time are kept as null.
 */
data class DeviceItem(
    val code: String,
    val name: String?,
    val createdAtMs: Long?,
    val tvInstanceId: String?,
    val pairingCode: String?,
    val status: String
)
