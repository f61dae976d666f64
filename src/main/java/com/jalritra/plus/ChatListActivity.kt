/*
 * Shows the chat rooms from ChatRepository in a list that stays live only while the screen is
 * started. onStart subscribes through listenRooms and onStop removes the subscription, so each new
 * start replaces the adapter's source with fresh results. Whether the add button shows depends on
 * the isAdmin flag of the user's Firestore document, which onCreate reads once. Taps, long presses
 * and picked images go to callback objects built with this activity and a number that picks their
 * action.
 */
package com.jalritra.plus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.ChatListClickListener
import app.callbacks.ChatPhotoPickerCallback
import app.callbacks.ChatRoomCallback
import app.download.MediaListAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.jalritra.app.R
import com.jalritra.plus.repository.ChatRepository

class ChatListActivity : AppCompatActivity() {

    @JvmField val repository = ChatRepository()
    /**
     * Non-null only between onStart and onStop.
     */
    private var roomsListener: ListenerRegistration? = null
    var isLoading = false
    var isAdmin = false
    @JvmField var pendingUid: String? = null
    @JvmField var pendingImageUri: Uri? = null

    lateinit var recycler: RecyclerView
    lateinit var roomsAdapter: MediaListAdapter
    lateinit var emptyText: TextView
    /**
     * These getters read lateinit fields and throw if used before onCreate assigns them.
     */
    val adapter: MediaListAdapter get() = roomsAdapter
    val empty: TextView get() = emptyText
    /** The room options' photo (ChatPhotoPickerCallback 0) and the new chat's photo (1). */
    @JvmField val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { ChatPhotoPickerCallback(this, 0).onActivityResult(it) }

    /**
     * Launchers are registered as field initializers, which meets the Activity Result API rule
     * that registration happens before the activity is started.
     */
    @JvmField val pickFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { ChatPhotoPickerCallback(this, 1).onActivityResult(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)

        supportActionBar?.title = "Chats"

        recycler = findViewById(R.id.recyclerRooms)
        recycler.layoutManager = LinearLayoutManager(this)
        // A tap opens the room (ChatRoomCallback 0); a long press shows the room options (4).
        roomsAdapter = MediaListAdapter(ChatRoomCallback(this, 0), ChatRoomCallback(this, 4))
        recycler.adapter = roomsAdapter

        val fab = findViewById<FloatingActionButton>(R.id.fabAddRoom)
        // The button stays hidden when no user is signed in or the user read fails.
        val updateFab: (Boolean) -> Unit = { isAdmin ->
            fab.visibility = if (isAdmin) View.VISIBLE else View.GONE
            isLoading = isAdmin // ChatRoomCallback 4 shows the room options only to admins
        }
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            updateFab(false)
        } else {
            FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .addOnSuccessListener { doc -> updateFab(doc.getBoolean("isAdmin") ?: false) }
                .addOnFailureListener { updateFab(false) }
        }

        // The add button opens the "new chat" dialog.
        fab.setOnClickListener(ChatListClickListener(this, 1))

        // onStart runs after onCreate, so this is set before the room listener first uses it.
        emptyText = findViewById(R.id.textEmpty)
    }

    override fun onStart() {
        super.onStart()
        roomsListener = repository.listenRooms { rooms ->
            roomsAdapter.source = rooms
            roomsAdapter.notifyDataSetChanged()
            // The empty-state text shows only when the latest snapshot has no rooms.
            emptyText.visibility = if (rooms.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        roomsListener?.remove()
        roomsListener = null
    }

    companion object {
        const val DEFAULT_INT = 0
        const val DEFAULT_VALUE = 0
    }
}
