/*
 * Immutable record of one invitee's bonus progress; deadlineAtIso may be absent.
 */
package app.callbacks

data class InviteeProgress(
    val bonusGiven: Boolean,
    val progressDaysMet: Int,
    val minutesToday: Double,
    val deadlineAtIso: String?
)
