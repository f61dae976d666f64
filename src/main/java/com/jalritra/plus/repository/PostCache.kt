/*
 * Caches the feed's posts in a volatile memory field, backed by a JSON array string in
 * SharedPreferences. save fills memory at once and serializes every post, storing timestamps as
 * epoch milliseconds and null strings as "". getCached returns the memory copy when present;
 * otherwise it rebuilds Post objects from the stored string, turning "" or blank strings back into
 * null and 0 back into a null timestamp. clear drops both copies, so the next read starts empty.
 */
package com.jalritra.plus.repository

import android.content.Context
import android.util.Log
import com.google.firebase.Timestamp
import com.jalritra.plus.model.Post
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

object PostCache {
    private const val PREFS = "feed_cache_prefs"
    private const val KEY_LIST = "feed_posts_json"
    private const val KEY_TS = "feed_cached_at"

    /**
     * Volatile, so a value set by save or getCached on one thread is seen by readers on other
     * threads.
     */
    @Volatile
    private var memoryCache: List<Post>? = null

    fun getCached(context: Context): List<Post> {
        memoryCache?.let { return it }
        return try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // When nothing is stored, an empty list is returned without filling memory, so later
            // calls read preferences again.
            val json = prefs.getString(KEY_LIST, null) ?: return emptyList()
            val arr = JSONArray(json)
            val list = mutableListOf<Post>()
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                val o = arr.optJSONObject(i) ?: continue
                // optString gives "" for a missing key, so a missing key leaves these fields as ""
                // rather than null.
                val id = o.optString("id")
                val authorId = o.optString("authorId")
                val authorName = o.optString("authorName")
                val caption = o.optString("caption")
                // Blank values also become null, so an imageUrl saved as " " reads back as null.
                val imageUrl = o.optString("imageUrl").let { if (it.isNullOrBlank()) null else it }
                val mediaType = o.optString("mediaType").let { if (it.isNullOrBlank()) null else it }
                val videoUrl = o.optString("videoUrl").let { if (it.isNullOrBlank()) null else it }
                val createdAtMs = o.optLong("createdAtMs", 0L)
                val updatedAtMs = o.optLong("updatedAtMs", 0L)
                val likesCount = o.optLong("likesCount", 0L)
                val commentsCount = o.optLong("commentsCount", 0L)
                val likedByMe = o.optBoolean("likedByMe", false)
                val edited = o.optBoolean("edited", false)
                val mentionType = o.optString("mentionType").let { if (it.isNullOrBlank()) null else it }
                val mentionId = o.optString("mentionId").let { if (it.isNullOrBlank()) null else it }
                val mentionTitle = o.optString("mentionTitle").let { if (it.isNullOrBlank()) null else it }
                val mentionPosterUrl = o.optString("mentionPosterUrl").let { if (it.isNullOrBlank()) null else it }
                val isNotice = o.optBoolean("isNotice", false)
                // Only positive millisecond values become timestamps, so a null createdAt saved as
                // 0 reads back as null, as would any time at or before the epoch.
                val createdAt: Timestamp? = if (createdAtMs > 0) Timestamp(Date(createdAtMs)) else null
                val updatedAt: Timestamp? = if (updatedAtMs > 0) Timestamp(Date(updatedAtMs)) else null
                list.add(
                    Post(
                        id = id,
                        authorId = authorId,
                        authorName = authorName,
                        caption = caption,
                        imageUrl = imageUrl,
                        mediaType = mediaType,
                        videoUrl = videoUrl,
                        createdAt = createdAt,
                        updatedAt = updatedAt,
                        likesCount = likesCount,
                        commentsCount = commentsCount,
                        likedByMe = likedByMe,
                        edited = edited,
                        mentionType = mentionType,
                        mentionId = mentionId,
                        mentionTitle = mentionTitle,
                        mentionPosterUrl = mentionPosterUrl,
                        isNotice = isNotice
                    )
                )
            }
            // Memory is filled only after the whole array parses; a parse error returns an empty
            // list and leaves memoryCache null.
            memoryCache = list
            list
        } catch (e: Exception) {
            Log.w("PostCache", "Failed to read cache: ${e.message}")
            emptyList()
        }
    }

    fun save(context: Context, posts: List<Post>) {
        // Set before serializing, so readers in this process see the new posts even if writing to
        // preferences fails.
        memoryCache = posts
        try {
            val arr = JSONArray()
            posts.forEach { p ->
                val o = JSONObject().apply {
                    put("id", p.id)
                    put("authorId", p.authorId)
                    put("authorName", p.authorName)
                    put("caption", p.caption)
                    // Nullable strings are written as "" so that getCached can map them back to
                    // null.
                    put("imageUrl", p.imageUrl ?: "")
                    val createdMs = p.createdAt?.toDate()?.time ?: 0L
                    put("createdAtMs", createdMs)
                    val updatedMs = p.updatedAt?.toDate()?.time ?: 0L
                    put("updatedAtMs", updatedMs)
                    put("likesCount", p.likesCount)
                    put("commentsCount", p.commentsCount)
                    put("likedByMe", p.likedByMe)
                    put("edited", p.edited)
                    put("mediaType", p.mediaType ?: "")
                    put("videoUrl", p.videoUrl ?: "")
                    put("mentionType", p.mentionType ?: "")
                    put("mentionId", p.mentionId ?: "")
                    put("mentionTitle", p.mentionTitle ?: "")
                    put("mentionPosterUrl", p.mentionPosterUrl ?: "")
                    put("isNotice", p.isNotice)
                }
                arr.put(o)
            }
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // apply writes in the background; the save time is stored under KEY_TS next to the
            // list.
            prefs.edit()
                .putString(KEY_LIST, arr.toString())
                .putLong(KEY_TS, System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            Log.w("PostCache", "Failed to save cache: ${e.message}")
        }
    }

    fun clear(context: Context) {
        // After clearing, getCached finds nothing in memory or in preferences and returns an empty
        // list.
        memoryCache = null
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.edit().remove(KEY_LIST).remove(KEY_TS).apply()
    }
}
