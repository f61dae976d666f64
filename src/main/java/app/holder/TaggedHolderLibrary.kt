package app.holder

import android.graphics.BitmapFactory
import android.net.Uri
import android.security.identity.IdentityCredential
import android.security.identity.PresentationSession
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Pair
import com.jalritra.plus.tv.ExtrasProducer
import com.jalritra.plus.tv.FactoryProducer
import com.jalritra.plus.tv.OwnerProducer
import app.backend.TaskBackend
import app.cue.BitmapCue
import app.cue.CueIndex
import app.cue.TextCue
import app.executor.ExecutorHolder
import app.extras.ModelExtras
import app.guard.TaskGuard
import app.inject.Provider
import app.provider.ModelProvider
import app.reflect.ClassMapping
import app.resolve.Resolvable
import app.scheduler.TaskScheduler
import app.source.CueSource
import app.store.StoreTask
import app.timeline.CueSpan
import app.timeline.CueStyle
import app.timeline.CueTimeline
import app.util.Checks
import java.security.Signature
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.Mac

/**
 * Library roles of the class-merged [TaggedHolder] (media3 subtitle cue timeline, lifecycle
 * view-model lazy, biometric crypto object, Dagger-style provider, font request), moved here
 * unchanged: no project file builds these roles, and they name internals the served libraries do
 * not expose, so this class is left out of the build.
 */
class TaggedHolderLibrary : CueIndex, CueSource, Resolvable {
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var fifth: Any? = null

    constructor(
        modelClass: kotlin.jvm.internal.e_2,
        ownerProducer: OwnerProducer,
        factoryProducer: FactoryProducer,
        extrasProducer: ExtrasProducer
    ) {
        // fifth stays null here so that getValue creates the model on first access.
        this.kind = 2
        this.first = modelClass
        this.second = ownerProducer
        this.third = factoryProducer
        this.fourth = extrasProducer
    }

    constructor(
        root: CueTimeline,
        styles: HashMap<*, *>,
        regions: HashMap<*, *>,
        images: HashMap<*, *>
    ) {
        this.kind = 6
        this.first = root
        this.fourth = regions
        this.fifth = images
        // Styles are exposed read-only, while regions and images keep the caller's maps.
        this.third = Collections.unmodifiableMap(styles)
        // The TreeSet sorts and deduplicates the event times, so the array stored in second is
        // strictly ascending, as the binary search in findIndex requires.
        val treeSet = TreeSet<Long>()
        root.collectEventTimes(treeSet, false)
        val times: LongArray = LongArray(treeSet.size)
        val iterator: MutableIterator<Long> = treeSet.iterator()
        var i: Int = 0
        while (iterator.hasNext()) {
            times[i] = (iterator.next() as Long)
            i++
        }
        this.second = times
    }

    constructor(
        authority: String,
        packageName: String,
        query: String?,
        certificates: List<*>
    ) {
        this.kind = 7
        this.second = authority
        this.third = packageName
        this.fourth = query
        this.first = certificates
        // Cache key built from the three fields; a null query shows as "null", so ("a", "p", null)
        // gives "a-p-null".
        this.fifth = authority + "-" + packageName + "-" + query
    }

    /**
     * Each crypto constructor fills exactly one slot and leaves the others null.
     */
    constructor(signature: Signature) {
        this.kind = 1
        this.first = signature
    }

    constructor(cipher: Cipher) {
        this.kind = 1
        this.second = cipher
    }

    constructor(mac: Mac) {
        this.kind = 1
        this.third = mac
    }

    constructor(credential: IdentityCredential) {
        this.kind = 1
        this.fourth = credential
    }

    constructor(session: PresentationSession) {
        this.kind = 1
        this.fifth = session
    }

    constructor(uri: Uri) {
        this.kind = 0
        this.first = uri
    }

    override fun findIndex(timeUs: Long): Int {
        val binarySearch: Int = Checks.binarySearch(this.second as LongArray, timeUs, false)
        // A search result at or past the end of the times array is reported as -1.
        if (binarySearch < (this.second as LongArray).size) {
            return binarySearch
        }
        return -1
    }

    override fun buildCues(timeUs: Long): MutableList<Any?> {
        var index: Int
        val root: CueTimeline = this.first as CueTimeline
        val globalStyles: Map<*, *> = this.third as Map<*, *>
        val hashMap: HashMap<*, *> = this.fourth as HashMap<*, *>
        val hashMap2: HashMap<*, *> = this.fifth as HashMap<*, *>
        val arrayList = ArrayList<Any?>()
        root.collectImageRegions(timeUs, root.regionId, arrayList)
        val treeMap = TreeMap<Any?, Any?>()
        root.collectTextRegions(timeUs, false, root.regionId, treeMap)
        root.applyStyles(timeUs, globalStyles, hashMap, root.regionId, treeMap)
        val arrayList2 = ArrayList<Any?>()
        val it: MutableIterator<*> = arrayList.iterator()
        while (it.hasNext()) {
            val pair: Pair<*, *> = it.next() as Pair<*, *>
            // Image regions without encoded data in fifth produce no cue.
            val str: String? = hashMap2.get(pair.second) as String?
            if (str == null) {
                continue
            } else {
                // Flag 0 is Base64.DEFAULT.
                val decode: ByteArray? = Base64.decode(str, 0)
                val decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode!!.size)
                val squareBitmapCue = hashMap.get(pair.first) as CueStyle
                arrayList2.add(
                    BitmapCue(
                        null,
                        null,
                        null,
                        decodeByteArray,
                        squareBitmapCue.line,
                        0,
                        squareBitmapCue.lineAnchor,
                        squareBitmapCue.position,
                        0,
                        Int.MIN_VALUE,
                        -3.4028235E38f,
                        squareBitmapCue.width,
                        squareBitmapCue.height,
                        false,
                        -16777216,
                        squareBitmapCue.verticalType,
                        0.0f,
                        0
                    )
                )
            }
        }
        // Text cues follow all image cues in the result, in the TreeMap's key order.
        for (next in treeMap.entries) {
            val squareTextCue: CueStyle = hashMap.get(next.key) as CueStyle
            val textCue: TextCue = next.value as TextCue
            val spannableStringBuilder: SpannableStringBuilder? =
                textCue.text as SpannableStringBuilder?
            val spans: Iterator<*> =
                spannableStringBuilder!!.getSpans(0, spannableStringBuilder.length,
                    CueSpan::class.java).iterator()
            while (spans.hasNext()) {
                val span: CueSpan = spans.next() as CueSpan
                // Removing a span's range deletes the text it covers.
                spannableStringBuilder.replace(
                    spannableStringBuilder.getSpanStart(span),
                    spannableStringBuilder.getSpanEnd(span),
                    ""
                )
            }
            // Collapse runs of spaces, then trim spaces around line breaks and at both ends
            var position = 0
            while (position < spannableStringBuilder.length) {
                if (spannableStringBuilder.get(position) == ' ') {
                    var end = position + 1
                    val start = end
                    while (end < spannableStringBuilder.length && spannableStringBuilder.get(
                            end
                        ) == ' '
                    ) {
                        end++
                    }
                    val count = end - start
                    // Deleting count characters starting at position keeps exactly one space, so
                    // three spaces become one. Later steps rely on at most one space per run.
                    if (count > 0) {
                        spannableStringBuilder.delete(position, count + position)
                    }
                }
                position++
            }
            // After collapsing, at most one leading space can remain.
            if (spannableStringBuilder.length > 0 && spannableStringBuilder.get(0) == ' ') {
                spannableStringBuilder.delete(0, 1)
            }
            index = 0
            while (index < spannableStringBuilder.length - 1) {
                if (spannableStringBuilder.get(index) == '\n' && spannableStringBuilder.get(index + 1) == ' ') {
                    // After collapsing, at most one space can follow a newline, so deleting one is
                    // enough.
                    spannableStringBuilder.delete(index + 1, index + 2)
                }
                index++
            }
            // The trailing space goes before the trailing-newline check, so "x\n " ends as "x".
            if (spannableStringBuilder.length > 0 && spannableStringBuilder.get(spannableStringBuilder.length - 1) == ' ') {
                spannableStringBuilder.delete(
                    spannableStringBuilder.length - 1,
                    spannableStringBuilder.length
                )
            }
            index = 0
            while (index < spannableStringBuilder.length - 1) {
                if (spannableStringBuilder.get(index) == ' ' && spannableStringBuilder.get(index + 1) == '\n') {
                    spannableStringBuilder.delete(index, index + 1)
                }
                index++
            }
            // Only one trailing newline is removed.
            if (spannableStringBuilder.length > 0 && spannableStringBuilder.get(spannableStringBuilder.length - 1) == '\n') {
                spannableStringBuilder.delete(
                    spannableStringBuilder.length - 1,
                    spannableStringBuilder.length
                )
            }
            val line = squareTextCue.line
            val lineType = squareTextCue.lineType
            textCue.line = line
            textCue.lineType = lineType
            textCue.lineAnchor = squareTextCue.lineAnchor
            textCue.position = squareTextCue.position
            // Cue size takes the region width.
            textCue.size = squareTextCue.width
            val textSize = squareTextCue.textSize
            val textSizeType = squareTextCue.textSizeType
            textCue.textSize = textSize
            textCue.textSizeType = textSizeType
            textCue.verticalType = squareTextCue.verticalType
            arrayList2.add(textCue.build())
        }
        return arrayList2
    }

    override fun getTimeUs(i: Int): Long {
        val times = this.second as LongArray
        // Throws ArrayIndexOutOfBoundsException for i outside 0 until size().
        return times[i]
    }

    override fun size(): Int {
        return (this.second as LongArray).size
    }

    override fun get(): Any? {
        // Each call resolves every provider again and returns a new ExecutorHolder.
        val executor = (this.first as Provider<*>).get() as Executor
        val backend = (this.second as Provider<*>).get() as TaskBackend
        val scheduler = (this.third as TaskScheduler).get() as TaskScheduler
        val store = (this.fourth as Provider<*>).get() as StoreTask
        val guard = (this.fifth as Provider<*>).get() as TaskGuard
        return ExecutorHolder(executor, backend, scheduler, store, guard)
    }

    // Creates the view model on first access and caches it in fifth
    override fun getValue(): Any? {
        var model = this.fifth as androidx.lifecycle.t0_2?
        if (model == null) {
            val factory = (this.third as FactoryProducer).invoke() as androidx.lifecycle.w0_2
            val store = (this.second as OwnerProducer).invoke() as androidx.lifecycle.z0_2
            model = ModelProvider(
                store,
                factory,
                (this.fourth as ExtrasProducer).invoke() as ModelExtras
            ).provide(ClassMapping.javaClassOf(this.first as kotlin.jvm.internal.e_2))
            this.fifth = model
        }
        return model
    }

}
