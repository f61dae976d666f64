/*
 * Immutable record of a master code's credit counts, usage totals, limits, optional validity and
 * creation times, and descriptive text.
 */
package app.callbacks

data class MasterCode(
    val code: String,
    val totalCredits: Int,
    val usedCredits: Int,
    val remainingCredits: Int,
    val allowMultipleUsesPerUser: Boolean,
    val creditDurationDays: Int,
    val enabled: Boolean,
    val totalUses: Int,
    val distinctUsers: Int,
    val validUntil: String?,
    val createdAt: String?,
    val name: String?,
    val description: String?
)
