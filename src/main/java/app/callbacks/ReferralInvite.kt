/*
 * Immutable record of one referral invite, its status and optional details.
 */
package app.callbacks

data class ReferralInvite(
    val inviteeUid: String?,
    val status: String,
    val createdAt: String?,
    val activatedAt: String?,
    val reason: String?
)
