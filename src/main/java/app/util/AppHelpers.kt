/*
 * Gathers stateless helpers: protobuf size sums built on CodedOutputStream, small integer
 * formulas, string concatenation and logging shortcuts, and thin wrappers over Glide, Firestore,
 * Parcel, Bundle and HashMap. No helper keeps state between calls, but several mutate the
 * StringBuilder, map, bundle or parcel they are given.
 */
package app.util

import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.BaseRequestOptions
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.tasks.Task
import com.google.protobuf.CodedOutputStream
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import java.util.HashMap

/** Small shared helpers. */
object AppHelpers {

    /**
     * Adds the size of the field key for tag to the given addends; tags 1 to 15 cost one byte and
     * tag 16 costs two, so (1, 2, 3, 4) gives 1 + 2 + 3 + 4 = 10.
     */
    fun sumSizeWithVarint(tag: Int, size: Int, other: Int, extra: Int): Int =
        CodedOutputStream.computeTagSize(tag) + size + other + extra

    /**
     * Computes the same thing as sumSizeWithLengthDelimited, sumSizeWithVarintSign and
     * sumSizeWithTag: tag size plus two addends.
     */
    fun sumSizeWithFixed(tag: Int, size: Int, other: Int): Int =
        CodedOutputStream.computeTagSize(tag) + size + other

    fun sumSizeWithLengthDelimited(tag: Int, contentSize: Int, other: Int): Int =
        CodedOutputStream.computeTagSize(tag) + contentSize + other

    fun sumSizeWithVarintSign(tag: Int, size: Int, other: Int): Int =
        CodedOutputStream.computeTagSize(tag) + size + other

    /** Length of [value]'s decimal string plus [extra]. */
    fun digitCountPlus(value: Int, extra: Int): Int = value.toString().length + extra

    fun sumSizeWithTag(tag: Int, size: Int, other: Int): Int =
        CodedOutputStream.computeTagSize(tag) + size + other

    /** a + b - c + d (arithmetic). */
    fun addThenSubtract(a: Int, b: Int, c: Int, d: Int): Int = a + b - c + d

    /** max(a * b / c + d, floor). */
    fun scaledMaxWithFloor(a: Int, b: Int, c: Int, d: Int, floor: Int): Int =
        maxOf(a * b / c + d, floor)

    /** (flag.hashCode() + sum) * mul. */
    fun hashedBooleanProduct(sum: Int, mul: Int, flag: Boolean): Int =
        (sum + flag.hashCode()) * mul

    /** Inflates [layoutRes] with the context of [parent]. */
    fun inflateLayout(parent: ViewGroup, paramName: String, layoutRes: Int, attach: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, attach, attachToRoot)

    /** Glide: load(url).placeholder(placeholderRes) for [view]. */
    @JvmStatic
    fun loadImageWithPlaceholder(view: ImageView, url: String, placeholderRes: Int): com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> =
        Glide.with(view).load(url).placeholder(placeholderRes)

    /** Reads a strong binder as [IObjectWrapper] and recycles the parcel. */
    fun readBinderWrapper(parcel: Parcel): IObjectWrapper {
        // The binder must be read before the parcel is recycled; the caller must not touch the
        // parcel afterwards.
        val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
        parcel.recycle()
        return wrapper
    }

    /** Firebase: collection.document(uid).get(). */
    fun fetchUserDocument(user: FirebaseUser, collection: CollectionReference): Task<DocumentSnapshot> =
        collection.document(user.uid).get()

    /**
     * The lookup uses itemIndex, not index; an itemIndex out of range throws
     * IndexOutOfBoundsException.
     */
    fun getListItem(parser: Any, index: Int, list: List<Any?>, itemIndex: Int): Any? {
        return list[itemIndex]
    }

    /** b + a + c + d as a string. */
    fun concatWithSeparators(a: Int, b: String, c: String, d: String): String =
        StringBuilder(b)
            .append(a).append(c).append(d)
            .toString()

    /**
     * Mutates the caller's builder, and the result is its whole content, including anything
     * already there; builder "x", text "id=", value 7 gives "xid=7".
     */
    fun appendLongAndReturn(value: Long, text: String, sb: StringBuilder): String {
        sb.append(text).append(value)
        return sb.toString()
    }

    /**
     * Only leading and trailing whitespace is removed; an empty field yields an empty string.
     */
    fun readTrimmedText(view: EditText): String = view.text.toString().trim()

    /**
     * Unlike the builder-taking helpers, this leaves sb untouched and puts text first: ("a",
     * builder "b") gives "ab".
     */
    fun concatStringAndBuilder(text: String, sb: StringBuilder): String =
        StringBuilder(text).append(sb).toString()

    /**
     * Appends to the caller's builder in argument order: builder "x" with ("k=", 3, ";") gives
     * "xk=3;".
     */
    fun appendAllParts(sb: StringBuilder, a: String, b: Int, c: String): String {
        sb.append(a).append(b).append(c)
        return sb.toString()
    }

    /** Logs prefix + index under [tag]. */
    fun logWithIndex(index: Int, prefix: String, tag: String) {
        Log.d(tag, StringBuilder(prefix).append(index).toString())
    }

    /**
     * v1 is stored before v2, so if k1 equals k2 the map keeps v2.
     */
    fun putTwoEntries(v1: Int, map: HashMap<String, Int>, k1: String, v2: Int, k2: String) {
        map.put(k1, v1)
        map.put(k2, v2)
    }

    /** Puts the current time in milliseconds under [key]. */
    fun putCurrentTime(bundle: Bundle, key: String) {
        bundle.putLong(key, System.currentTimeMillis())
    }

    /**
     * Always writes under the fixed tag FA at debug level.
     */
    fun logDebugMessage(logger: zzic, message: String) {
        Log.d("FA", message)
    }

    /**
     * The message comes first: ("!", "hi", tag) logs "hi!" at info level.
     */
    fun logConcatenated(concatStart: String, message: String, tag: String) {
        Log.i(tag, message + concatStart)
    }

    /**
     * The appended text stays in the caller's builder after logging.
     */
    fun appendAndLog(sb: StringBuilder, partOne: String, partTwo: Int, tag: String) {
        sb.append(partOne).append(partTwo)
        Log.i(tag, sb.toString())
    }

    /** (value / divisor) * 2 + third. */
    fun halveAndDouble(value: Int, divisor: Int, third: Int): Int {
        // Integer division truncates before doubling, so remainders are lost: (7, 2, 1) gives 3 +
        // 3 + 1 = 7, and (5, 2, 0) gives 4. A divisor of 0 throws ArithmeticException.
        val half = value / divisor
        return half + half + third
    }

    fun sumSizeWithTagAndCount(tag: Int, lengthPrefix: Int, payload: Int, separators: Int): Int =
        CodedOutputStream.computeTagSize(tag) + lengthPrefix + payload + separators

    fun logErrorMessage(logger: zzic, message: String) {
        // The error-level counterpart of logDebugMessage, with the same fixed tag FA.
        Log.e("FA", message)
    }

    /** Log.e(tag, prefix + message). */
    fun logError(prefix: String, message: String, tag: String) {
        android.util.Log.e(tag, StringBuilder(prefix)
            .append(message).toString())
    }

    /**
     * No field tag is added here. lengthSize is measured as an unsigned varint: 0 to 127 cost 1
     * byte, 128 to 16383 cost 2, and negatives cost 5. For example, (300, 1, 5) gives 2 + 1 + 5 =
     * 8.
     */
    fun sumSizeWithLengthVarint(lengthSize: Int, varintSize: Int, payload: Int): Int =
        CodedOutputStream.computeUInt32SizeNoTag(lengthSize) + varintSize + payload
}
