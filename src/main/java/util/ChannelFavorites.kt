package util

import android.content.Context
import org.json.JSONArray

/**
 * Favourite live channels kept on the device (prefs "favorite_channels", key "ids": a JSON array
 * of channel ids in the order they were added).
 */
object ChannelFavorites {
    private const val PREFS = "favorite_channels"
    private const val KEY = "ids"

    @JvmStatic
    fun ids(ctx: Context): List<String> {
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (_: Exception) {
            emptyList()
        }
    }

    @JvmStatic
    fun isFavorite(ctx: Context, channelId: String): Boolean = ids(ctx).contains(channelId)

    @JvmStatic
    fun isFavoriteChannel(ctx: Context, channelId: String): Boolean = isFavorite(ctx, channelId)

    /** Adds or removes the channel and returns the new state. */
    @JvmStatic
    fun toggleFavorite(ctx: Context, channelId: String): Boolean {
        val list = ids(ctx).toMutableList()
        val nowFavorite = !list.remove(channelId)
        if (nowFavorite) list.add(channelId)
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, JSONArray(list).toString()).apply()
        return nowFavorite
    }
}

fun getFavoriteChannelIds(ctx: Context): List<String> = ChannelFavorites.ids(ctx)
