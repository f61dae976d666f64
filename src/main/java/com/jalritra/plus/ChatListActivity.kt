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

import app.download.MediaListAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.jalritra.app.R
import com.jalritra.plus.repository.ChatRepository

class ChatListActivity : AppCompatActivity() {

    private val repository = ChatRepository()
    private var roomsListener: ListenerRegistration? = null
    private var isLoading = false
    private var pendingUid: String? = null
    private var pendingImageUri: Uri? = null

    private lateinit var recycler: RecyclerView
    private lateinit var roomsAdapter: MediaListAdapter
    private lateinit var emptyText: TextView
    /**
     * Picked media is not used: both result callbacks are empty.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { _ ->
    }

    private val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { _ ->
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)

        supportActionBar?.title = "Chats"

        recycler = findViewById(R.id.recyclerRooms)
        recycler.layoutManager = LinearLayoutManager(this)
        roomsAdapter = MediaListAdapter(
            onClick = { item -> startActivity(Intent(this, ChatRoomActivity::class.java).apply { putExtra("roomId", item.title) }) },
            onLongClick = { item -> Toast.makeText(this, "Segure para apagar conversa: ${item.title}", Toast.LENGTH_SHORT).show() }
        )
        recycler.adapter = roomsAdapter

        val fab = findViewById<FloatingActionButton>(R.id.fabAddRoom)
        // The add button shows only for admins. Signed-out users, a missing isAdmin field, or a
        // failed read all hide it.
        val updateFab: (Boolean) -> Unit = { isAdmin ->
            fab.visibility = if (isAdmin) View.VISIBLE else View.GONE
        }
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            updateFab(false)
        } else {
            FirebaseFirestore.getInstance().collection("users").document(uid).get()
                .addOnSuccessListener { doc -> updateFab(doc.getBoolean("isAdmin") ?: false) }
                .addOnFailureListener { updateFab(false) }
        }

        fab.setOnClickListener {
            startActivity(Intent(this, PartnersActivity::class.java))
        }

        emptyText = findViewById(R.id.textEmpty)
    }

    override fun onStart() {
        super.onStart()
        // The rooms listener lives from onStart to onStop, so updates arrive only while the screen
        // is visible. Each restart attaches exactly one new listener.
        roomsListener = repository.listenRooms { rooms ->
            roomsAdapter.submitList(rooms)
            // The empty message is shown only when the latest snapshot has no rooms.
            emptyText.visibility = if (rooms.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        roomsListener?.remove()
        // Clearing the reference means a stop without a matching start does not remove the
        // listener twice.
        roomsListener = null
    }
}
