/*
 * One payment record; dates may be null and the amount is in cents.
 */
package app.callbacks

import java.util.Date

data class PaymentHistoryItem(
    val paymentId: String,
    val createdAt: Date?,
    val startedAt: Date?,
    val expiresAt: Date?,
    val amountCents: Int,
    val currency: String,
    val status: String
)
