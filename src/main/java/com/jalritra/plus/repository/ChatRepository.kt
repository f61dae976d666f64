/*
 * Keeps chat rooms and their messages in the Firestore collection "chat_rooms", with each room
 * document and each message document holding its fields inside a nested "data" map, and messages
 * kept in a per-room "messages" subcollection. Writes report through callbacks, and the two listen
 * methods turn each snapshot into ChatRoom or ChatMessage values with defaults for absent or
 * mistyped fields. Room deletion is a chain in which each step starts only from the previous
 * step's success callback: read messages, batch-delete them, delete the Storage photo, then delete
 * the room document. Room photos are uploaded to the same Storage path that deletion removes, and
 * the download URL is then stored as data.photoUrl.
 */
package com.jalritra.plus.repository

import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import android.content.Context

/**
 * All Firestore access goes through db, which defaults to the shared FirebaseFirestore instance
 * and can be replaced by passing another one.
 */
class ChatRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

    /**
     * The one collection reference used by every room and message path below, so changing the name
     * here moves all reads and writes together.
     */
    private val roomsCol = db.collection("chat_rooms")
    private val TAG = "ChatRepositoryLog"

    /* ============================
     * CREATE ROOM
     * ============================ */
    fun createRoom(
        title: String,
        createdBy: String,
        onComplete: (String?) -> Unit
    ) {
        Log.d(TAG, "createRoom: title=$title createdBy=$createdBy")

        // Room fields are nested under "data", which is why every later read uses "data.x" field
        // paths and every later update uses dotted keys. lastMessage, lastMessageAt and photoUrl
        // are written as explicit nulls, so the fields exist before any message is sent.
        val data = hashMapOf(
            "data" to hashMapOf(
                "title" to title,
                "createdBy" to createdBy,
                "createdAt" to Timestamp.now(),
                "lastMessage" to null,
                "lastMessageAt" to null,
                "photoUrl" to null
            )
        )

        // add() lets Firestore generate the room id; the id is handed back on success and null on
        // failure, so the caller can tell the two cases apart.
        roomsCol.add(data)
            .addOnSuccessListener { ref ->
                Log.d(TAG, "createRoom: success id=${'$'}{ref.id}")
                onComplete(ref.id)
            }
            .addOnFailureListener {
                Log.e(TAG, "createRoom: failure", it)
                onComplete(null)
            }
    }

    /* ============================
     * DELETE ROOM
     * ============================ */

    fun deleteRoom(
        roomId: String,
        onComplete: (Boolean) -> Unit
    ) {
        // Deletion starts by fetching every message document of the room, because Firestore does
        // not delete a subcollection when its parent document is deleted.
        val roomRef = roomsCol.document(roomId)

        // 1) Borrar mensajes del room
        roomRef.collection("messages")
            .get()
            .addOnSuccessListener { snap ->
                deleteRoomMessages(roomId, roomRef, onComplete, snap)
            }
            .addOnFailureListener {
                onComplete(false)
            }
    }

    /**
     * Deletes every fetched message in one batch commit; the photo and room document are only
     * touched after that commit succeeds, so a failed commit leaves the room in place and reports
     * false.
     */
    private fun deleteRoomMessages(
        roomId: String,
        roomRef: DocumentReference,
        onComplete: (Boolean) -> Unit,
        snap: QuerySnapshot
    ) {
        val batch = db.batch()

        snap.forEach { doc ->
            batch.delete(doc.reference)
        }

        batch.commit()
            .addOnSuccessListener {
                // 2) Borrar foto del room (si existe)
                deleteRoomPhotoAndDocument(roomId, roomRef, onComplete)
            }
            .addOnFailureListener {
                onComplete(false)
            }
    }

    /**
     * Removes the room photo from Storage under the same path that setRoomPhoto uploads to, then
     * deletes the room document.
     */
    private fun deleteRoomPhotoAndDocument(roomId: String, roomRef: DocumentReference, onComplete: (Boolean) -> Unit)
    {
        val storage = FirebaseStorage.getInstance()
        val photoRef = storage.reference.child("chat_rooms/$roomId/photo.jpg")

        // addOnCompleteListener runs on both success and failure, so a missing photo or failed
        // delete does not stop the room document from being deleted.
        photoRef.delete()
            .addOnCompleteListener {
                // Incluso si no existe la foto, seguimos
                deleteRoomDocument(roomRef, onComplete, it)
            }
    }

    /**
     * The final step of deletion; its success is the only path that reports true.
     */
    private fun deleteRoomDocument(roomRef: DocumentReference, onComplete: (Boolean) -> Unit, it: Task<*>) {
        roomRef.delete()
            .addOnSuccessListener {
                onComplete(true)
            }
            .addOnFailureListener {
                onComplete(false)
            }
    }

    /* ============================
     * LISTEN MESSAGES
     * ============================ */
    fun listenMessages(
        roomId: String,
        onUpdate: (List<ChatMessage>) -> Unit
    ): ListenerRegistration {

        Log.d(TAG, "listenMessages: start roomId=$roomId orderBy data.createdAt asc")

        // The returned registration keeps the listener alive until the caller removes it, and the
        // query sorts messages oldest first by data.createdAt.
        return roomsCol.document(roomId)
            .collection("messages")
            .orderBy("data.createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, e ->
                if (e != null) {
                    Log.e(TAG, "listenMessages: error", e)
                    return@addSnapshotListener
                }
                // A null snapshot gives an empty list, so onUpdate is still called once per event.
                // An absent or non-map "data" becomes an empty map, so senderUid and text fall
                // back to "".
                val list = snap?.documents?.map { doc ->
                    val data = (doc.get("data") as? Map<*, *>) ?: emptyMap<Any, Any>()
                    // SERVER-FIRST: read server scalar `data.createdAt` when available, fallback to legacy map field or current time
                    val createdAtMillis = run {
                        (doc.getTimestamp("data.createdAt")?.toDate()?.time)
                            ?: ((data["createdAt"] as? Timestamp)?.toDate()?.time ?: (data["createdAt"] as? Long) ?: System.currentTimeMillis())
                    }

                    // Verbose per-document log
                    val deliveredSize = (data["deliveredTo"] as? List<*>)?.size ?: 0
                    val readBySize = (data["readBy"] as? Map<*, *>)?.size ?: 0
                    Log.v(TAG, "listenMessages: doc=${'$'}{doc.id} createdAt=${'$'}createdAt deliveredTo=${'$'}deliveredSize readBy=${'$'}readBySize")

                    // createdAt is taken in three steps: a Timestamp at data.createdAt gives its
                    // epoch millis, a Long stored there is used as is, and anything else becomes
                    // the current device time.
                    ChatMessage(
                        id = doc.id,
                        roomId = roomId,
                        senderUid = data["senderUid"] as? String ?: "",
                        senderName = data["senderName"] as? String,
                        text = data["text"] as? String ?: "",
                        createdAt = createdAtMillis,
                        deliveredTo = (data["deliveredTo"] as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
                        readBy = (data["readBy"] as? Map<*, *>)?.mapNotNull { entry ->
                            val key = entry.key as? String ?: return@mapNotNull null
                            // Each readBy entry with a String key is kept, and its value becomes
                            // epoch millis or null. For example, {"u1": Timestamp, "u2": "x"}
                            // yields u1 mapped to millis and u2 mapped to null, while non-String
                            // keys are dropped.
                            val tv = entry.value

                            // Convert Firestore Timestamp -> epoch millis when present
                            val millis = when (tv) {
                                is Timestamp -> tv.toDate().time
                                is Long -> tv
                                else -> null
                            }

                            key to (millis as Long?)
                        }?.toMap() ?: emptyMap()
                    )
                } ?: emptyList()

                Log.d(TAG, "listenMessages: size=${'$'}{list.size}")
                onUpdate(list)
            }
    }

    /* ============================
     * LISTEN ROOMS
     * ============================ */

    fun listenRooms(
        onUpdate: (List<ChatRoom>) -> Unit
    ): ListenerRegistration {

        Log.d(TAG, "listenRooms: start orderBy data.lastMessageAt desc")

        // Rooms are ordered by data.lastMessageAt with the newest first, and the registration must
        // be removed by the caller to stop updates.
        return roomsCol
            .orderBy("data.lastMessageAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snap, e ->
                if (e != null) {
                    Log.e(TAG, "listenRooms: error", e)
                    return@addSnapshotListener
                }
                val list = snap?.documents?.map { doc ->
                    val data = (doc.get("data") as? Map<*, *>) ?: emptyMap<Any, Any>()

                    // title, createdBy
                    val title = data["title"] as? String ?: ""
                    // Missing title or createdBy become empty strings, while lastMessage,
                    // lastMessageAt and photoUrl stay null when absent or of another type.
                    val createdBy = data["createdBy"] as? String ?: ""
                    // createdAt: server-first scalar `data.createdAt` then fallback to legacy map field
                    val createdAt = (doc.getTimestamp("data.createdAt")?.toDate()?.time)
                        ?: ((data["createdAt"] as? Timestamp)?.toDate()?.time ?: (data["createdAt"] as? Long) ?: System.currentTimeMillis())
                    val lastMessage = data["lastMessage"] as? String
                    // lastMessageAt: prefer server scalar `data.lastMessageAt` then nested map `data.lastMessageAt`
                    val lastMessageAt = (doc.getTimestamp("data.lastMessageAt")?.toDate()?.time)
                        ?: ((data["lastMessageAt"] as? Timestamp)?.toDate()?.time ?: (data["lastMessageAt"] as? Long))

                    // photoUrl
                    val photoUrl = data["photoUrl"] as? String

                    // Verbose per-document log
                    Log.v(TAG, "listenRooms: doc=${'$'}{doc.id} title=$title lastAt=$lastMessageAt")

                    ChatRoom(
                        id = doc.id,
                        title = title,
                        createdBy = createdBy,
                        createdAt = createdAt,
                        photoUrl = photoUrl,
                        lastMessage = lastMessage,
                        lastMessageAt = lastMessageAt
                    )
                } ?: emptyList()

                Log.d(TAG, "listenRooms: size=${'$'}{list.size}")
                onUpdate(list)
            }
    }

    /* ============================
     * MARK DELIVERED
     * ============================ */
    fun markMessageDelivered(
        roomId: String,
        messageId: String,
        uid: String
    ) {
        Log.d(TAG, "markMessageDelivered: roomId=" + roomId + " messageId=" + messageId + " uid=${uid}")

        val ref = roomsCol.document(roomId)
            .collection("messages")
            .document(messageId)

        // The check and the write happen in one transaction, so the read of deliveredTo and the
        // arrayUnion are retried together if the document changes in between.
        db.runTransaction { tx ->
            // 1) Read current document
            val snap = tx.get(ref)

            // 2) Extract deliveredTo and normalize to a string list
            val data = (snap.get("data") as? Map<*, *>) ?: emptyMap<Any, Any>()
            // Non-String entries are dropped before the membership check, so only an exact String
            // match of uid counts as already delivered.
            val deliveredTo = (data["deliveredTo"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList()

            // 3) Skip if uid already present (idempotent)
            if (!deliveredTo.contains(uid)) {
                Log.v(TAG, "markMessageDelivered: updating deliveredTo for ${'$'}uid")
                // 4) Append uid atomically
                tx.update(
                    ref,
                    mapOf("data.deliveredTo" to FieldValue.arrayUnion(uid))
                )
            } else {
                Log.v(TAG, "markMessageDelivered: already set for ${'$'}uid, skipping")
            }
            // The transaction body must return a value, and nothing is needed from it here.
            null
        }
    }

    /* ============================
     * MARK READ
     * ============================ */
    fun markMessageRead(
        roomId: String,
        messageId: String,
        uid: String
    ) {
        val ref = roomsCol.document(roomId)
            .collection("messages")
            .document(messageId)

        Log.d(TAG, "markMessageRead: roomId=" + roomId + " messageId=" + messageId + " uid=${uid}")

        // Like markMessageDelivered, the read and conditional write are done in one transaction so
        // concurrent readers do not both write.
        db.runTransaction { tx ->
            // 1) Read current document
            val snap = tx.get(ref)

            // 2) Check if uid already present in readBy map
            val data = (snap.get("data") as? Map<*, *>) ?: emptyMap<Any, Any>()
            val readBy = data["readBy"] as? Map<*, *> ?: emptyMap<Any, Any>()

            // A uid is recorded only the first time, so the stored read time is the first read and
            // is never moved forward. For uid "u7" the update key becomes data.readBy.u7.
            if (!readBy.containsKey(uid)) {
                Log.v(TAG, "markMessageRead: updating readBy for ${'$'}uid")
                // 3) If absent, set readBy.uid = serverTimestamp()
                tx.update(
                    ref,
                    mapOf("data.readBy.$uid" to FieldValue.serverTimestamp())
                )
            } else {
                Log.v(TAG, "markMessageRead: already set for ${'$'}uid, skipping")
            }
            null
        }
    }

    fun renameRoom(
        roomId: String,
        newTitle: String,
        onComplete: (Boolean) -> Unit
    ) {
        // Only data.title is changed; the rest of the room data map is left as it is.
        roomsCol.document(roomId)
            .update(mapOf("data.title" to newTitle))
            .addOnSuccessListener { onComplete(true) }
            .addOnFailureListener { onComplete(false) }
    }

    /* ============================
     * SEND MESSAGE
     * ============================ */
    fun sendMessage(
        roomId: String,
        senderUid: String,
        senderName: String?,
        text: String,
        onComplete: (Boolean) -> Unit
    ) {

        Log.d(TAG, "sendMessage: roomId=$roomId sender=$senderUid text='${'$'}text'")

        // createdAt is the device clock at send time, and deliveredTo and readBy start empty so
        // the mark methods can add to them.
        val messageData = hashMapOf(
            "data" to hashMapOf(
                "senderUid" to senderUid,
                "senderName" to senderName,
                "text" to text,
                "createdAt" to Timestamp.now(),
                "deliveredTo" to emptyList<String>(),
                "readBy" to HashMap<String, Any?>()
            )
        )

        val roomRef = roomsCol.document(roomId)

        // The room summary update is started only after the message is stored, but it is not
        // awaited, so onComplete(true) reflects only the message write.
        roomRef.collection("messages")
            .add(messageData)
            .addOnSuccessListener {
                // 🔹 Actualizar lastMessage y lastMessageAt en el room
                roomRef.update(
                    mapOf(
                        "data.lastMessage" to text,
                        "data.lastMessageAt" to Timestamp.now()
                    )
                )
                Log.d(TAG, "sendMessage: success")
                onComplete(true)
            }
            .addOnFailureListener {
                Log.e(TAG, "sendMessage: failure", it)
                onComplete(false)
            }
    }

    fun setRoomPhoto(
        context: Context,
        roomId: String,
        imageUri: Uri,
        onComplete: (Boolean) -> Unit
    ) {
        Log.d(TAG, "setRoomPhoto: roomId=${'$'}roomId uri=${'$'}imageUri")

        val storage = FirebaseStorage.getInstance()
        // The path chat_rooms/<roomId>/photo.jpg means a new upload replaces the previous photo of
        // the same room.
        val photoRef = storage.reference
            .child("chat_rooms/$roomId/photo.jpg")

        // After the upload succeeds, onUploadSuccess fetches the download URL and writes it to the
        // room; any upload failure reports false right away.
        photoRef.putFile(imageUri)
            .addOnSuccessListener { task ->
                onUploadSuccess(photoRef, this, roomId, onComplete, task)
            }
            .addOnFailureListener {
                onComplete(false)
            }
    }

    companion object {
        // Static entry points of the chat callbacks (ChatDocumentCallback, ChatReferenceCallback,
        // ChatFailureListener, SuccessDispatcher): each does what the matching step above does.
        @JvmStatic
        fun deleteRoomMessages(repo: ChatRepository, roomId: String, roomRef: DocumentReference, onComplete: Function1<Any?, Any?>, snap: QuerySnapshot): Any {
            // Wraps the untyped callback so it matches the Boolean callback of the private
            // deleteRoomMessages, then runs that step unchanged.
            repo.deleteRoomMessages(roomId, roomRef, { ok -> onComplete(ok) }, snap)
            return Unit
        }

        /** A message was added: the room's last message is updated and the send reported. */
        @JvmStatic
        fun updateLastMessage(roomRef: DocumentReference, text: String, repo: ChatRepository, onComplete: Function1<Any?, Any?>, added: DocumentReference): Any {
            // Same summary update as in sendMessage, not awaited before reporting success; the
            // added reference is not used.
            roomRef.update(mapOf("data.lastMessage" to text, "data.lastMessageAt" to Timestamp.now()))
            Log.d(repo.TAG, "sendMessage: success")
            onComplete(true)
            return Unit
        }

        /**
         * Reports the generated room id, matching the success branch of createRoom.
         */
        @JvmStatic
        fun onRoomCreated(repo: ChatRepository, onComplete: Function1<Any?, Any?>, ref: DocumentReference): Any {
            Log.d(repo.TAG, "createRoom: success id=${ref.id}")
            onComplete(ref.id)
            return Unit
        }

        /**
         * Reports true once data.photoUrl has been written.
         */
        @JvmStatic
        fun onSetRoomPhotoUpdated(repo: ChatRepository, onComplete: Function1<Any?, Any?>, unused: Void?): Any {
            Log.d(repo.TAG, "setRoomPhoto: photoUrl updated")
            onComplete(true)
            return Unit
        }

        /**
         * Reports false when writing data.photoUrl fails.
         */
        @JvmStatic
        fun onRoomPhotoUpdateError(repo: ChatRepository, onComplete: Function1<Any?, Any?>, e: Exception) {
            Log.e(repo.TAG, "setRoomPhoto: update failed", e)
            onComplete(false)
        }

        /**
         * Reports false when the message could not be added.
         */
        @JvmStatic
        fun onSendMessageFailure(repo: ChatRepository, onComplete: Function1<Any?, Any?>, e: Exception) {
            Log.e(repo.TAG, "sendMessage: failure", e)
            onComplete(false)
        }

        /**
         * Reports null rather than false, so createRoom callers receive no id on failure.
         */
        @JvmStatic
        fun onCreateRoomFailure(repo: ChatRepository, onComplete: Function1<Any?, Any?>, e: Exception) {
            Log.e(repo.TAG, "createRoom: failure", e)
            onComplete(null)
        }

        /**
         * Passes the result to the callback unchanged.
         */
        @JvmStatic
        fun forwardRoomReferenceResult(callback: Function1<Any?, Any?>, result: Any?) { callback(result) }

        /**
         * Passes the rename result to the callback unchanged.
         */
        @JvmStatic
        fun forwardRenameRoomResult(callback: Function1<Any?, Any?>, result: Any?) { callback(result) }

        /**
         * Passes the deletion result to the callback unchanged.
         */
        @JvmStatic
        fun forwardDeleteMessagesResult(callback: Function1<Any?, Any?>, result: Any?) { callback(result) }

        /** The room photo is uploaded: its download URL is stored as the room's data.photoUrl. */
        @JvmStatic
        fun onUploadSuccess(
            photoRef: StorageReference,
            repo: ChatRepository,
            roomId: String,
            onComplete: (Boolean) -> Any?,
            task: UploadTask.TaskSnapshot,
        ) {
                // The download URL is requested only after the upload finishes. Both this request
                // and the following room update report false on failure, so onComplete runs once
                // on every path.
                photoRef.downloadUrl.addOnSuccessListener { uri ->

                    repo.roomsCol.document(roomId)
                        .update(mapOf("data.photoUrl" to uri.toString()))
                        .addOnSuccessListener {
                            Log.d(repo.TAG, "setRoomPhoto: photoUrl updated")
                            onComplete(true)
                        }
                        .addOnFailureListener {
                            Log.e(repo.TAG, "setRoomPhoto: update failed", it)
                            onComplete(false)
                        }
                }
                    .addOnFailureListener {
                        onComplete(false)
                    }
        }
    }
}
