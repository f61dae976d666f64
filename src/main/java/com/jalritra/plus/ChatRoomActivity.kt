/*
 * Shows one chat room and keeps its messages live only while the screen is visible: onStart
 * subscribes through ChatRepository.listenMessages and onStop removes that registration, so each
 * start gets exactly one listener. onCreate reads the room id and title from the intent, finishing
 * at once without an id, and wires the adapter, send and back buttons and the room photo read.
 * Incoming message lists go to a CallbackDispatcher built with the signed-in uid, and the two
 * pending sets record which receipts were already sent. Tapping a message opens showMessage.
 */
package com.jalritra.plus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ads.CallbackDispatcher
import app.callbacks.ChatRoomCallback2
import app.callbacks.ChatSendClickListener
import app.callbacks.PhotoLoadCallback
import app.feed.ChatAdapter

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.jalritra.app.R
import com.jalritra.plus.repository.ChatMessage
import com.jalritra.plus.repository.ChatRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One chat room: live messages (marked delivered and read for the signed-in user as they
 * arrive), the room's title and photo, and the send box. Opened with the extras "roomId" and
 * "roomTitle".
 */
class ChatRoomActivity : AppCompatActivity() {

    /**
     * Log tag used for the listener start.
     */
    val tag = "ChatRoomActivityLog"
    /**
     * One repository for the screen's lifetime; chatRepository is a read-only alias.
     */
    val repository = ChatRepository()
    val chatRepository: ChatRepository get() = repository
    /**
     * Stays empty when onCreate finished early, which onStart checks before subscribing.
     */
    var roomId: String = ""

    lateinit var adapter: ChatAdapter
    lateinit var recycler: RecyclerView
    lateinit var input: EditText

    /** Message ids whose delivered/read receipt was already sent from this screen. */
    val deliveredPending: MutableSet<String> = HashSet()
    /**
     * Same for read receipts.
     */
    val readPending: MutableSet<String> = HashSet()

    /**
     * Held so onStop can remove it; null while stopped.
     */
    private var messagesListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)

        val id = intent.getStringExtra("roomId")
        // Without a room there is nothing to show.
        if (id.isNullOrBlank()) {
            finish()
            return
        }
        roomId = id
        val title = intent.getStringExtra("roomTitle") ?: "Chat"
        supportActionBar?.title = title
        findViewById<TextView>(R.id.textRoomTitle).text = title

        // Empty when signed out, so the adapter has no uid to mark own messages.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        recycler = findViewById(R.id.recyclerMessages)
        // Stacking from the end keeps the newest messages at the bottom in view.
        recycler.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        val onMessage = ChatRoomCallback2(this, 0)
        // A message tap is forwarded to ChatRoomCallback2.
        adapter = ChatAdapter(uid) { message -> onMessage.invoke(message) }
        recycler.adapter = adapter

        input = findViewById(R.id.editMessage)
        // The same listener class with 1 for send and 0 for back.
        findViewById<android.view.View>(R.id.buttonSend).setOnClickListener(ChatSendClickListener(this, 1))
        findViewById<android.view.View>(R.id.buttonBack).setOnClickListener(ChatSendClickListener(this, 0))

        // The room photo comes from chat_rooms/{roomId} data.photoUrl.
        val photo = findViewById<ImageView>(R.id.imageRoom)
        // The room document read only once in onCreate; its result goes to PhotoLoadCallback with
        // the photo view.
        val onRoom = PhotoLoadCallback(this, photo, 0)
        FirebaseFirestore.getInstance().collection("chat_rooms").document(roomId).get()
            .addOnSuccessListener { doc -> onRoom.invoke(doc) }
    }

    override fun onStart() {
        super.onStart()
        // Guards against subscribing when onCreate finished without a room.
        if (roomId.isEmpty()) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // The uid may be null here when signed out.
        val onMessages = CallbackDispatcher(8, this, uid)
        Log.d(tag, "listenMessages start room=$roomId")
        messagesListener = repository.listenMessages(roomId) { msgs -> onMessages.invoke(msgs) }
    }

    override fun onStop() {
        super.onStop()
        // Removing on stop and re-subscribing on start avoids stacking listeners and stops updates
        // in the background.
        messagesListener?.remove()
        messagesListener = null
    }

    /** Details of one message: sender, time and text, with a copy button. */
    fun showMessage(message: ChatMessage) {
        // createdAt is taken as epoch milliseconds, e.g. 0 prints 01/01/1970 plus the zone offset.
        val time = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(message.createdAt))
        // A null or blank sender name shows "Usuário".
        val sender = message.senderName?.takeIf { it.isNotBlank() } ?: "Usuário"
        AlertDialog.Builder(this)
            .setTitle("$sender · $time")
            .setMessage(message.text)
            .setPositiveButton("Copiar") { _, _ ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("mensagem", message.text))
            }
            .setNegativeButton("Fechar", null)
            .show()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
