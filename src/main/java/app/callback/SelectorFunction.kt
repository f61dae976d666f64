package app.callback

import android.util.Log

import com.google.firebase.firestore.RealtimePipeline
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Ordering
import com.google.firebase.firestore.pipeline.SortStage
import com.google.firebase.firestore.pipeline.Stage
import com.google.firebase.firestore.pipeline.evaluation.a
import com.google.firebase.firestore.pipeline.evaluation.b
import com.google.firebase.firestore.pipeline.evaluation.c
import com.google.firebase.firestore.pipeline.evaluation.f
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem

import app.controller.ConstraintController
import app.db.DatabaseStatement
import app.element.Element
import app.literal.Literal

import java.util.Locale

// Several small callbacks merged into one class; the selector picks the behaviour.
class SelectorFunction(val selector: Int) : (Any?) -> Any? {

    /**
     * The handler is not kept; this constructor always selects behaviour 0.
     */
    constructor(handler: ConfigHandler) : this(0)

    override fun invoke(input: Any?): Any? {
        return when (selector) {
            0 -> {
                val config = input as Config
                throw NotImplementedError()
            }
            1 -> (input as DatabaseStatement).step()
            2 -> {
                val xs = input as DatabaseStatement
                // Reading stops when step() returns false, so an empty result gives an empty list;
                // column 0 is read as Long and narrowed with toInt(), which wraps values outside
                // Int range.
                buildList { while (xs.step()) add(xs.getLong(0).toInt()) }
            }
            3 -> (input as ConstraintController).javaClass.simpleName
            4 -> {
                val ch = input as Channel
                ch.name.lowercase()
            }
            5 -> (input as String).trim()
            6 -> (input as String).isNotEmpty()
            7 -> {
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
                val item = input as Byte
                "%02x".format(item)
            }
            12 -> {
                val data = input as Map<String, Any?>
                val mediaType = (data["mediaType"] as? String)?.lowercase()
                val contentId = (data["contentId"] as? Number)?.toInt()
                val boosts = (data["boosts"] as? Number)?.toInt() ?: 0
                // Without a string mediaType and a numeric contentId the result is null; boosts
                // defaults to 0. For mediaType "Movie", contentId 42.0 and boosts 3 the result is
                // "movie:42" to 3.
                if (mediaType != null && contentId != null) {
                    "$mediaType:$contentId" to boosts
                } else {
                    null
                }
            }
            13 -> {
                val data = input as Map<String, Any?>
                (data["status"] as? String)?.lowercase(Locale.getDefault()) == "pendente"
            }
            14 -> {
                val data = input as Map<String, Any?>
                val mediaType = (data["mediaType"] as? String)?.lowercase(Locale.getDefault()).orEmpty()
                // A missing contentId becomes -1, which the second >= 0 check of selector 15
                // rejects.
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
            17 -> (input as ContentItem).title ?: "<sem titulo>"
            18 -> (input as ContentItem).title ?: "<sem titulo>"
            19 -> (input as ContentItem).title ?: "<sem titulo>"
            20 -> (input as ContentItem).title ?: "<sem titulo>"
            21 -> {
                val conversionCandidate = input as Element
                // Any Element other than a Literal maps to null.
                if (conversionCandidate is Literal) conversionCandidate else null
            }
            22 -> {
                val item = input as Byte
                "%02x".format(item)
            }
            23 -> RealtimePipeline.a(input as Stage)
            24 -> SortStage.b(input as Ordering)
            25 -> a(input as List<*>)
            26 -> f(input as List<*>)
            27 -> c(input as List<*>)
            28 -> a(input as MutableDocument)
            else -> b(input as List<*>)
        }
    }
}
