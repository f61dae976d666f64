package com.jalritra.plus

import android.content.Context

/** The signed-in user's role as kept on the device ("user" when none is stored). */
object SessionManager {
    @JvmStatic
    fun getRole(context: Context): String =
        context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("role", null) ?: "user"
}
