/*
 * Keeps a social feed in Firestore: posts live in the "feed_posts" collection with all their
 * fields nested under a "data" map, and each post's comments sit in its "comments" subcollection.
 * Post and comment writes first resolve the author's display name from the users collection, and
 * media is first uploaded to an HTTP endpoint on a worker thread; only then is the Firestore
 * document written. Results reach the caller through (ok, error), (list, error) or (ok, liked)
 * callbacks rather than return values. The companion holds static entry points that Java callback
 * classes call; they forward to the instance methods or report success or failure. Marking a post
 * as a notice first clears the isNotice flag on other posts, so normally only one notice is left.
 */
package com.jalritra.plus.repository

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.Transaction
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.jalritra.plus.model.Comment
import com.jalritra.plus.model.Post
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/**
 * Holds no cached feed state: the signed-in user is read from auth at each call, and every method
 * starts its own Firestore or HTTP request. Firestore task listeners run on the main thread, but
 * callbacks fired directly from the upload threads (read, HTTP or parse failures) arrive on a
 * worker thread.
 */
class FeedRepository(
    private val firestore: FirebaseFirestore,
    private val auth: FirebaseAuth
) {

    /**
     * Shared by the instance methods and by the companion helpers, which reach it through
     * repo.postsCol because they are static.
     */
    private val postsCol = firestore.collection("feed_posts")

    companion object {
        // Static entry points of the Java post callbacks (FeedStringCallback, FeedQueryCallback,
        // FeedFailureListener, FeedSnapshotCallback, FeedUploadFailureListener). Each step ends in
        // the post being created or updated through createPost / updatePost, which resolve the
        // author name and keep a single notice themselves.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun createPostAfterNameResolved(
            repo: FeedRepository, caption: String, imageUri: Uri?, user: FirebaseUser?,
            mentionType: String?, mentionId: String?, mentionTitle: String?, mentionPosterUrl: String?, mediaType: String?,
            authorName: String?, notice: Boolean, onResult: Function2<*, *, *>,
        ): Any {
            // The authorName and user arguments are not passed on: createPost reads the signed-in
            // user again, resolves the name from Firestore itself and, when notice is true, runs
            // its own query that clears earlier notices.
            repo.createPost(caption, imageUri, mentionType, mentionId, mentionTitle, mentionPosterUrl, mediaType, notice,
                onResult as (Boolean, String?) -> Unit)
            // Declared to return Any and answering Unit, so Java callers can use it where a
            // value-returning continuation is expected.
            return Unit
        }

        // The oldNotices snapshot is not read; clearing earlier notices happens again inside
        // createPost when notice is true.
        @JvmStatic
        fun resetNoticesThenCreate(
            repo: FeedRepository, caption: String, imageUri: Uri?, user: FirebaseUser?,
            mentionType: String?, mentionId: String?, mentionTitle: String?, mentionPosterUrl: String?, mediaType: String?,
            authorName: String?, notice: Boolean, onResult: Function2<*, *, *>, oldNotices: QuerySnapshot,
        ): Any = createPostAfterNameResolved(repo, caption, imageUri, user, mentionType, mentionId, mentionTitle, mentionPosterUrl, mediaType, authorName, notice, onResult)

        // Same delegation as above with caption first and a Void result that is not read; creation
        // proceeds after the notice reset step whatever it returned.
        @JvmStatic
        fun createPostAfterNoticeReset(
            caption: String, imageUri: Uri?, repo: FeedRepository, user: FirebaseUser?,
            mentionType: String?, mentionId: String?, mentionTitle: String?, mentionPosterUrl: String?, mediaType: String?,
            authorName: String?, notice: Boolean, onResult: Function2<*, *, *>, unused: Void?,
        ): Any = createPostAfterNameResolved(repo, caption, imageUri, user, mentionType, mentionId, mentionTitle, mentionPosterUrl, mediaType, authorName, notice, onResult)

        // A failed notice query still leads to post creation; the exception is dropped, matching
        // the inline failure listener in createPost.
        @JvmStatic
        fun onCreatePostQueryFailure(
            caption: String, imageUri: Uri?, repo: FeedRepository, user: FirebaseUser?,
            mentionType: String?, mentionId: String?, mentionTitle: String?, mentionPosterUrl: String?, mediaType: String?,
            authorName: String?, notice: Boolean, onResult: Function2<*, *, *>, e: Exception,
        ) { createPostAfterNameResolved(repo, caption, imageUri, user, mentionType, mentionId, mentionTitle, mentionPosterUrl, mediaType, authorName, notice, onResult) }

        // A failed step is not reported to the caller: creation simply runs again through
        // createPost with the same arguments.
        @JvmStatic
        fun retryCreatePostOnFailure(
            caption: String, imageUri: Uri?, repo: FeedRepository, user: FirebaseUser?,
            mentionType: String?, mentionId: String?, mentionTitle: String?, mentionPosterUrl: String?, mediaType: String?,
            authorName: String?, notice: Boolean, onResult: Function2<*, *, *>, e: Exception,
        ) { createPostAfterNameResolved(repo, caption, imageUri, user, mentionType, mentionId, mentionTitle, mentionPosterUrl, mediaType, authorName, notice, onResult) }

        /** Saves the edited post as the notice (postId, new caption, old image URL). */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun updatePostAfterNoticeReset(
            postId: String, imageUri: Uri?, repo: FeedRepository, newCaption: String, user: FirebaseUser?,
            onResult: Function2<*, *, *>, oldImageUrl: String?, unused: Void?,
        ): Any {
            // Always passes isNotice = true, so updatePost repeats its own query and batch that
            // clear other notices before writing this post.
            repo.updatePost(postId, newCaption, imageUri, oldImageUrl, true, onResult as (Boolean, String?) -> Unit)
            // Returning Unit as Any lets the Java side treat this as a continuation result.
            return Unit
        }

        // The snapshot of old notices is dropped; the update path clears them itself, so this only
        // reorders arguments and delegates.
        @JvmStatic
        fun resetNoticesThenUpdate(
            repo: FeedRepository, postId: String, newCaption: String, imageUri: Uri?, user: FirebaseUser?,
            onResult: Function2<*, *, *>, oldImageUrl: String?, oldNotices: QuerySnapshot,
        ): Any = updatePostAfterNoticeReset(postId, imageUri, repo, newCaption, user, onResult, oldImageUrl, null)

        // A failure here still saves the post as the notice, with the exception discarded.
        @JvmStatic
        fun retryUpdatePostOnFailure(
            postId: String, imageUri: Uri?, repo: FeedRepository, newCaption: String, user: FirebaseUser?,
            onResult: Function2<*, *, *>, oldImageUrl: String?, e: Exception,
        ) { updatePostAfterNoticeReset(postId, imageUri, repo, newCaption, user, onResult, oldImageUrl, null) }

        // Same recovery as the retry above, used when the query for existing notices itself
        // failed.
        @JvmStatic
        fun retryUpdatePostAfterQueryFailure(
            postId: String, imageUri: Uri?, repo: FeedRepository, newCaption: String, user: FirebaseUser?,
            onResult: Function2<*, *, *>, oldImageUrl: String?, e: Exception,
        ) { updatePostAfterNoticeReset(postId, imageUri, repo, newCaption, user, onResult, oldImageUrl, null) }

        /** A comment was added: the post's commentsCount goes up and success is reported. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun incrementCommentsCount(repo: FeedRepository, postId: String, onResult: Function2<*, *, *>, added: DocumentReference): Any {
                // incrementa contador de comentários
                repo.postsCol.document(postId)
                    .update("data.commentsCount", FieldValue.increment(1))
                (onResult as (Any?, Any?) -> Any?)(true, null)
                // The success callback above is invoked as soon as the counter update is issued;
                // its own outcome is not awaited or reported, so ok = true reflects only the
                // comment write.
                return Unit
        }

        /** The old post image was cleaned up after an edit: the edit is reported as done. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun afterOldImageCleanup(postId: String, onResult: Function2<*, *, *>, repo: FeedRepository, unused: Void?): Any {
            (onResult as (Any?, Any?) -> Any?)(true, null)
            // Reports the edit as done whatever the cleanup produced; the Void result is not read.
            return Unit
        }

        /** Comment like toggle inside a transaction: the same likedBy/likesCount toggle as a post's. */
        @JvmStatic
        fun applyCommentLikeToggle(reference: DocumentReference, user: FirebaseUser, tr: Transaction): Boolean =
            applyLikeToggle(reference, user, tr)

        /** Post like toggle inside a transaction: adds or removes the user in likedBy; true when now liked. */
        @JvmStatic
        fun applyLikeToggle(reference: DocumentReference, user: FirebaseUser, tr: Transaction): Boolean {
            // Firestore transactions need every read before any write, so the snapshot is taken
            // first; the read also makes the transaction retry if the document changes before
            // commit.
            val snap    = tr.get(reference)
            // Post and comment fields sit under the nested "data" map; a missing document or map
            // becomes empty and is then treated as not liked.
            val rawData = (snap.data?.get("data") as? Map<*, *>).orEmpty()
            // Non-string entries in likedBy are dropped, and duplicates collapse in the set, so
            // only the membership of user.uid matters.
            val likedBy = (rawData["likedBy"] as? List<*>)?.filterIsInstance<String>()?.toMutableSet() ?: mutableSetOf()
            val isLiked: Boolean
            // Example: likedBy = ["a", "b"] and uid "b" takes this branch, removes "b", lowers
            // likesCount by one and returns false; uid "c" takes the else branch and returns true.
            if (likedBy.contains(user.uid)) {
                // Both fields change in one update call, so the list and the counter are written
                // together in the same transaction.
                tr.update(reference, mapOf(
                    "data.likedBy"    to FieldValue.arrayRemove(user.uid),
                    "data.likesCount" to FieldValue.increment(-1)
                ))
                isLiked = false
            } else {
                // The increment only runs when the uid was absent in the snapshot read above,
                // which keeps likesCount in step with the list.
                tr.update(reference, mapOf(
                    "data.likedBy"    to FieldValue.arrayUnion(user.uid),
                    "data.likesCount" to FieldValue.increment(1)
                ))
                isLiked = true
            }
            // This Boolean becomes the transaction result handed to the success listener in
            // toggleLike and toggleCommentLike.
            return isLiked
        }

        // Static entry points of the Java feed callbacks (SuccessDispatcher, ChannelsFailureListener,
        // FeedResultCallback, FeedSuccessListener): forward a result, or report success or failure
        // to the (ok, error) or (list, error) callback the way the inline listeners above do.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardAddCommentResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        // Each forwardX passes its single result straight to a one-argument callback unchanged;
        // only the name ties it to a step of the flow.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardCreatePostDocResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardCreatePostUploadResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardDeleteCommentBatch(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardDeleteCommentResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardDeleteCommentsCount(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardDeleteDocResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardEditCommentResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardLoadComments(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardLoadRecentPosts(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardNoticesQueryResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardResolveUserName(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardToggleCommentLikeResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardToggleLikeResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardUpdateNoticeResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardUpdateNoticeSuccess(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardUpdatePostCleanupResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun forwardUpdatePostResult(callback: Function1<*, *>, result: Any?) { (callback as (Any?) -> Any?)(result) }
        // When the exception has no message a fixed Portuguese text is sent, so the error slot is
        // never null on this path.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onEditCommentFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao editar comentário") }
        // The second slot of a like callback carries the liked state, not an error, so failures
        // send null there and no message.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onToggleCommentLikeFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, null) }
        // Same (false, null) report as the comment like failure; the exception is dropped.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onToggleLikeFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, null) }
        // Load failures put null in the list slot so the caller can tell failure from an empty
        // list.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onLoadCommentsFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(null, e.message ?: "Erro ao carregar comentários") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onAddCommentFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao comentar") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onLoadRecentPostsFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(null, e.message ?: "Erro ao carregar feed") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeletePostError(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao excluir post") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeletePostFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao excluir post") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeleteCommentBatchFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao excluir comentário") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeleteCommentFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao excluir comentário") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePostFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao atualizar post") }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePostError(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao atualizar post") }
        // Reports success even though the counter update failed: the comments are already deleted
        // at this point and the counter is treated as best-effort, as in deleteCommentsBatch.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeleteCommentCountError(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(true, null) }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onCreatePostDocFailure(callback: Function2<*, *, *>, e: Exception) { (callback as (Any?, Any?) -> Any?)(false, e.message ?: "Erro ao publicar") }
        // The new document reference is not passed on; callers only learn that the write
        // succeeded.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onCreatePostDocSuccess(callback: Function2<*, *, *>, result: DocumentReference): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeleteCommentSuccess(callback: Function2<*, *, *>, result: Void?): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeletePostDocSuccess(callback: Function2<*, *, *>, result: Void?): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onDeletePostSuccess(callback: Function2<*, *, *>, result: Void?): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onEditCommentSuccess(callback: Function2<*, *, *>, result: Void?): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdatePostSuccess(callback: Function2<*, *, *>, result: Void?): Any { (callback as (Any?, Any?) -> Any?)(true, null); return Unit }
        // Success path of a post like toggle: true in the ok slot and the new liked state from
        // applyLikeToggle in the second.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun completeLikeToggle(callback: Function2<*, *, *>, liked: Boolean?): Any { (callback as (Any?, Any?) -> Any?)(true, liked); return Unit }
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun completeCommentLikeToggle(callback: Function2<*, *, *>, liked: Boolean?): Any { (callback as (Any?, Any?) -> Any?)(true, liked); return Unit }
        // Takes the result first and the callback second, the reverse of the forwardX helpers.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun notifyDeletePostResult(result: Any?, callback: Function1<*, *>) { (callback as (Any?) -> Any?)(result) }

        /** Deletes a comment and its direct replies in one batch, then lowers commentsCount. */
        @JvmStatic
        fun deleteCommentsBatch(
            repo: FeedRepository,
            commentsCol: CollectionReference,
            commentId: String,
            postId: String,
            onResult: (ok: Boolean, error: String?) -> Unit,
            snap: QuerySnapshot,
        ) {
                // One batch deletes the parent and its replies atomically: either all are removed
                // or none. Only documents in snap are included, which deleteComment limits to
                // direct replies whose parentId equals commentId.
                val batch = repo.firestore.batch()
                batch.delete(commentsCol.document(commentId))   // comentário principal
                // Starts at one for the parent. Example: three replies make deleted = 4, and
                // commentsCount then drops by 4.
                var deleted = 1
                snap.documents.forEach { reply ->
                    batch.delete(reply.reference)               // respostas
                    deleted++
                }
                // The counter is lowered only after the batch commits, so a failed delete leaves
                // the count untouched.
                batch.commit()
                    .addOnSuccessListener {
                        // A failed decrement still reports success because the documents are
                        // already gone.
                        repo.postsCol.document(postId)
                            .update("data.commentsCount", FieldValue.increment(-deleted.toLong()))
                            .addOnSuccessListener { onResult(true, null) }
                            .addOnFailureListener { onResult(true, null) }  // contador best-effort
                    }
                    .addOnFailureListener { ex ->
                        onResult(false, ex.message ?: "Erro ao excluir comentário")
                    }
        }

        /** The new image is uploaded: the post gets its URL, then the old image file is deleted. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun updatePostWithImage(
            onResult: (ok: Boolean, error: String?) -> Any?,
            updates: LinkedHashMap<*, *>,
            repo: FeedRepository,
            postId: String,
            oldImageUrl: String?,
            newUrl: String?,
            err: String?,
        ) {
                // Either an upload error or a blank URL aborts before Firestore is touched, so the
                // post keeps its old image and the old file is not deleted.
                if (err != null || newUrl.isNullOrBlank()) {
                    onResult(false, err ?: "Falha ao enviar nova imagem"); return
                }

                (updates as MutableMap<String, Any?>)["data.imageUrl"] = newUrl

                // updates already holds caption, edited, updatedAt and any isNotice value from
                // updatePost's doUpdate; adding imageUrl lets all of them be written in a single
                // update call.
                repo.postsCol.document(postId).update(updates as MutableMap<String, Any?>)
                    .addOnSuccessListener {
                        // Nova imagem salva — agora deleta o arquivo antigo do B2 (best-effort)
                        if (!oldImageUrl.isNullOrBlank()) {
                            // The old file is removed only after the document points at the new
                            // URL, on a separate thread; onResult(true) below does not wait for
                            // it, and its outcome is only logged.
                            Thread {
                                // Tasks.await blocks, which is why this runs off the main thread;
                                // getIdToken(false) returns the cached token unless it has
                                // expired, and any failure leaves tok null.
                                val tok = try {
                                    val u = repo.auth.currentUser
                                    if (u != null)
                                        // The token is fetched fresh here rather than reused,
                                        // since the upload step may have finished some time
                                        // earlier.
                                        com.google.android.gms.tasks.Tasks.await(u.getIdToken(false)).token
                                    else null
                                } catch (_: Exception) { null }
                                try {
                                    val client  = okhttp3.OkHttpClient()
                                    val payload = org.json.JSONObject().apply { put("imageUrl", oldImageUrl) }
                                    val body    = payload.toString()
                                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                                    // The Authorization header is added only when a token was
                                    // obtained; without one the request is still sent.
                                    val req = okhttp3.Request.Builder()
                                        .url("https://feed-functions.example/deleteFeedImage")
                                        .post(body)
                                        .addHeader("Content-Type", "application/json")
                                        .also { b -> if (!tok.isNullOrBlank()) b.addHeader("Authorization", "Bearer $tok") }
                                        .build()
                                    // use closes the response whether or not the status was
                                    // successful.
                                    client.newCall(req).execute().use { resp ->
                                        if (!resp.isSuccessful)
                                            android.util.Log.w("FeedRepo", "[edit] old image delete failed HTTP=${resp.code}")
                                    }
                                } catch (ex: Exception) {
                                    android.util.Log.w("FeedRepo", "[edit] old image delete error: ${ex.message}")
                                }
                            }.start()
                        }
                        // Success is reported as soon as the Firestore update lands, independent
                        // of the cleanup thread above.
                        onResult(true, null)
                    }
                    .addOnFailureListener { ex ->
                        onResult(false, ex.message ?: "Erro ao atualizar post")
                    }
        }

        /**
         * One of several post updates finished: the pending count drops and, at zero, success is
         * reported.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onUpdateSuccess(repo: FeedRepository, postId: String, remaining: kotlin.jvm.internal.Ref.IntRef, onResult: Function2<*, *, *>, unused: Void?): Any {
            // remaining is shared by all pending updates and each completion lowers it. Example:
            // starting at 2, the first call leaves 1 and reports nothing, the second reaches 0 and
            // reports success; further calls below zero would report again.
            remaining.element--
            if (remaining.element <= 0) (onResult as (Any?, Any?) -> Any?)(true, null)
            return Unit
        }

        /** Maps a feed_posts query result to posts (liked state from [uid]) and delivers them. */
        fun postsFromSnapshot(
            onResult: (posts: List<Post>?, error: String?) -> Unit,
            uid: String?,
            snap: QuerySnapshot,
        ) {

            // Keys of the nested map are turned into strings so lookups by field name work; a
            // document without a "data" map yields an empty map and default field values.
            val posts = snap.documents.map { doc ->
                val rawData = (doc.data?.get("data") as? Map<*, *>)
                    ?.entries
                    ?.associate { (k, v) -> k?.toString().orEmpty() to v }
                    .orEmpty()

                // Falls back to a top-level createdAt for documents that keep it outside "data".
                // getTimestamp answers null while a server timestamp is still pending, so
                // createdAt can be null.
                val createdAt = doc.getTimestamp("data.createdAt")
                    ?: doc.getTimestamp("createdAt")

                val updatedAt = doc.getTimestamp("data.updatedAt")
                    ?: doc.getTimestamp("updatedAt")

                val likedBy = (rawData["likedBy"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                // Example: likedBy holding three uids and no likesCount field gives likesCount =
                // 3.
                val likesCount = (rawData["likesCount"] as? Number)?.toLong() ?: likedBy.size.toLong()
                val commentsCount = (rawData["commentsCount"] as? Number)?.toLong() ?: 0L

                // Signed-out callers (uid null or blank) never see a post as liked.
                val liked = !uid.isNullOrBlank() && likedBy.contains(uid)
                val edited = (rawData["edited"] as? Boolean) ?: false

                // Missing text fields become empty strings, while media and mention fields stay
                // null so the UI can tell them apart from empty values.
                Post(
                    id        = doc.id,
                    authorId  = rawData["authorId"]   as? String ?: "",
                    authorName= rawData["authorName"] as? String ?: "",
                    caption   = rawData["caption"]    as? String ?: "",
                    imageUrl  = rawData["imageUrl"]   as? String,
                    mediaType = rawData["mediaType"]  as? String,
                    videoUrl  = rawData["videoUrl"]   as? String,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    likesCount= likesCount,
                    commentsCount = commentsCount,
                    likedByMe = liked,
                    edited    = edited,
                    mentionType      = rawData["mentionType"]      as? String,
                    mentionId        = rawData["mentionId"]        as? String,
                    mentionTitle     = rawData["mentionTitle"]     as? String,
                    mentionPosterUrl = rawData["mentionPosterUrl"] as? String,
                    isNotice  = (rawData["isNotice"] as? Boolean) ?: false
                )
            }

            // Posts are delivered in the query's order with no filtering; the error slot is always
            // null here.
            onResult(posts, null)
        }


        // Reads the application object through reflection on ActivityThread.currentApplication;
        // any Throwable yields null, and the upload methods then fail with "Contexto
        // indisponível".
        fun getAppContext(): Context? = try {
            val atClass = Class.forName("android.app.ActivityThread")
            val method  = atClass.getMethod("currentApplication")
            method.invoke(null) as? Context
        } catch (_: Throwable) {
            null
        }
    }

    // ---- POSTS ---------------------------------------------------------------------

    // ── Comprime a imagem antes de enviar ao servidor ────────────────────────
    // Redimensiona e recomprime para JPEG se o arquivo for grande demais.
    private fun compressImage(bytes: ByteArray, mimeType: String): Pair<ByteArray, String> {
        // Estima proporção de compressão necessária
        val ratio = if      (bytes.size > 1_048_576) 0.10f
                    else if (bytes.size >   512_000) 0.30f
                    else                             1.00f  // já pequeno: não mexe

        // The ratio depends only on the byte size: above 1,048,576 bytes each side is scaled by
        // 0.10, above 512,000 bytes by 0.30, otherwise 1.00. Example: a 2 MB 4000×3000 photo
        // becomes 400×300; only the 1.00 case takes this early return.
        if (ratio >= 0.999f) {
            // Imagem já pequena — mantém os bytes; PNG/WebP seguem com MIME image/jpeg
            val outMime = if (mimeType.lowercase().let { it.contains("png") || it.contains("webp") }) {
                "image/jpeg"
            } else mimeType
            return Pair(bytes, outMime)
        }

        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which fits
        // the JPEG output below.
        val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
        // If the bytes can't be decoded, the original bytes and MIME type go out as they are.
        val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return Pair(bytes, mimeType)

        // The clamp keeps each side at least 1 pixel, since createScaledBitmap rejects zero sizes.
        // Example: a 5-pixel side times 0.10 truncates to 0 and is raised to 1.
        val nw = (original.width  * ratio).toInt().coerceAtLeast(1)
        val nh = (original.height * ratio).toInt().coerceAtLeast(1)
        val scaled = if (nw == original.width && nh == original.height) original
                     else Bitmap.createScaledBitmap(original, nw, nh, true)

        val baos = ByteArrayOutputStream()
        // JPEG at quality 85 is used for every resized image, so the returned type is image/jpeg
        // whatever the input was.
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, baos)

        // The bitmaps are no longer needed once their bytes are in baos; the original is recycled
        // only when scaling produced a separate bitmap, and recycle errors are ignored.
        if (scaled !== original) try { original.recycle() } catch (_: Throwable) {}
        try { scaled.recycle() } catch (_: Throwable) {}

        return Pair(baos.toByteArray(), "image/jpeg")
    }

    /**
     * Cria um post no Feed.
     * imageUri  = mídia a enviar (via B2)
     * mediaType = "gif" ou "video" envia a mídia como está; caso contrário, como imagem
     */
    fun createPost(
        caption: String,
        imageUri: Uri?,
        mentionType: String?        = null,
        mentionId: String?          = null,
        mentionTitle: String?       = null,
        mentionPosterUrl: String?   = null,
        mediaType: String?          = null,
        isNotice: Boolean           = false,
        onResult: (ok:Boolean, error:String?) -> Unit
    ) {
        // The user is captured once here; the uploads and the document write below all use this
        // uid.
        val fu = auth.currentUser
        if (fu == null) { onResult(false, "Faça login"); return }

        val authorId   = fu.uid
        // Fallback author name when the users document gives none: display name, then email, then
        // "Admin".
        val providerDn = fu.displayName ?: fu.email ?: "Admin"

        // Resolve nome real do Firestore antes de criar o documento
        resolveUserName(authorId, providerDn) { authorName ->

        fun actuallyCreatePost() {
            // Lowercased so "GIF" and "Video" are matched too; any other value, including null,
            // takes the image path when a URI is given.
            val kind = mediaType?.lowercase()
            if (imageUri != null) {
                // Plain images go through uploadImageToB2, which may resize and re-encode them;
                // gifs and videos go through uploadMediaToB2 without compression so their frames
                // stay as they are.
                if (kind != "gif" && kind != "video") {
                    uploadImageToB2(fu.uid, imageUri) { url, err ->
                        if (err != null) { onResult(false, err); return@uploadImageToB2 }
                        // With err null, uploadImageToB2 has only reported a non-blank URL, so url
                        // is set here.
                        createPostDoc(fu.uid, authorName, caption, url,
                            mentionType, mentionId, mentionTitle, mentionPosterUrl,
                            "image", null, isNotice, onResult)
                    }
                    // The return keeps execution from falling through to the media and no-media
                    // paths below, because the upload callback runs later.
                    return
                }
                // The MIME type from the upload is not used; the stored mediaType comes from the
                // caller's kind.
                uploadMediaToB2(fu.uid, imageUri) { url, _, err ->
                    if (err == null && !url.isNullOrBlank()) {
                        // A video URL goes into videoUrl with imageUrl null, while a gif is stored
                        // as imageUrl.
                        if (kind == "video") {
                            createPostDoc(fu.uid, authorName, caption, null,
                                mentionType, mentionId, mentionTitle, mentionPosterUrl,
                                "video", url, isNotice, onResult)
                        } else {
                            createPostDoc(fu.uid, authorName, caption, url,
                                mentionType, mentionId, mentionTitle, mentionPosterUrl,
                                "gif", null, isNotice, onResult)
                        }
                    } else {
                        onResult(false, err ?: "Falha no upload")
                    }
                }
                // Stops the no-media path from also running while the upload is still in flight.
                return
            }
            // Sem mídia: usa o pôster da menção como imagem, se houver
            val posterImage = if (!mentionPosterUrl.isNullOrBlank()) mentionPosterUrl else null
            // Without media, a non-blank mention poster doubles as imageUrl with mediaType
            // "image"; otherwise both imageUrl and mediaType stay null.
            createPostDoc(fu.uid, authorName, caption, posterImage,
                mentionType, mentionId, mentionTitle, mentionPosterUrl,
                if (posterImage != null) "image" else null, null, isNotice, onResult)
        }

        // Every branch below calls actuallyCreatePost exactly once: a failed query or batch commit
        // still creates the post, so the single-notice rule holds only when those steps succeed.
        if (isNotice) {
            // Remove aviso anterior antes de criar o novo
            postsCol
                .whereEqualTo("data.isNotice", true)
                .get()
                .addOnSuccessListener { oldNotices ->
                    if (!oldNotices.isEmpty) {
                        // All old notices are unflagged in one batch, so either all of them or
                        // none lose the flag.
                        val batch = firestore.batch()
                        oldNotices.documents.forEach { doc ->
                            batch.update(doc.reference, "data.isNotice", false)
                        }
                        // Creation waits for the commit so the new notice is not unflagged by its
                        // own reset.
                        batch.commit().addOnSuccessListener {
                            actuallyCreatePost()
                        }.addOnFailureListener {
                            actuallyCreatePost()
                        }
                    } else {
                        actuallyCreatePost()
                    }
                }
                .addOnFailureListener {
                    // A failed notice query does not block publishing.
                    actuallyCreatePost()
                }
        } else {
            // Non-notice posts skip the query and are created straight away.
            actuallyCreatePost()
        }
        } // end resolveUserName
    }

    /**
     * Every field is nested under "data", which is where postsFromSnapshot and the like toggles
     * read them.
     */
    private fun createPostDoc(
        authorId: String,
        authorName: String,
        caption: String,
        imageUrl: String?,
        mentionType: String?        = null,
        mentionId: String?          = null,
        mentionTitle: String?       = null,
        mentionPosterUrl: String?   = null,
        mediaType: String?          = null,
        videoUrl: String?           = null,
        isNotice: Boolean           = false,
        onResult: (ok:Boolean, error:String?) -> Unit
    ) {
        // New posts start with zero counters, an empty likedBy list and edited false; createdAt is
        // a server timestamp, so loadRecentPosts, which orders by data.createdAt, can include this
        // post.
        val post = hashMapOf(
            "authorId"         to authorId,
            "authorName"       to authorName,
            "caption"          to caption,
            "imageUrl"         to imageUrl,
            "mediaType"        to mediaType,
            "videoUrl"         to videoUrl,
            "createdAt"        to FieldValue.serverTimestamp(),
            "likesCount"       to 0L,
            "commentsCount"    to 0L,
            "edited"           to false,
            "mentionType"      to mentionType,
            "mentionId"        to mentionId,
            "mentionTitle"     to mentionTitle,
            "mentionPosterUrl" to mentionPosterUrl,
            "isNotice"         to isNotice,
            "likedBy"          to emptyList<String>()
        )

        // add() generates the document id, which later becomes Post.id and the postId used by
        // comments and likes.
        postsCol.add(mapOf("data" to post))
            .addOnSuccessListener { onResult(true, null) }
            .addOnFailureListener { ex -> onResult(false, ex.message ?: "Erro ao criar post") }
    }

    /**
     * Adiciona um comentário (ou resposta, se parentId != null) e incrementa commentsCount.
     */
    fun addComment(
        postId: String,
        text: String,
        parentId: String?,
        onResult: (ok: Boolean, error: String?) -> Unit
    ) {
        // The signed-in check runs before any name lookup, so signed-out callers get "Faça login"
        // synchronously.
        val fu = auth.currentUser
        if (fu == null) { onResult(false, "Faça login"); return }
        val authorId       = fu.uid
        // Fallback author name for comments: display name, then email, then "Usuário".
        val providerDnWfc  = fu.displayName ?: fu.email ?: "Usuário"
        // resolveUserName always calls back, on failure with the fallback, so the comment is
        // written either way.
        resolveUserName(fu.uid, providerDnWfc) { authorName ->

        val data = hashMapOf(
            "authorId"   to authorId,
            "authorName" to authorName,
            "text"       to text,
            "parentId"   to parentId,
            "createdAt"  to FieldValue.serverTimestamp(),
            "likesCount" to 0L,
            "likedBy"    to emptyList<String>(),
            "edited"     to false
        )

        // A null parentId marks a top-level comment; a reply carries the id of the comment it
        // answers, which deleteComment queries.
        postsCol.document(postId)
            .collection("comments")
            .add(mapOf("data" to data))
            .addOnSuccessListener {
                // Passes this repository so the static helper can reach postsCol and raise the
                // post's commentsCount.
                incrementCommentsCount(this, postId, onResult, it)
            }
            .addOnFailureListener { ex ->
                onResult(false, ex.message ?: "Erro ao comentar")
            }
        } // end resolveUserName
    }

    /**
     * Exclui um comentário do Firestore.
     * Se for um comentário-pai, exclui todas as respostas (parentId == commentId) também.
     * Decrementa commentsCount pelo total de documentos excluídos.
     */
    fun deleteComment(
        postId: String,
        commentId: String,
        onResult: (ok: Boolean, error: String?) -> Unit
    ) {
        // Replies are looked up first because the batch in deleteCommentsBatch needs their
        // references; if this query fails nothing is deleted.
        val commentsCol = postsCol.document(postId).collection("comments")

        // Primeiro: buscar respostas (parentId == commentId)
        commentsCol
            .whereEqualTo("data.parentId", commentId)
            .get()
            .addOnSuccessListener { snap ->
                deleteCommentsBatch(this, commentsCol, commentId, postId, onResult, snap)
            }
            .addOnFailureListener { ex ->
                onResult(false, ex.message ?: "Erro ao excluir comentário")
            }
    }

    /**
     * Exclui o post do Firestore.
     * Se imageUrl existir, apaga a imagem do Backblaze B2 via Cloud Function antes.
     */
    fun deletePost(
        postId: String,
        imageUrl: String?,
        onResult: (ok:Boolean, error:String?) -> Unit
    ) {
        // Signed-out callers are rejected before any delete is attempted.
        if (auth.currentUser == null) { onResult(false, "Faça login"); return }

        // Used only when there is no image; the image path repeats the same delete inside its
        // finally block.
        fun deleteDoc() {
            postsCol.document(postId).delete()
                .addOnSuccessListener { onResult(true, null) }
                .addOnFailureListener { ex -> onResult(false, ex.message ?: "Erro ao excluir post") }
        }

        // With an image, the file delete is tried first on a worker thread; the finally block
        // removes the document whatever the HTTP call did, and onResult reflects only the
        // Firestore delete.
        if (!imageUrl.isNullOrBlank()) {
            // Apaga do B2 em background (best-effort) e depois o doc do Firestore
            Thread {
                try {
                    // Pega o token do usuário atual para autenticar na Function
                    val token = try {
                        val fu = auth.currentUser
                        if (fu != null) com.google.android.gms.tasks.Tasks.await(fu.getIdToken(false)).token
                        else null
                    } catch (_: Exception) { null }

                    // 1) Apaga a imagem do B2 via Cloud Function (best-effort — não bloqueia a exclusão)
                    try {
                        // A new OkHttpClient is built per call, and execute() blocks until the
                        // response or an exception.
                        val client  = okhttp3.OkHttpClient()
                        val payload = org.json.JSONObject().apply { put("imageUrl", imageUrl) }
                        val body    = payload.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        val req = okhttp3.Request.Builder()
                            .url("https://feed-functions.example/deleteFeedImage")
                            .post(body)
                            .addHeader("Content-Type", "application/json")
                            .also { b -> if (!token.isNullOrBlank()) b.addHeader("Authorization", "Bearer $token") }
                            .build()
                        // Non-2xx responses are only logged; use closes the response.
                        client.newCall(req).execute().use { resp ->
                            if (!resp.isSuccessful)
                                android.util.Log.w("FeedRepo", "[delete] image delete failed HTTP=${resp.code}")
                        }
                    } catch (ex: Exception) {
                        // Network or JSON errors are logged and swallowed so the finally block
                        // still runs.
                        android.util.Log.w("FeedRepo", "[delete] image delete error: ${ex.message}")
                    }
                } finally {
                    // 2) Apaga o doc do Firestore
                    postsCol.document(postId).delete()
                        .addOnSuccessListener { onResult(true, null) }
                        .addOnFailureListener { ex -> onResult(false, ex.message ?: "Erro ao excluir post") }
                }
            }.start()
        } else {
            // No image: the document is deleted directly and the result reported from its
            // listeners.
            deleteDoc()
        }
    }

    /**
     * Edita o texto de um comentário existente.
     * Salva data.edited = true e data.updatedAt = serverTimestamp().
     */
    fun editComment(
        postId: String,
        commentId: String,
        newText: String,
        onResult: (ok: Boolean, error: String?) -> Unit
    ) {
        // Signed-out callers get "Faça login" before any write.
        if (auth.currentUser == null) { onResult(false, "Faça login"); return }
        // Comments are addressed as feed_posts/{postId}/comments/{commentId}.
        val ref = postsCol.document(postId).collection("comments").document(commentId)
        // update() fails if the comment no longer exists; the edited flag set here is what
        // loadComments returns as Comment.edited.
        ref.update(mapOf(
            "data.text"      to newText,
            "data.edited"    to true,
            "data.updatedAt" to FieldValue.serverTimestamp()
        )).addOnSuccessListener { onResult(true, null) }
          .addOnFailureListener { ex -> onResult(false, ex.message ?: "Erro ao editar comentário") }
    }

    /**
     * isNotice is tri-state: null leaves the flag untouched, false clears it on this post only,
     * true first clears it on every other post.
     */
    fun updatePost(
        postId: String,
        newCaption: String,
        imageUri: Uri?,
        /** URL antiga da imagem no B2 — é deletada só depois que a nova for salva. */
        oldImageUrl: String?,
        isNotice: Boolean? = null,      // null=manter, true=tornar aviso, false=deixar de ser aviso
        onResult: (ok:Boolean, error:String?) -> Unit
    ) {
        val fu = auth.currentUser
        // Signed-out callers are rejected before any query or upload.
        if (fu == null) { onResult(false, "Faça login"); return }

        // ── Regra: um único Aviso por vez ────────────────────────────────────────
        // Ao marcar este post como aviso:
        //   a) Lê quais docs já são "isNotice = true"
        //   b) Remove a flag de todos EXCETO o post que está sendo salvo agora
        //   c) Atualiza o post em edição com isNotice = true
        // Resultado: apenas o post editado pode ser o Aviso ao finalizar.
        fun doUpdate(notice: Boolean?) {
            // mutableMapOf creates a LinkedHashMap, which the cast in the upload branch relies on
            // when the map is handed to updatePostWithImage.
            val updates = mutableMapOf<String, Any?>(
                "data.caption"   to newCaption,
                "data.edited"    to true,
                "data.updatedAt" to FieldValue.serverTimestamp()
            )
            // The flag is written only when a value was chosen, so null keeps whatever the post
            // had.
            if (notice != null) updates["data.isNotice"] = notice

            // Sem nova imagem → atualiza direto
            if (imageUri == null) {
                // update() needs the document to exist; a deleted post makes this fail with the
                // Firestore message.
                postsCol.document(postId).update(updates)
                    .addOnSuccessListener { onResult(true, null) }
                    .addOnFailureListener { ex -> onResult(false, ex.message ?: "Erro ao atualizar post") }
                // Returning here keeps the no-image update from also starting an upload.
                return
            }

            // Com nova imagem → upload-first:
            // 1) Fazer upload do novo arquivo
            // 2) Atualizar Firestore com nova URL
            // 3) SÓ ENTÃO deletar o arquivo antigo do B2 (sem leaks)
            uploadImageToB2(fu.uid, imageUri) { newUrl, err ->
                updatePostWithImage(onResult, updates as LinkedHashMap<*, *>, this, postId, oldImageUrl, newUrl, err)
            }
        }

        // Only true needs a query; false and null go straight to the update.
        when (isNotice) {
            // isNotice não está sendo alterado
            null -> doUpdate(null)
            // Clearing the flag needs no coordination with other posts.
            false -> doUpdate(false)
            true -> {
                // Example: posts A and B are notices and B is being edited; the batch sets A to
                // false, skips B, then B is saved with isNotice true.
                postsCol.whereEqualTo("data.isNotice", true).get()
                    .addOnSuccessListener { snap ->
                        if (!snap.isEmpty) {
                            val batch = firestore.batch()
                            snap.documents.forEach { doc ->
                                if (doc.id != postId)
                                    batch.update(doc.reference, "data.isNotice", false)
                            }
                            // A failed batch does not stop the save; this post still becomes a
                            // notice.
                            batch.commit().addOnSuccessListener { doUpdate(true) }
                                          .addOnFailureListener { doUpdate(true) }
                        } else {
                            // No current notices: the post is saved as the notice directly.
                            doUpdate(true)
                        }
                    }
                    .addOnFailureListener {
                        // Falha ao buscar avisos anteriores — ainda assim salva o post em edição
                        doUpdate(true)
                    }
            }
        }
    }

    /**
     * Reads the URI, picks a MIME type, compresses, base64-encodes the bytes into a JSON body,
     * posts it to the upload endpoint and returns the "url" field from the reply.
     */
    private fun uploadImageToB2(
        uid: String,
        uri: Uri,
        onResult: (url: String?, err: String?) -> Unit
    ) {
        // Without a context the callback fires synchronously on the caller's thread, before any
        // thread is started.
        val ctx = getAppContext()
        if (ctx == null) {
            onResult(null, "Contexto indisponível")
            return
        }
        val resolver = ctx.contentResolver

        // A worker thread is needed because file reading, Tasks.await and OkHttp's execute() all
        // block.
        Thread {
            try {
                android.util.Log.d("FeedRepo", "[upload] reading uri scheme=${uri.scheme} path=${uri.path}")
                // Read failures are reported with the exception text and end the thread early.
                val rawBytes: ByteArray = try {
                    readAllBytesFromUri(ctx, uri)
                } catch (ex: Exception) {
                    onResult(null, "Falha ao ler imagem: ${ex.message}")
                    return@Thread
                }

                // Without a resolver type or a known extension the bytes are labelled image/jpeg.
                val rawMime = guessMimeFromUri(resolver, uri) ?: "image/jpeg"
                android.util.Log.d("FeedRepo", "[upload] original size=${rawBytes.size} bytes mime=$rawMime")

                // Comprime antes de enviar
                val (bytes, mime) = try {
                    // If compression throws, the original bytes and MIME type are sent.
                    compressImage(rawBytes, rawMime)
                } catch (_: Exception) {
                    rawBytes to rawMime
                }
                android.util.Log.d("FeedRepo", "[upload] final size=${bytes.size} bytes mime=$mime")

                // NO_WRAP keeps the base64 text on one line for the JSON string; it grows the data
                // by about a third, e.g. 900 KB becomes about 1.2 MB.
                val base64 = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)

                val currentUser = auth.currentUser
                // Any failure fetching the token leaves it null, and the request is then sent
                // without Authorization.
                val token: String? = try {
                    if (currentUser != null) {
                        com.google.android.gms.tasks.Tasks.await(currentUser.getIdToken(false)).token
                    } else null
                } catch (ex: Exception) { null }

                val client  = okhttp3.OkHttpClient()
                // The server receives the base64 bytes, their content type and the uploader's uid.
                val payload = org.json.JSONObject().apply {
                    put("imageBase64", base64)
                    put("contentType", mime)
                    put("uid", uid)
                }
                val body = payload.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val req = okhttp3.Request.Builder()
                    .url("https://feed-functions.example/uploadFeedImage")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .also { b -> if (token != null && !token.isNullOrBlank()) b.addHeader("Authorization", "Bearer $token") }
                    .build()
                // execute() blocks; network errors thrown here reach the outer catch.
                val resp = client.newCall(req).execute()
                try {
                    // Non-2xx replies report the HTTP code, e.g. "Falha no upload (413)".
                    if (!resp.isSuccessful) {
                        onResult(null, "Falha no upload (${resp.code})")
                    } else {
                        val text = resp.body?.string() ?: ""
                        // Only the first 200 characters of the reply are logged.
                        android.util.Log.d("FeedRepo", "[upload] response code=${resp.code} body=${text.take(200)}")
                        // A reply that is not JSON throws and lands in the catch below; a JSON
                        // reply without "url" gives "" and the invalid-response error.
                        val url  = org.json.JSONObject(text).optString("url", "")
                        if (url.isBlank()) onResult(null, "Resposta inválida da Function")
                        else onResult(url, null)
                    }
                } catch (ex: Exception) {
                    onResult(null, ex.message ?: "Erro ao ler imagem")
                } finally {
                    // The response is closed in finally on every path.
                    resp.close()
                }
            } catch (ex: Exception) {
                // Catches failures from the token step, request building or execute(), so each
                // failure reaches onResult.
                onResult(null, ex.message ?: "Erro ao ler imagem")
            }
        }.start()
    }

    /**
     * The whole content is read into memory: file URIs are opened by path, and every other scheme
     * goes through the ContentResolver.
     */
    private fun readAllBytesFromUri(context: Context, uri: Uri): ByteArray {
        val scheme = uri.scheme?.lowercase()
        if (scheme == "file") {
            // A file URI without a path throws, which the upload methods turn into a read failure
            // message.
            val path = uri.path ?: throw IllegalArgumentException("Caminho de arquivo inválido")
            return FileInputStream(File(path)).use { it.readBytes() }
        }
        // openInputStream can return null, which is turned into an exception here.
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("InputStream nulo para URI")
        return input.use { it.readBytes() }
    }

    private fun guessMimeFromUri(resolver: ContentResolver, uri: Uri): String? {
        // The resolver usually knows the type of content URIs; file URIs often fall back to the
        // extension check below.
        resolver.getType(uri)?.let { return it }
        // The path is lowercased, so "clip.MP4" matches ".mp4" and gives video/mp4.
        val path = uri.path?.lowercase() ?: return null
        return when {
            path.endsWith(".jpg") || path.endsWith(".jpeg") -> "image/jpeg"
            path.endsWith(".png") -> "image/png"
            path.endsWith(".webp") -> "image/webp"
            path.endsWith(".gif")  -> "image/gif"
            path.endsWith(".mp4") -> "video/mp4"
            path.endsWith(".webm") -> "video/webm"
            path.endsWith(".mov") -> "video/quicktime"
            else -> null
        }
    }
    /**
     * Upload de mídia (imagem, gif ou vídeo) para Backblaze B2.
     * Retorna (url, mimeType, error).
     */
    private fun uploadMediaToB2(
        uid: String,
        uri: Uri,
        onResult: (url: String?, mime: String?, err: String?) -> Unit
    ) {
        // Same request as uploadImageToB2 but without compression; the MIME type defaults to
        // application/octet-stream and is returned along with the URL.
        val ctx = getAppContext()
        if (ctx == null) {
            // With no context the callback fires at once on the calling thread.
            onResult(null, null, "Contexto indisponível")
            return
        }

        val resolver = ctx.contentResolver

        Thread {
            // The read sits outside the main try so its failure gets its own message and ends the
            // thread.
            val bytes = try {
                readAllBytesFromUri(ctx, uri)
            } catch (ex: Exception) {
                onResult(null, null, "Falha ao ler mídia: ${ex.message}")
                return@Thread
            }

            try {
                val mime = guessMimeFromUri(resolver, uri) ?: "application/octet-stream"

                // Large videos are held entirely in memory, raw and as base64, before the request
                // is sent.
                val base64     = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
                val currentUser = auth.currentUser
                // A failed token lookup leaves token null, and the request is sent without
                // Authorization.
                val token: String? = try {
                    if (currentUser != null) {
                        com.google.android.gms.tasks.Tasks.await(currentUser.getIdToken(false)).token
                    } else null
                } catch (ex: Exception) { null }

                val client  = okhttp3.OkHttpClient()
                val payload = org.json.JSONObject().apply {
                    put("imageBase64", base64)
                    put("contentType", mime)
                    put("uid", uid)
                }
                val body = payload.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                // The same upload endpoint and "imageBase64" key are used for gifs and videos.
                val req = okhttp3.Request.Builder()
                    .url("https://feed-functions.example/uploadFeedImage")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .also { b -> if (token != null && !token.isNullOrBlank()) b.addHeader("Authorization", "Bearer $token") }
                    .build()

                // Blocking call on this worker thread; its exceptions fall to the outer catch.
                val resp = client.newCall(req).execute()
                try {
                    if (!resp.isSuccessful) {
                        onResult(null, null, "Falha no upload (${resp.code})")
                    } else {
                        val text = resp.body?.string() ?: ""
                        // A JSON reply without "url" gives a blank string and the invalid-response
                        // error; non-JSON throws and reaches the outer catch.
                        val url  = org.json.JSONObject(text).optString("url", "")
                        if (url.isBlank()) onResult(null, null, "Resposta inválida da Function")
                        else onResult(url, mime, null)
                    }
                } finally {
                    // There is no inner catch here: parse errors propagate to the outer handler
                    // after the response is closed.
                    resp.close()
                }
            } catch (ex: Exception) {
                onResult(null, null, ex.message ?: "Erro no upload")
            }
        }.start()
    }
    /**
     * Resolve o nome real do usuário a partir do documento `users/{uid}` no Firestore.
     * Tenta campos: data.nome → data.displayName → name → displayName → providerDisplayName.
     */
    private fun resolveUserName(uid: String, providerDisplayName: String, onResult: (String) -> Unit) {
        // Always calls back exactly once, so createPost and addComment continue whether or not the
        // users document can be read.
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { snap ->
                val dataMap = snap.get("data") as? Map<*, *>
                // Nested fields are read through the "data" map; a missing document or map makes
                // them null.
                val fromNome     = dataMap?.get("nome") as? String
                val fromDataDisp = dataMap?.get("displayName") as? String
                // The first non-blank value wins. Example: data.nome "" and data.displayName "A"
                // give "A"; if all four are blank or missing, the provider name is used.
                val resolved = listOf(
                    fromNome,
                    fromDataDisp,
                    snap.getString("name"),
                    snap.getString("displayName")
                ).firstOrNull { !it.isNullOrBlank() } ?: providerDisplayName

                onResult(resolved)
            }
            .addOnFailureListener {
                // A failed lookup still resolves, to the provider-based name passed in.
                onResult(providerDisplayName)
            }
    }

    /**
     * Newest posts first, at most limit documents; documents without data.createdAt are left out
     * by the orderBy.
     */
    fun loadRecentPosts(
        limit: Long,
        onResult: (posts: List<Post>?, error: String?) -> Unit
    ) {
        // The uid is captured when the call is made and used to compute likedByMe for every post.
        val uid = auth.currentUser?.uid

        postsCol
            .orderBy("data.createdAt", Query.Direction.DESCENDING)
            .limit(limit)
            .get()
            .addOnSuccessListener { snap ->
                postsFromSnapshot(onResult, uid, snap)
            }
            .addOnFailureListener { ex ->
                onResult(null, ex.message ?: "Erro ao carregar feed")
            }
    }

    /**
     * Comments and replies come back as one flat list in creation order; callers can group them by
     * parentId.
     */
    fun loadComments(
        postId: String,
        onResult: (comments: List<Comment>?, error: String?) -> Any?
    ) {
        // Signed-out callers get likedByMe false on every comment.
        val uid = auth.currentUser?.uid
        postsCol
            .document(postId)
            .collection("comments")
            .orderBy("data.createdAt", Query.Direction.ASCENDING)
            .get()
            .addOnSuccessListener { snap ->
                val comments = snap.documents.map { doc ->
                    val rawData = (doc.data?.get("data") as? Map<*, *>)
                        ?.entries
                        ?.associate { (k, v) -> k?.toString().orEmpty() to v }
                        .orEmpty()
                    // Prefers the nested timestamp, then a top-level one; it can be null while a
                    // server timestamp is pending.
                    val createdAt = doc.getTimestamp("data.createdAt") ?: doc.getTimestamp("createdAt")
                    val likedBy = (rawData["likedBy"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                    // Without a stored likesCount the number of likedBy entries is used, as for
                    // posts.
                    val likesCount = (rawData["likesCount"] as? Number)?.toLong() ?: likedBy.size.toLong()
                    val likedByMe = !uid.isNullOrBlank() && likedBy.contains(uid)
                    val edited = (rawData["edited"] as? Boolean) ?: false
                    // postId comes from the argument, not from the document.
                    Comment(
                        id          = doc.id,
                        postId      = postId,
                        authorId    = rawData["authorId"]   as? String ?: "",
                        authorName  = rawData["authorName"] as? String ?: "",
                        text        = rawData["text"]       as? String ?: "",
                        createdAt   = createdAt,
                        parentId    = rawData["parentId"]   as? String,
                        likesCount  = likesCount,
                        likedByMe   = likedByMe,
                        edited      = edited
                    )
                }
                // The error slot is null on success, including when the post has no comments.
                onResult(comments, null)
            }
            .addOnFailureListener { ex ->
                onResult(null, ex.message ?: "Erro ao carregar comentários")
            }
    }

    fun toggleCommentLike(
        postId: String,
        commentId: String,
        onResult: (ok: Boolean, liked: Boolean?) -> Unit
    ) {
        // Signed-out callers get (false, null) with no message.
        val fu = auth.currentUser
        if (fu == null) { onResult(false, null); return }
        val docRef = postsCol.document(postId)
            .collection("comments").document(commentId)

        // Firestore may run this lambda more than once on contention, and each run reads the
        // comment afresh before toggling.
        firestore.runTransaction { tr ->
            applyCommentLikeToggle(docRef, fu, tr)
        }.addOnSuccessListener { isLiked ->
            onResult(true, isLiked)
        }.addOnFailureListener {
            // A missing comment makes the transaction's update fail, which ends here as (false,
            // null).
            onResult(false, null)
        }
    }

    fun toggleLike(
        postId: String,
        onResult: (ok: Boolean, liked: Boolean?) -> Unit
    ) {
        // Signed-out callers get (false, null) without a Firestore call.
        val fu = auth.currentUser ?: run { onResult(false, null); return }
        val docRef = postsCol.document(postId)

        // The transaction result is the new liked state computed in applyLikeToggle.
        firestore.runTransaction { tr ->
            applyLikeToggle(docRef, fu, tr)
        }.addOnSuccessListener { isLiked ->
            onResult(true, isLiked)
        }.addOnFailureListener {
            // Any transaction failure, including a missing post, reports (false, null) with no
            // error text.
            onResult(false, null)
        }
    }
}
