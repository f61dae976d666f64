/*
 * Reads and writes the Firestore "users" collection, where each user's fields live inside a nested
 * "data" map. Reads turn each document's map into an AdminUser, filling defaults for missing or
 * mistyped fields and dropping documents that have no map at all. Paging orders and limits the
 * query, then hands back the last snapshot, which the caller passes back as the cursor for the
 * next page. Writes use update() with dotted paths, so only the named nested fields change.
 * Results arrive through asynchronous success and failure callbacks rather than return values, and
 * the companion holds static forwarders that invoke such callbacks.
 */
package com.jalritra.plus.repository

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import java.util.Date

/**
 * The Firestore instance defaults to the process-wide one but can be passed in; every method works
 * through the single collection reference below.
 */
class UsersRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

    /**
     * Documents are keyed by uid: deleteUserDoc and the update methods address
     * collection.document(uid) directly.
     */
    private val collection = db.collection("users")

    /**
     * Removes the whole user document, not just its data map; onSuccess takes no arguments and
     * onError receives the Firestore exception. Firestore also reports success when no document
     * had that id.
     */
    fun deleteUserDoc(
        uid: String,
        onSuccess: () -> Any?,
        onError: (Exception) -> Any?
    ) {
        collection.document(uid).delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun fetchAll(
        onResult: (List<AdminUser>) -> Any?,
        onError: (Exception) -> Any?
    ) {
        // Loads every document in the collection with no ordering or limit, so the list comes back
        // in Firestore's default document-id order and grows with the collection.
        collection.get()
            .addOnSuccessListener { result ->
                val out = result.documents.mapNotNull { d ->
                    @Suppress("UNCHECKED_CAST")
                    val flat = d.get("data") as? Map<String, Any> ?: return@mapNotNull null
                    // Each field falls back on its own: uid to the document id, nome to "(sem
                    // nome)", email to an empty string, the three flags to false. Timestamps
                    // accept either a Firestore Timestamp or a plain number of millis, so
                    // 1700000000000 stored as a number gives the same Long as a Timestamp for that
                    // instant; a string or a missing value gives null. For referral, only the code
                    // string of a nested map is kept.
                    AdminUser(
                        flat["uid"] as? String ?: d.id,
                        flat["nome"] as? String ?: "(sem nome)",
                        flat["email"] as? String ?: "",
                        flat["premium"] as? Boolean ?: false,
                        flat["blocked"] as? Boolean ?: false,
                        flat["disabled"] as? Boolean ?: false,
                        when (val v = flat["premium_expiry"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val v = flat["createdAt"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val ref = flat["referral"]) {
                            is Map<*, *> -> ref["code"] as? String
                            else -> null
                        },
                        // App version: nullable, may be absent.
                        flat["app_version"] as? String,
                        (flat["app_version_code"] as? Number)?.toLong(),
                        // Teste Plus usage: nullable, absent when never used.
                        (flat["last_test_hours"] as? Number)?.toInt(),
                        when (val v = flat["last_test_at"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        }
                    )
                }
                // A document without a data map is dropped by mapNotNull, so out can be shorter
                // than result.documents, and it is empty for an empty collection.
                onResult(out)
            }
            .addOnFailureListener { e -> onError(e) }
    }

    /** Convenience: default sort = nome ascending. */
    fun fetchFirstPage(
        limit: Int,
        onResult: (List<AdminUser>, DocumentSnapshot?) -> Any?,
        onError: (Exception) -> Any?
    ) {
        // Delegates to the explicit-sort overload with data.nome ascending. Firestore leaves
        // documents that lack the ordered field out of an ordered query, so users without
        // data.nome never appear in these pages.
        fetchFirstPage(limit, Sort(DEFAULT_SORT_FIELD, Query.Direction.ASCENDING), onResult, onError)
    }

    /** Convenience: default sort = nome ascending. */
    fun fetchNextPage(
        limit: Int,
        startAfter: DocumentSnapshot?,
        onResult: (List<AdminUser>, DocumentSnapshot?) -> Any?,
        onError: (Exception) -> Any?
    ) {
        // Uses the same default sort as fetchFirstPage; the caller has to keep one sort across
        // pages, because a cursor taken from one ordering points to a different position in
        // another.
        fetchNextPage(limit, startAfter, Sort(DEFAULT_SORT_FIELD, Query.Direction.ASCENDING), onResult, onError)
    }

    /**
     * Fetch the first page with an explicit sort. Returns the page's users
     * and the last document snapshot for pagination.
     */
    fun fetchFirstPage(
        limit: Int,
        sort: Sort,
        onResult: (List<AdminUser>, DocumentSnapshot?) -> Any?,
        onError: (Exception) -> Any?
    ) {
        // The ordering is applied before the limit, so the page holds the first limit documents in
        // sort order; the limit is widened to Long for the query API.
        collection.orderBy(sort.field, sort.direction).limit(limit.toLong()).get()
            .addOnSuccessListener { result ->
                val items = result.documents.mapNotNull { d ->
                    @Suppress("UNCHECKED_CAST")
                    val flat = d.get("data") as? Map<String, Any> ?: return@mapNotNull null
                    AdminUser(
                        flat["uid"] as? String ?: d.id,
                        flat["nome"] as? String ?: "(sem nome)",
                        flat["email"] as? String ?: "",
                        flat["premium"] as? Boolean ?: false,
                        flat["blocked"] as? Boolean ?: false,
                        flat["disabled"] as? Boolean ?: false,
                        when (val v = flat["premium_expiry"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val v = flat["createdAt"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val ref = flat["referral"]) {
                            is Map<*, *> -> ref["code"] as? String
                            else -> null
                        },
                        // App version — nullable, may be absent.
                        flat["app_version"] as? String,
                        (flat["app_version_code"] as? Number)?.toLong(),
                        // Teste Plus usage — nullable, may be absent.
                        (flat["last_test_hours"] as? Number)?.toInt(),
                        when (val v = flat["last_test_at"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        }
                    )
                }
                // The cursor is the last raw document, taken before the data-map filter, so a
                // dropped document still advances paging. It is null only when the query returned
                // no documents. A short list alone does not signal the end: with limit 20 and two
                // documents lacking data, 18 users arrive with a non-null cursor.
                onResult(items, result.documents.lastOrNull())
            }
            .addOnFailureListener { e -> onError(e) }
    }

    /**
     * Fetch the next page with an explicit sort, continuing after `startAfter`.
     * If `startAfter` is null, this just fetches the first page.
     */
    fun fetchNextPage(
        limit: Int,
        startAfter: DocumentSnapshot?,
        sort: Sort,
        onResult: (List<AdminUser>, DocumentSnapshot?) -> Any?,
        onError: (Exception) -> Any?
    ) {
        // A null cursor starts again from the top, so passing back the null from an empty page
        // yields the first page rather than an empty result.
        if (startAfter == null) {
            fetchFirstPage(limit, sort, onResult, onError)
            return
        }

        // startAfter resumes strictly after the snapshot's position under this same orderBy. Ties
        // on the sort field are ordered by document id, so equal names are neither repeated nor
        // skipped between pages.
        collection.orderBy(sort.field, sort.direction).startAfter(startAfter).limit(limit.toLong()).get()
            .addOnSuccessListener { result ->
                val items = result.documents.mapNotNull { d ->
                    @Suppress("UNCHECKED_CAST")
                    val flat = d.get("data") as? Map<String, Any> ?: return@mapNotNull null
                    AdminUser(
                        flat["uid"] as? String ?: d.id,
                        flat["nome"] as? String ?: "(sem nome)",
                        flat["email"] as? String ?: "",
                        flat["premium"] as? Boolean ?: false,
                        flat["blocked"] as? Boolean ?: false,
                        flat["disabled"] as? Boolean ?: false,
                        when (val v = flat["premium_expiry"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val v = flat["createdAt"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        },
                        when (val ref = flat["referral"]) {
                            is Map<*, *> -> ref["code"] as? String
                            else -> null
                        },
                        // App version — nullable, may be absent.
                        flat["app_version"] as? String,
                        (flat["app_version_code"] as? Number)?.toLong(),
                        // Teste Plus usage — nullable, may be absent.
                        (flat["last_test_hours"] as? Number)?.toInt(),
                        when (val v = flat["last_test_at"]) {
                            is Timestamp -> v.toDate().time
                            is Number -> v.toLong()
                            else -> null
                        }
                    )
                }
                // Same cursor rule as the first page: the last raw document, or null for an empty
                // result.
                onResult(items, result.documents.lastOrNull())
            }
            .addOnFailureListener { e -> onError(e) }
    }

    /**
     * Single-field update: toggles only `data.blocked`. `update()` touches
     * only the named path, so the rest of the document is preserved.
     */
    fun updateBlocked(
        uid: String,
        blocked: Boolean,
        onSuccess: () -> Any?,
        onError: (Exception) -> Any?
    ) {
        // update() fails through onError when the document does not exist, so this never creates a
        // user document.
        collection.document(uid)
            .update(mapOf("data.blocked" to blocked))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e) }
    }

    /**
     * Single-field update: toggles only `data.premium`. See [updateBlocked].
     */
    fun updatePremium(
        uid: String,
        premium: Boolean,
        onSuccess: () -> Any?,
        onError: (Exception) -> Any?
    ) {
        // data.premium_expiry is left as it was, so turning premium off here keeps any stored
        // expiry; updatePremiumWithExpiry clears it instead.
        collection.document(uid)
            .update(mapOf("data.premium" to premium))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e) }
    }

    /** Updates `data.premium` and sets or deletes `data.premium_expiry`. */
    fun updatePremiumWithExpiry(
        uid: String,
        premium: Boolean,
        premiumExpiryMillis: Long?,
        onSuccess: () -> Any?,
        onError: (Exception) -> Any?
    ) {
        // The value type is Any? because the map holds a Boolean together with either a Timestamp
        // or the delete sentinel.
        val updates = mutableMapOf<String, Any?>("data.premium" to premium)
        if (premiumExpiryMillis != null) {
            // Millis are stored as a Firestore Timestamp, which the reads turn back into the same
            // millis through toDate().time; 1700000000000 round-trips unchanged.
            updates["data.premium_expiry"] = Timestamp(Date(premiumExpiryMillis))
        } else {
            // A null expiry removes the key from the nested map instead of writing null, so
            // readers find it absent and map premium_expiry to null.
            updates["data.premium_expiry"] = FieldValue.delete()
        }

        // Both fields go in one update, so they change together or not at all.
        collection.document(uid).update(updates)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e) }
    }

    /**
     * Sets Plus and the Teste Plus allowance in one write:
     * `data.premium`, `data.premium_expiry` (deleted when null),
     * `data.last_test_hours = hours` and `data.last_test_at = nowMillis`.
     */
    fun updatePremiumWithExpiryAndTest(
        uid: String,
        premium: Boolean,
        premiumExpiryMillis: Long?,
        hours: Int,
        nowMillis: Long,
        onSuccess: () -> Any?,
        onError: (Exception) -> Any?
    ) {
        // The test fields are written on every call, even when premium is false, and last_test_at
        // stores the caller's nowMillis rather than server time. For example, hours = 24 with
        // nowMillis = 1700000000000 stores 24 and a Timestamp for that instant.
        val updates = mutableMapOf<String, Any?>(
            "data.premium" to premium,
            "data.last_test_hours" to hours,
            "data.last_test_at" to Timestamp(Date(nowMillis))
        )
        if (premiumExpiryMillis != null) {
            updates["data.premium_expiry"] = Timestamp(Date(premiumExpiryMillis))
        } else {
            updates["data.premium_expiry"] = FieldValue.delete()
        }

        // The premium flag, expiry and test fields go in a single update, so a failure leaves all
        // of them unchanged.
        collection.document(uid).update(updates)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { e -> onError(e) }
    }

    /**
     * field is a Firestore field path such as data.nome, used both for orderBy and for cursor
     * positions; as a data class, two Sorts with the same field and direction compare equal.
     */
    data class Sort(val field: String, val direction: Query.Direction)

    companion object {
        // Static entry points of the Java user callbacks (SuccessDispatcher, UsersCallback,
        // FeedResultCallback): forward a result, report a finished write, or map a page.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeleteUserDocResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        /**
         * Each of these casts the callback to a one-argument function and calls it with result; a
         * callback expecting a different argument type fails only when invoked.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onFetchAllSuccess(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onFetchFirstPageSuccess(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onFetchNextPageResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdateBlockedResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePremiumResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePremiumWithExpiryAndTestSuccess(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePremiumWithExpiryResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        /**
         * Runs a no-argument callback and discards the Void task result, returning Unit so callers
         * always get a non-null value.
         */
        @JvmStatic
        fun onDeleteUserDocSuccessCallback(callback: Function0<*>, unused: Void?): Any { callback(); return Unit }
        @JvmStatic
        fun onUpdateBlockedSuccessCallback(callback: Function0<*>, unused: Void?): Any { callback(); return Unit }
        @JvmStatic
        fun onUpdatePremiumSuccessCallback(callback: Function0<*>, unused: Void?): Any { callback(); return Unit }
        @JvmStatic
        fun onUpdatePremiumWithExpiryAndTestSuccessCallback(callback: Function0<*>, unused: Void?): Any { callback(); return Unit }
        @JvmStatic
        fun onUpdatePremiumWithExpirySuccessCallback(callback: Function0<*>, unused: Void?): Any { callback(); return Unit }
        /**
         * Maps a query snapshot through toAdminUser and passes the users plus the last raw
         * document, the same shape the page fetches hand to onResult.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun mapFetchFirstPageSnapshot(callback: Function2<*, *, *>, result: QuerySnapshot): Any {
            (callback as (Any?, Any?) -> Any?)(result.documents.mapNotNull { toAdminUser(it) }, result.documents.lastOrNull())
            return Unit
        }
        /**
         * Next pages map exactly like first pages, so this just delegates.
         */
        @JvmStatic
        fun mapFetchNextPageSnapshot(callback: Function2<*, *, *>, result: QuerySnapshot): Any = mapFetchFirstPageSnapshot(callback, result)

        /** One users document as an AdminUser (the mapping the page fetches above use); null without "data". */
        @Suppress("UNCHECKED_CAST")
        private fun toAdminUser(d: DocumentSnapshot): AdminUser? {
            // The unchecked cast only checks that data is a Map; wrongly typed values inside it
            // are handled field by field by the safe casts below.
            val flat = d.get("data") as? Map<String, Any> ?: return null
            return AdminUser(
                flat["uid"] as? String ?: d.id,
                flat["nome"] as? String ?: "(sem nome)",
                flat["email"] as? String ?: "",
                flat["premium"] as? Boolean ?: false,
                flat["blocked"] as? Boolean ?: false,
                flat["disabled"] as? Boolean ?: false,
                when (val v = flat["premium_expiry"]) { is Timestamp -> v.toDate().time; is Number -> v.toLong(); else -> null },
                when (val v = flat["createdAt"]) { is Timestamp -> v.toDate().time; is Number -> v.toLong(); else -> null },
                when (val ref = flat["referral"]) { is Map<*, *> -> ref["code"] as? String; else -> null },
                flat["app_version"] as? String,
                (flat["app_version_code"] as? Number)?.toLong(),
                (flat["last_test_hours"] as? Number)?.toInt(),
                when (val v = flat["last_test_at"]) { is Timestamp -> v.toDate().time; is Number -> v.toLong(); else -> null },
            )
        }

        /**
         * A dotted path into the nested data map, shared by both default-sort overloads.
         */
        private const val DEFAULT_SORT_FIELD = "data.nome"
    }
}
