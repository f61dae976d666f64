/*
 * Sends paged content searches to one of two Firebase Cloud Functions in the current project's
 * us-central1 region and returns the parsed results through callbacks. search and searchXtream
 * read the project id from the default FirebaseApp, build a JSON body from query, type, category,
 * page and pageSize, and start a new thread that runs runSearch or runXtreamSearch. Those methods
 * post the body with a shared, lazily created OkHttpClient and parse "total" and "items" into a
 * Result. They call onDone or onError on that worker thread, so callers must switch threads before
 * they touch UI.
 */
package com.jalritra.plus.repository

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.model.ContentItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object SearchContentsRepository {

    /**
     * Both request paths share this one client, so its connection pool is reused across searches.
     */
    private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    private val gson: Gson by lazy { Gson() }

    /**
     * A missing project id is reported through onError at once on the caller's thread, and only
     * the HTTP work runs on the new thread; context is not read.
     */
    fun search(
        context: Context,
        query: String,
        type: String,
        category: String,
        page: Int,
        pageSize: Int,
        onDone: (Result) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // FirebaseApp.getInstance throws when the default app was never initialized, and that case
        // becomes null so it is reported like a blank id.
        val projectId = try {
            FirebaseApp.getInstance().options.projectId
        } catch (_: Exception) {
            null
        }
        if (projectId.isNullOrBlank()) {
            onError(IllegalStateException("ProjectId indisponível"))
            return
        }
        // The project id forms part of the function host, so each Firebase project calls its own
        // deployment.
        val url = "https://us-central1-${projectId}.cloudfunctions.net/searchContents"
        // Built as a JSON tree so quotes and backslashes in the values are escaped
        val bodyJson = JsonObject().apply {
            addProperty("query", query)
            addProperty("type", type)
            addProperty("category", category)
            addProperty("page", page)
            addProperty("pageSize", pageSize)
        }.toString()
        Thread { runSearch(url, bodyJson, onDone, onError) }.start()
    }

    /**
     * Follows the same flow as search, except for the function name and the worker method it
     * starts.
     */
    fun searchXtream(
        context: Context,
        query: String,
        type: String,
        category: String,
        page: Int,
        pageSize: Int,
        onDone: (Result) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val projectId = try {
            FirebaseApp.getInstance().options.projectId
        } catch (_: Exception) {
            null
        }
        if (projectId.isNullOrBlank()) {
            onError(IllegalStateException("ProjectId indisponível"))
            return
        }
        val url = "https://us-central1-${projectId}.cloudfunctions.net/searchXtreamContents"
        // Built as a JSON tree so quotes and backslashes in the values are escaped
        val bodyJson = JsonObject().apply {
            addProperty("query", query)
            addProperty("type", type)
            addProperty("category", category)
            addProperty("page", page)
            addProperty("pageSize", pageSize)
        }.toString()
        Thread { runXtreamSearch(url, bodyJson, onDone, onError) }.start()
    }

    /**
     * Both fields have defaults, so Result() stands for a search with no hits.
     */
    data class Result(
        val items: List<ContentItem> = emptyList(),
        val total: Int = 0
    )

    /** The searchContents request (run on a worker thread): posts [bodyJson] to [url] and parses the page. */
    @JvmStatic
    fun runSearch(url: String, bodyJson: String, onDone: (Result) -> Unit, onError: (Throwable) -> Unit) {
        try {
            val request = Request.Builder()
                .url(url)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .addHeader("Content-Type", "application/json")
                .build()
            // execute blocks until the response arrives, which is why the callers run this off the
            // main thread, and use closes the response on every path, even when parsing throws.
            httpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) {
                    onError(IllegalStateException("Falha na busca (${resp.code})"))
                } else {
                    // A missing body becomes "", which parses to JsonNull, so asJsonObject throws
                    // and the error reaches onError through the catch.
                    val json = JsonParser.parseString(resp.body?.string().orEmpty()).asJsonObject
                    // A missing "total" gives 0, and a value that is not a number throws.
                    val total = if (json.has("total")) json.get("total").asInt else 0
                    // A missing "items" gives an empty page, so {"total":5} yields a Result with
                    // no items and a total of 5.
                    val itemsArr = if (json.has("items")) json.getAsJsonArray("items") else JsonArray()
                    val items = mutableListOf<ContentItem>()
                    val typeToken = object : TypeToken<ContentItem>() {}.type
                    for (el: JsonElement in itemsArr) {
                        // An element that is not a JSON object aborts the whole page, so no
                        // partial result is delivered.
                        val ci: ContentItem = gson.fromJson(el.asJsonObject, typeToken)
                        items.add(ci)
                    }
                    onDone(Result(items = items, total = total))
                }
            }
        } catch (t: Throwable) {
            // onDone runs inside the try, so an exception thrown by the callback is also passed to
            // onError.
            onError(t)
        }
    }

    /** The searchXtreamContents request (run on a worker thread): posts [bodyJson] to [url] and parses the page. */
    @JvmStatic
    fun runXtreamSearch(url: String, bodyJson: String, onDone: (Result) -> Unit, onError: (Throwable) -> Unit) {
        try {
            val request = Request.Builder()
                .url(url)
                .post(bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .addHeader("Content-Type", "application/json")
                .build()
            httpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) {
                    // The message names the Xtream path, so callers can tell which function
                    // failed.
                    onError(IllegalStateException("Falha na busca Xtream (${resp.code})"))
                } else {
                    val json = JsonParser.parseString(resp.body?.string().orEmpty()).asJsonObject
                    val total = if (json.has("total")) json.get("total").asInt else 0
                    val itemsArr = if (json.has("items")) json.getAsJsonArray("items") else JsonArray()
                    val items = mutableListOf<ContentItem>()
                    val typeToken = object : TypeToken<ContentItem>() {}.type
                    for (el: JsonElement in itemsArr) {
                        val ci: ContentItem = gson.fromJson(el.asJsonObject, typeToken)
                        items.add(ci)
                    }
                    onDone(Result(items = items, total = total))
                }
            }
        } catch (t: Throwable) {
            onError(t)
        }
    }

}
