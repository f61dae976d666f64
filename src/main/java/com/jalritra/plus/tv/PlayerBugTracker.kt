package com.jalritra.plus.tv

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date

/**
 * Sistema para rastrear fechamentos inesperados/bugs do player no Firestore.
 * 
 * Estrutura do documento Firestore:
 * ```
 * {
 *   "data": {
 *     "timestamp": Date,
 *     "userId": String (null se não logado),
 *     "deviceModel": String,
 *     "androidVersion": String,
 *     "appVersion": String,
 *     "bugType": String,
 *     "errorMessage": String (opcional),
 *     "errorCode": String (opcional),
 *     "videoUrl": String (opcional, sem query string),
 *     "contentType": String (opcional),
 *     "playbackPosition": Long (ms),
 *     "duration": Long (ms),
 *     "retryAttempts": Int,
 *     "stackTrace": String (opcional),
 *     "additionalInfo": Map<String, Any> (opcional)
 *   }
 * }
 * ```
 */
object PlayerBugTracker {

    private const val TAG = "PlayerBugTracker"
    private const val COLLECTION_NAME = "bugs"

    /**
     * These defaults join manufacturer and model directly; reportPlayerClosedUnexpectedly
     * overrides deviceModel with getDeviceModel().
     */
    data class BugReport(
        val timestamp: Date = Date(),
        val userId: String? = null,
        val deviceModel: String = "${Build.MANUFACTURER} ${Build.MODEL}",
        val androidVersion: String = "${Build.VERSION.SDK_INT}",
        val appVersion: String = "",
        val bugType: String = "",
        val errorMessage: String? = null,
        val errorCode: String? = null,
        val videoUrl: String? = null,
        val contentType: String? = null,
        val playbackPosition: Long = 0L,
        val duration: Long = 0L,
        val retryAttempts: Int = 0,
        val stackTrace: String? = null,
        val additionalInfo: Map<String, Any?>? = null
    )

    /**
     * Monta o modelo do dispositivo a partir do fabricante e do modelo, ignorando partes vazias.
     */
    private fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER?.trim() ?: ""
        val model = Build.MODEL?.trim() ?: ""
        /**
         * Drops blank parts so there is no stray space, e.g. "" and "X1" give "X1"; if both are
         * blank the fallback below is used.
         */
        val name = listOf(manufacturer, model).filter { it.isNotBlank() }.joinToString(" ")
        return if (name.isBlank()) "Unknown Device" else name
    }

    /**
     * Reporta um fechamento inesperado ou bug do player.
     * 
     * @param context Contexto da aplicação
     * @param bugType Tipo de bug
     * @param errorMessage Mensagem de erro, se houver
     * @param errorCode Código de erro, se houver
     * @param videoUrl URL do vídeo (a query string é removida)
     * @param contentType Tipo de conteúdo
     * @param playbackPosition Posição de reprodução quando o erro ocorreu
     * @param duration Duração total do conteúdo
     * @param retryAttempts Número de tentativas
     * @param stackTrace Stack trace do erro, se houver
     * @param additionalInfo Informações adicionais (Map)
     */
    fun reportPlayerClosedUnexpectedly(
        context: Context,
        bugType: String,
        errorMessage: String? = null,
        errorCode: String? = null,
        videoUrl: String? = null,
        contentType: String? = null,
        playbackPosition: Long = 0L,
        duration: Long = 0L,
        retryAttempts: Int = 0,
        stackTrace: String? = null,
        additionalInfo: Map<String, Any?>? = null
    ) {
        // Any failure while building the report is logged and swallowed, so reporting never throws
        // back into the player.
        try {
            // Null when no user is signed in; the report is still sent.
            val userId = FirebaseAuth.getInstance().currentUser?.uid
            val appVersion = try {
                // versionName may be null, and a lookup failure is caught, so both cases become
                // "unknown".
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
            } catch (e: Exception) {
                "unknown"
            }

            val report = BugReport(
                timestamp = Date(),
                userId = userId,
                deviceModel = getDeviceModel(),
                androidVersion = Build.VERSION.SDK_INT.toString(),
                appVersion = appVersion,
                bugType = bugType,
                errorMessage = errorMessage,
                errorCode = errorCode,
                videoUrl = videoUrl?.let { sanitizeUrl(it) }, // Remove a query string
                contentType = contentType,
                playbackPosition = playbackPosition,
                duration = duration,
                retryAttempts = retryAttempts,
                stackTrace = stackTrace,
                additionalInfo = additionalInfo
            )

            saveBugToFirestore(report)
            // Runs once the write is scheduled, before Firestore confirms it, so this line does
            // not prove the bug was saved.
            Log.w(TAG, "Bug reportado: tipo='$bugType', erro='$errorMessage', posição=${playbackPosition}ms")
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao reportar bug", e)
        }
    }

    /**
     * Remove a query string da URL
     */
    private fun sanitizeUrl(url: String): String {
        return try {
            // Cuts at the first '?', so "a/v.m3u8?t=1" becomes "a/v.m3u8"; a URL without '?' is
            // returned unchanged.
            url.substringBefore('?')
        } catch (e: Exception) {
            url
        }
    }

    /**
     * Salva o relatório de bug no Firestore
     */
    private fun saveBugToFirestore(report: BugReport) {
        try {
            val firestore = FirebaseFirestore.getInstance()
            
            // Every field is nested under a single "data" key to match the schema in the class
            // comment; null values are passed through as they are.
            val data = mapOf(
                "data" to mapOf(
                    "timestamp" to report.timestamp,
                    "userId" to report.userId,
                    "deviceModel" to report.deviceModel,
                    "androidVersion" to report.androidVersion,
                    "appVersion" to report.appVersion,
                    "bugType" to report.bugType,
                    "errorMessage" to report.errorMessage,
                    "errorCode" to report.errorCode,
                    "videoUrl" to report.videoUrl,
                    "contentType" to report.contentType,
                    "playbackPosition" to report.playbackPosition,
                    "duration" to report.duration,
                    "retryAttempts" to report.retryAttempts,
                    "stackTrace" to report.stackTrace,
                    "additionalInfo" to report.additionalInfo
                )
            )

            // add() writes a new document with a generated ID and returns at once; the outcome
            // reaches only the listeners, which just log it, so a failed write is never retried or
            // surfaced.
            firestore.collection(COLLECTION_NAME)
                .add(data)
                .addOnSuccessListener { documentReference ->
                    Log.d(TAG, "Bug salvo com ID: ${documentReference.id}")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Falha ao salvar bug no Firestore", e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "Exceção ao salvar bug", e)
        }
    }

    /** Failure listener of the bug write (FailureHandler2 kind 8). */
    @JvmStatic
    fun logSaveFailure(e: Exception) {
        Log.e(TAG, "Falha ao salvar bug no Firestore", e)
    }

    /** Success listener of the bug write: hands the new DocumentReference to callback. */
    @JvmStatic
    fun invokeSuccessCallback(callback: Function1<Any?, Any?>, value: Any?) {
        callback.invoke(value)
    }
}
