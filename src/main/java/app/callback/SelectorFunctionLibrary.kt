package app.callback

import com.google.firebase.firestore.RealtimePipeline
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Ordering
import com.google.firebase.firestore.pipeline.SortStage
import com.google.firebase.firestore.pipeline.Stage
import com.google.firebase.firestore.pipeline.evaluation.a
import com.google.firebase.firestore.pipeline.evaluation.b
import com.google.firebase.firestore.pipeline.evaluation.c
import com.google.firebase.firestore.pipeline.evaluation.f
import app.controller.ConstraintController
import app.db.DatabaseStatement
import app.element.Element
import app.literal.Literal

/**
 * Library-internal branches of the merged lambda [SelectorFunction] (Room statements, WorkManager
 * constraint controllers, Firestore pipeline stages and evaluation), moved here unchanged: no
 * project file uses these selectors, and the served libraries and the Firestore stand-in have none
 * of what they name, so this class is left out of the build. The last branch takes every selector
 * not listed.
 */
class SelectorFunctionLibrary(val selector: Int) : (Any?) -> Any? {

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
            21 -> {
                val conversionCandidate = input as Element
                // Any Element other than a Literal maps to null.
                if (conversionCandidate is Literal) conversionCandidate else null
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
