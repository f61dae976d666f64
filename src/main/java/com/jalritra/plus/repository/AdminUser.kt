/*
 * Holds one user record as immutable values: identity strings, three status flags, and nullable
 * timestamps, referral, app version and last-test fields.
 */
package com.jalritra.plus.repository

data class AdminUser(
    val uid: String,
    val nome: String,
    val email: String,
    val premium: Boolean,
    val blocked: Boolean,
    val disabled: Boolean,
    val premiumUntilMillis: Long?,
    val createdAtMillis: Long?,
    val referralCode: String?,
    val appVersion: String?,
    val appVersionCode: Long?,
    val lastTestHours: Int?,
    val lastTestAtMillis: Long?
)
