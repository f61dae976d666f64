/*
 * Dispatches on the integer selector to one of several unrelated one-argument conversions. Each
 * branch casts its input to the type it expects, so a wrong input type throws ClassCastException,
 * and an unmatched selector throws IllegalArgumentException. Results are strings, booleans, pairs,
 * null, or Unit for branches that only log or discard.
 */
package app.callback

import android.util.Log

import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem


import java.util.Locale

// Several small callbacks merged into one class; the selector picks the behaviour.
class SelectorFunction(val selector: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (selector) {
            4 -> {
                // lowercase() without a locale uses the root locale, unlike selectors 13 and 14.
                val ch = input as Channel
                ch.name.lowercase()
            }
            5 -> (input as String).trim()
            6 -> (input as String).isNotEmpty()
            7 -> {
                // The input is cast and then discarded, so this branch only checks the type before
                // returning Unit.
                val enabled = input as Boolean
                Unit
            }
            8 -> {
                val error = input as Throwable
                Log.e("DetalhesFilmeLog", "Xtream get_vod_info failed", error)
                Unit
            }
            9 -> {
                val error = input as Throwable
                Log.e("DetalhesSeriesLog", "Xtream get_series_info failed", error)
                Unit
            }
            10 -> {
                val version = input as Void?
                Log.d("AppVersion", "Versão salva com sucesso")
                Unit
            }
            11 -> {
                // For example, 10 gives "0a", and -1 gives "ff" because %x on a Byte prints its
                // unsigned form.
                val item = input as Byte
                "%02x".format(item)
            }
            12 -> {
                val data = input as Map<String, Any?>
                // For example, "Movie" with 42.0 and no boosts gives "movie:42" to 0.
                val mediaType = (data["mediaType"] as? String)?.lowercase()
                val contentId = (data["contentId"] as? Number)?.toInt()
                val boosts = (data["boosts"] as? Number)?.toInt() ?: 0
                if (mediaType != null && contentId != null) {
                    "$mediaType:$contentId" to boosts
                } else {
                    // This null is returned when the type is missing or not a String, or the id is
                    // not a Number.
                    null
                }
            }
            13 -> {
                // A missing or non-string status gives false.
                val data = input as Map<String, Any?>
                (data["status"] as? String)?.lowercase(Locale.getDefault()) == "pendente"
            }
            14 -> {
                val data = input as Map<String, Any?>
                // A missing type becomes "" and a missing id becomes -1, which selector 15
                // rejects.
                val mediaType = (data["mediaType"] as? String)?.lowercase(Locale.getDefault()).orEmpty()
                val contentId = (data["contentId"] as? Number)?.toInt() ?: -1
                mediaType to contentId
            }
            15 -> {
                val item = input as Pair<String, Int>
                item.second >= 0
            }
            16 -> {
                val item = input as ContentItem
                Unit
            }
            // Selectors 17 to 20 all return the title, or a fixed placeholder when it is null.
            17 -> (input as ContentItem).title ?: "<sem titulo>"
            18 -> (input as ContentItem).title ?: "<sem titulo>"
            19 -> (input as ContentItem).title ?: "<sem titulo>"
            20 -> (input as ContentItem).title ?: "<sem titulo>"
            22 -> {
                val item = input as Byte
                "%02x".format(item)
            }
            // Selectors 0 to 3, 21 and 23 and above are library internals (Room statements,
            // WorkManager, Firestore pipelines), kept in SelectorFunctionLibrary.
            else -> throw IllegalArgumentException("no branch for selector $selector")
        }
    }
}
