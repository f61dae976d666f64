/*
 * Finds a subtitle for a movie or episode and saves it as an .srt file in the app cache. It tries
 * a CDN first and the OpenSubtitles REST API second. searchSubtitle drives the flow: it probes CDN
 * URLs from buildCdnUrl with HEAD requests. On a miss it searches /subtitles, ranks the files
 * returned, gets a direct link from /download through requestDownloadByFileId or
 * requestDownloadBySubtitleId, and passes that link to downloadSubtitleFile. After an
 * OpenSubtitles download succeeds, it posts the link for CDN mirroring and starts mirrorToCdnAsync
 * for English and Spanish. All HTTP uses one lazily built OkHttpClient with blocking execute()
 * calls, and login supplies the bearer token that /download requires.
 */
package app.ads2

import android.content.Context
import android.net.Uri
import android.util.Log
import app.player.ActionRunnable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.GzipSource
import okio.buffer
import okio.source
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

/**
 * Repositório simples para buscar e baixar legendas NO PRÓPRIO APP
 * usando OkHttp, org.json e java.util.zip.
 */
object OpenSubtitlesRepo {
    /**
     * Procura a legenda primeiro no CDN e, se não houver, no OpenSubtitles. Após baixar o SRT
     * do OpenSubtitles, aciona o espelhamento da legenda para o CDN.
     * Retorna o File do SRT salvo localmente.
     */
    fun searchSubtitle(
        context: Context,
        title: String,
        tmdbId: Int?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        apiKey: String,
        token: String? // Bearer token do login (pode ser nulo)
    ): File? {
        // Every failure path returns null rather than throwing. Exceptions from any step end in
        // the catch at the bottom, including the network-on-main-thread exception Android raises
        // when these blocking calls run on the UI thread.
        try {
            if (apiKey.isBlank()) {
                Log.w("OpenSubtitlesRepo", "API key ausente. Pulei busca de legendas.")
                return null
            }

            Log.d(
                "OpenSubtitlesRepo",
                "[repo] search start title='$title' lang=pt-BR imdbId=${null as String?} tmdbId=$tmdbId season=$seasonNumber episode=$episodeNumber apiKeyPresent=${apiKey.isNotBlank()} tokenPresent=${!token.isNullOrBlank()}"
            )

            // 0) Prefer CDN: preferred language first (fallbacks pt -> en -> es)
            run {
                // A title counts as a series only when both season and episode are above zero.
                // Season 2 with a null episode gives false, so the CDN is probed with the movie
                // path.
                val isSeries = (seasonNumber ?: 0) > 0 && (episodeNumber ?: 0) > 0
                val preferred = preferredLanguageCode()
                // The linked set keeps insertion order and drops duplicates. preferredLanguageCode
                // returns "pt" for the fixed "pt-BR" tag, so the second "pt" is ignored and the
                // probe order is pt, en, es.
                val langOrder = linkedSetOf<String>().apply {
                    preferred?.let { add(it) }
                    add("pt"); add("en"); add("es")
                }
                for (lang in langOrder) {
                    // url is null when tmdbId is null, or for a series when season or episode is
                    // null, and that language is then skipped.
                    val url = buildCdnUrl(isSeries, tmdbId, seasonNumber, episodeNumber, lang)
                    if (url != null && isUrlReachable(url)) {
                        Log.d("OpenSubtitlesRepo", "[repo] CDN subtitle found ($lang) -> $url ; downloading from CDN")
                        // The CDN file is saved under the same pt-BR cache name whichever language
                        // matched, because downloadSubtitleFile names files from the title only.
                        val file = downloadSubtitleFile(context, url, title)
                        // A failed download after a successful HEAD falls through to the next
                        // language instead of ending the search.
                        if (file != null) return file
                        Log.w("OpenSubtitlesRepo", "[repo] CDN had HEAD 200 but download failed for $lang, trying next")
                    }
                }
            }

            Log.d("OpenSubtitlesRepo", "[repo] CDN subtitle not found for preferred set; going to OpenSubtitles flow")
            // Recomputed because the copy inside the run block is scoped to it; here it only feeds
            // the mirroring calls at the end.
            val isSeries = (seasonNumber ?: 0) > 0 && (episodeNumber ?: 0) > 0

            // 1) Montar URL de busca
            val sb = StringBuilder()
            // Each optional parameter appends its own trailing '&' and the fixed ordering
            // parameters always come last, so no separator dangles. Example: tmdbId 550, title
            // "Fight Club", no season gives
            // ...?tmdb_id=550&query=Fight%20Club&languages=pt-BR&order_by=download_count&...
            sb.append("https://api.opensubtitles.com/api/v1/subtitles?")
            // A tmdbId of zero or below is left out, so the search then relies on the title query
            // alone.
            if (tmdbId != null && tmdbId > 0) sb.append("tmdb_id=").append(tmdbId).append('&')
            sb.append("query=").append(Uri.encode(title)).append('&')
            sb.append("languages=").append(Uri.encode("pt-BR")).append('&')
            if (seasonNumber != null && seasonNumber > 0) sb.append("season_number=").append(seasonNumber).append('&')
            if (episodeNumber != null && episodeNumber > 0) sb.append("episode_number=").append(episodeNumber).append('&')
            sb.append("order_by=download_count&order_direction=desc&ai_translated=exclude")
            val searchUrl = sb.toString()

            Log.d("OpenSubtitlesRepo", "[repo] GET /subtitles url=$searchUrl")

            val searchReq = Request.Builder()
                .url(searchUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Api-Key", apiKey)
                .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
                .get()
                .build()

            // use closes the response on every exit, early returns included. The /download
            // requests and the file download below all run inside this block, so the search
            // response stays open until they finish.
            getHttpClient().newCall(searchReq).execute().use { searchResp ->
                if (!searchResp.isSuccessful) {
                    // Reading the error body can itself throw; the nested try keeps that from
                    // replacing the logged HTTP code with an exception.
                    val errorBody = try {
                        searchResp.body?.string()
                    } catch (_: Throwable) {
                        null
                    }
                    Log.w("OpenSubtitlesRepo", "Busca falhou: code=${searchResp.code} body=$errorBody")
                    return null
                }
                // body!! throws when there is no body, and the outer catch turns that into null.
                val json = JSONObject(searchResp.body!!.string())
                val data = json.optJSONArray("data") ?: JSONArray()
                if (data.length() == 0) {
                    Log.d("OpenSubtitlesRepo", "Nenhuma legenda encontrada para '$title' (pt-BR)")
                    return null
                }

                // Coleta todos os candidatos de arquivos e escolhe pelo melhor critério
                data class FileCandidate(
                    val id: Long,
                    val name: String,
                    val isSrt: Boolean,
                    val hearingImpaired: Boolean,
                    val trusted: Boolean
                )

                // Builds one entry per file across all results, each carrying the flags of its
                // parent subtitle. Items without attributes or files, or marked
                // foreign_parts_only, add nothing, and files whose file_id is missing or 0 are
                // dropped.
                val candidates = mutableListOf<FileCandidate>()
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    val attrs = item.optJSONObject("attributes") ?: continue
                    if (attrs.optBoolean("foreign_parts_only", false)) {
                        Log.d("OpenSubtitlesRepo", "[repo] skip item id=${item.opt("id")} foreign_parts_only=true")
                        continue
                    }
                    val hearingImpaired = attrs.optBoolean("hearing_impaired", false)
                    val trusted = attrs.optBoolean("from_trusted_sources", false)
                    val files = attrs.optJSONArray("files") ?: continue
                    for (j in 0 until files.length()) {
                        val f = files.getJSONObject(j)
                        val fileId = f.optLong("file_id", 0L)
                        val name = f.optString("file_name", "")
                        // The extension check is case-insensitive, so "Movie.SRT" counts as srt.
                        val isSrt = name.lowercase().endsWith(".srt")
                        if (fileId > 0) {
                            candidates.add(
                                FileCandidate(
                                    id = fileId,
                                    name = name,
                                    isSrt = isSrt,
                                    hearingImpaired = hearingImpaired,
                                    trusted = trusted
                                )
                            )
                        }
                    }
                }

                if (candidates.isEmpty()) {
                    Log.d("OpenSubtitlesRepo", "Nenhum file_id válido encontrado")
                    return null
                }

                // Ordena: .srt primeiro, depois trusted, depois não hearing-impaired
                val ordered = candidates.sortedWith(
                    compareByDescending<FileCandidate> { it.isSrt }
                        .thenByDescending { it.trusted }
                        .thenBy { it.hearingImpaired }
                )

                // 2) Solicitar link de download (tentando candidatos em ordem)
                var downloadedOrNull: DownloadLink? = null
                // Candidates are sorted with .srt names first, then trusted before untrusted, then
                // non-hearing-impaired first. sortedWith is stable, so ties keep API order.
                // Example: A (srt, untrusted), B (sub, trusted) and C (srt, trusted) are tried as
                // C, A, B. The loop stops at the first candidate that yields a non-blank link.
                for ((idx, cand) in ordered.withIndex()) {
                    Log.d("OpenSubtitlesRepo", "[repo] trying /download for candidate #${idx + 1}/${ordered.size} file_id=${cand.id} name='${cand.name}' isSrt=${cand.isSrt} hearingImpaired=${cand.hearingImpaired} trusted=${cand.trusted}…")
                    // Without a token each attempt returns null at once, so every candidate fails.
                    // The subtitle_id fallback then fails the same way.
                    downloadedOrNull = requestDownloadByFileId(cand.id, apiKey, token, cand.name)
                    if (downloadedOrNull != null) {
                        Log.d("OpenSubtitlesRepo", "[repo] /download success for file_id=${cand.id}")
                        break
                    }
                }
                // Fallback: tentar por subtitle_id
                if (downloadedOrNull == null) {
                    Log.w("OpenSubtitlesRepo", "[repo] all /download attempts failed by file_id (" + ordered.size + " candidates). Trying subtitle_id fallback…")
                    // Gera uma lista de subtitle_id correspondentes (do JSON data original)
                    val subIds = mutableListOf<Long>()
                    for (i in 0 until data.length()) {
                        val it = data.getJSONObject(i)
                        // A result id may arrive as a JSON number or as a numeric string. Anything
                        // else, or a non-numeric string, is skipped.
                        val idValue = when (val rawId = it.opt("id")) {
                            is Number -> rawId.toLong()
                            is String -> rawId.toLongOrNull()
                            else -> null
                        }
                        if (idValue != null && idValue > 0) subIds.add(idValue)
                    }
                    for ((k, sid) in subIds.withIndex()) {
                        Log.d("OpenSubtitlesRepo", "[repo] trying /download by subtitle_id #${k + 1}/${subIds.size} subtitle_id=$sid…")
                        // Subtitle ids are tried in result order with no ranking until one yields
                        // a link.
                        downloadedOrNull = requestDownloadBySubtitleId(apiKey, sid, token)
                        if (downloadedOrNull != null) {
                            Log.d("OpenSubtitlesRepo", "[repo] /download success for subtitle_id=$sid")
                            break
                        }
                    }
                }
                if (downloadedOrNull == null) {
                    Log.w("OpenSubtitlesRepo", "[repo] all /download attempts failed (file_id and subtitle_id)")
                    return null
                }

                // Baixa o SRT a partir do link obtido no OpenSubtitles
                val directLink = downloadedOrNull.link
                // The direct link is fetched without the API key or token headers, and
                // downloadSubtitleFile picks the decoder from the response Content-Type.
                val savedFile = downloadSubtitleFile(context, directLink, title)
                if (savedFile == null) {
                    Log.d("OpenSubtitlesRepo", "[repo] SRT not saved (null)")
                    return null
                }
                Log.d("OpenSubtitlesRepo", "[repo] SRT saved at ${savedFile.absolutePath} (size=${savedFile.length()} bytes)")

                // Em paralelo: aciona o espelhamento da legenda para o CDN
                try {
                    // Mirroring starts only after the local file is saved, so a mirroring problem
                    // never takes away the returned file. Any throwable here is logged and
                    // swallowed.
                    val lang = preferredLanguageCode()
                    // The preferred-language mirror reuses the link just downloaded. English and
                    // Spanish need their own search in mirrorToCdnAsync.
                    triggerSubtitleFunction(isSeries, tmdbId, seasonNumber, episodeNumber, directLink, lang)
                    // Espelha também EN e ES
                    mirrorToCdnAsync(tmdbId, seasonNumber, episodeNumber, apiKey, token, lang = "en", isSeries = isSeries)
                    // mirrorToCdnAsync runs its CDN HEAD check on this thread before starting its
                    // worker, so these two calls add two blocking requests before savedFile is
                    // returned.
                    mirrorToCdnAsync(tmdbId, seasonNumber, episodeNumber, apiKey, token, lang = "es", isSeries = isSeries)
                } catch (t: Throwable) {
                    Log.w("OpenSubtitlesRepo", "[repo] ensureSubtitleViaFunctionAsync error", t)
                }

                return savedFile
            }
        } catch (e: Exception) {
            Log.e("OpenSubtitlesRepo", "Erro geral ao buscar/baixar legenda", e)
            return null
        }
    }

    fun triggerSubtitleFunction(
        isSeries: Boolean,
        tmdbId: Int?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        sourceUrl: String,
        lang: String?
    ) {
        // Without a positive tmdbId nothing is sent, because the body is keyed by it.
        val id = tmdbId ?: return
        if (id <= 0) return
        // Example body for tmdbId 1399, season 1, episode 2 and lang "pt":
        // {"type":"tv","tmdbId":1399,"season":1,"episode":2,"sourceUrl":"...","lang":"pt"}. Movies
        // carry no season or episode keys, and a blank lang leaves out "lang".
        val body = JSONObject().apply {
            put("type", if (isSeries) "tv" else "movie")
            put("tmdbId", id)
            if (isSeries) {
                // For a series, a null season or episode is sent as 0.
                put("season", seasonNumber ?: 0)
                put("episode", episodeNumber ?: 0)
            }
            put("sourceUrl", sourceUrl)
            if (!lang.isNullOrBlank()) put("lang", lang)
        }
        val json = "application/json".toMediaType()
        // The JSON body is handed to ActionRunnable on a fresh thread. This method returns at once
        // and never sees the outcome.
        val rb = body.toString().toRequestBody(json)
        // Dispara a chamada em segundo plano, sem aguardar a resposta
        Thread(ActionRunnable(rb, 1)).start()
    }

    /**
     * One client is shared by every request in the object and built on first use. Kotlin's default
     * lazy is synchronized, so concurrent first calls from the mirror threads still get a single
     * instance.
     */
    private val clientLazy = lazy { OkHttpClient() }
    fun getHttpClient(): OkHttpClient = clientLazy.value

    fun requestDownloadByFileId(
        fileId: Long,
        apiKey: String,
        token: String?,
        fileName: String?
    ): DownloadLink? {
        // /download needs the bearer token from login, so without one no request is sent.
        if (token.isNullOrBlank()) {
            Log.w("OpenSubtitlesRepo", "Token ausente; não é possível gerar link de download em /downloads")
            return null
        }

        // file_name is sent only when known. sub_format asks the API for SRT output.
        val payload = JSONObject().apply {
            put("file_id", fileId)
            put("sub_format", "srt")
            if (!fileName.isNullOrBlank()) put("file_name", fileName)
        }

        val dlReq = Request.Builder()
            .url("https://api.opensubtitles.com/api/v1/download")
            .addHeader("Accept", "application/json")
            .addHeader("Api-Key", apiKey)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
            .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        return try {
            Log.d("OpenSubtitlesRepo", "[repo] POST /download url=${dlReq.url} payload=${payload}")
            // Because use is inline, the return null inside it leaves the whole function, and the
            // response is still closed.
            getHttpClient().newCall(dlReq).execute().use { dlResp ->
                if (!dlResp.isSuccessful) {
                    val errorBody = try {
                        dlResp.body?.string()
                    } catch (_: Throwable) {
                        null
                    }
                    Log.w("OpenSubtitlesRepo", "download falhou: code=${dlResp.code} body=$errorBody")
                    return null
                }
                // Only the "link" field is read. A success body without it, or with a blank one,
                // gives null just like an HTTP failure.
                val dlObj = JSONObject(dlResp.body!!.string())
                val link = dlObj.optString("link", "")
                Log.d("OpenSubtitlesRepo", "[repo] download link=$link")
                if (link.isBlank()) null else DownloadLink(link)
            }
        } catch (e: Exception) {
            // Network errors, a missing body and malformed JSON all end here as null, so callers
            // only ever see a link or null.
            Log.e("OpenSubtitlesRepo", "Erro ao criar link de download (file_id)", e)
            null
        }
    }

    /**
     * Sends the same request as requestDownloadByFileId, but keyed by subtitle_id and with no file
     * name. It is called only as the fallback in searchSubtitle.
     */
    private fun requestDownloadBySubtitleId(
        apiKey: String,
        subtitleId: Long,
        token: String?
    ): DownloadLink? {
        if (token.isNullOrBlank()) {
            Log.w("OpenSubtitlesRepo", "Token ausente; não é possível gerar link de download em /downloads")
            return null
        }

        val payload = JSONObject().apply {
            put("subtitle_id", subtitleId)
            put("sub_format", "srt")
        }

        val dlReq = Request.Builder()
            .url("https://api.opensubtitles.com/api/v1/download")
            .addHeader("Accept", "application/json")
            .addHeader("Api-Key", apiKey)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
            .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        return try {
            Log.d("OpenSubtitlesRepo", "[repo] POST /download url=${dlReq.url} payload=${payload}")
            getHttpClient().newCall(dlReq).execute().use { dlResp ->
                if (!dlResp.isSuccessful) {
                    val errorBody = try {
                        dlResp.body?.string()
                    } catch (_: Throwable) {
                        null
                    }
                    Log.w("OpenSubtitlesRepo", "download falhou: code=${dlResp.code} body=$errorBody")
                    return null
                }
                val dlObj = JSONObject(dlResp.body!!.string())
                val link = dlObj.optString("link", "")
                Log.d("OpenSubtitlesRepo", "[repo] download link=$link")
                if (link.isBlank()) null else DownloadLink(link)
            }
        } catch (e: Exception) {
            Log.e("OpenSubtitlesRepo", "Erro ao criar link de download (file_id)", e)
            null
        }
    }

    /**
     * Fetches the link and writes its text as UTF-8 to cache/subtitles/<slug>.srt, returning that
     * file or null. The name depends only on the title plus "_pt-BR", so every call for the same
     * title overwrites the same file, whatever the source or language.
     */
    private fun downloadSubtitleFile(context: Context, link: String, title: String): File? {
        Log.d("OpenSubtitlesRepo", "[repo] GET subtitle link url=${link}")
        val fileReq = Request.Builder()
            .url(link)
            .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
            .get()
            .build()
        return try {
            getHttpClient().newCall(fileReq).execute().use { resp ->
                if (!resp.isSuccessful) {
                    Log.w("OpenSubtitlesRepo", "GET link falhou: code=${resp.code}")
                    return null
                }
                val body = resp.body!!
                // contentType is null when the server sends no Content-Type, which routes the body
                // to the else branch.
                val contentType = body.contentType()?.let { "${it.type}/${it.subtype}" }

                // Example: title "Dark" gives "dark_pt-BR", which slugifies to "dark-pt-br", so
                // the file is dark-pt-br.srt.
                val safeTitle = slugify(title + "_pt-BR")
                val cacheDir = File(context.cacheDir, "subtitles")
                // If the directory cannot be created, the write below throws and the catch turns
                // that into null.
                if (!cacheDir.exists()) cacheDir.mkdirs()
                val outFile = File(cacheDir, "$safeTitle.srt")

                // Matched against the type/subtype of the Content-Type. Parameters, such as the
                // charset in "text/plain; charset=utf-8", are left out of the match.
                when (contentType) {
                    "application/zip", "application/x-zip-compressed" -> {
                        // Deleting first keeps a file from an earlier call from being returned
                        // when this archive has no .srt entry.
                        if (outFile.exists()) outFile.delete()
                        body.source().inputStream().use { inputStream ->
                            ZipInputStream(inputStream).use { zis ->
                                var entry = zis.nextEntry
                                while (entry != null) {
                                    // Only the first non-directory entry ending in .srt (any case)
                                    // is taken, and the break ignores any later ones.
                                    if (!entry.isDirectory && entry.name.lowercase().endsWith(".srt")) {
                                        // readBytes on a ZipInputStream reads only the current
                                        // entry, up to its end.
                                        val b = zis.readBytes()
                                        // Se o texto não for UTF-8 válido mas for Latin-1 válido, usa Latin-1
                                        val utf8Text = String(b, Charsets.UTF_8)
                                        val altEncoding = String(b, Charsets.ISO_8859_1)
                                        // Malformed UTF-8 decodes to U+FFFD. ISO-8859-1 maps each
                                        // byte to one character and never yields U+FFFD, so the
                                        // Latin-1 text wins whenever the UTF-8 decode hit a bad
                                        // sequence. Example: a lone byte 0xE9 is invalid UTF-8 but
                                        // reads as "é" in Latin-1.
                                        val finalText = if (utf8Text.contains('\uFFFD') && !altEncoding.contains('\uFFFD')) {
                                            Log.d("OpenSubtitlesRepo", "[repo] ZIP: Detected Latin-1 encoding, converting to UTF-8")
                                            altEncoding
                                        } else utf8Text
                                        outFile.writeText(finalText, Charsets.UTF_8)
                                        break
                                    }
                                    entry = zis.nextEntry
                                }
                            }
                        }
                        // A zip with no .srt entry leaves no file at outFile, so the result is null.
                        return if (outFile.exists() && outFile.length() > 0) outFile else null
                    }
                    "application/gzip" -> {
                        // Gzip content is decoded as UTF-8 only, with no Latin-1 check.
                        val text = GzipSource(body.source().inputStream().source()).buffer().readUtf8()
                        outFile.writeText(text, Charsets.UTF_8)
                        // An empty decompressed body gives null.
                        return if (outFile.exists() && outFile.length() > 0) outFile else null
                    }
                    "text/srt", "text/plain", "application/octet-stream", "application/x-subrip" -> {
                        // Unlike the zip and gzip branches, this branch returns the file even when
                        // the body was empty.
                        val srtData = body.bytes()
                        val utf8Text = String(srtData, Charsets.UTF_8)
                        val altEncoding = String(srtData, Charsets.ISO_8859_1)
                        val finalText = if (utf8Text.contains('\uFFFD') && !altEncoding.contains('\uFFFD')) {
                            Log.d("OpenSubtitlesRepo", "[repo] Detected Latin-1 encoding, converting to UTF-8")
                            altEncoding
                        } else utf8Text
                        outFile.writeText(finalText, Charsets.UTF_8)
                        return outFile
                    }
                    else -> {
                        // With an unknown or missing Content-Type, the body is kept only if the
                        // link itself ends in ".srt" (any case). A link with a query string after
                        // the extension does not match.
                        val looksLikeSrt = link.lowercase().endsWith(".srt")
                        if (looksLikeSrt) {
                            val srtData = body.bytes()
                            val utf8Text = String(srtData, Charsets.UTF_8)
                            val altEncoding = String(srtData, Charsets.ISO_8859_1)
                            val finalText = if (utf8Text.contains('\uFFFD') && !altEncoding.contains('\uFFFD')) {
                                Log.d("OpenSubtitlesRepo", "[repo] Fallback: Detected Latin-1 encoding, converting to UTF-8")
                                altEncoding
                            } else utf8Text
                            outFile.writeText(finalText, Charsets.UTF_8)
                            return outFile
                        } else {
                            Log.w("OpenSubtitlesRepo", "Content-Type desconhecido: $contentType ; link=$link")
                            return null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("OpenSubtitlesRepo", "Erro ao baixar/extrair SRT", e)
            null
        }
    }

    /**
     * Lowercases, turns each run of characters outside a-z and 0-9 into one '-', and trims edge
     * dashes. Example: "Amélie!_pt-BR" becomes "am-lie-pt-br". Because the callers always append a
     * suffix, the result is never empty.
     */
    private fun slugify(input: String): String {
        val slug = input.lowercase()
        val cleaned = Pattern.compile("[^a-z0-9]+").matcher(slug).replaceAll("-")
        return cleaned.trim('-')
    }

    /**
     * Constrói a URL do CDN esperada para uma legenda, com base em tmdb/season/episode/lang.
     */
    private fun buildCdnUrl(
        isSeries: Boolean,
        tmdbId: Int?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        lang: String?
    ): String? {
        // Example: movie 550 with lang "pt" gives .../subtitle/movie/550/subtitle.pt.srt. Series
        // 1399, season 1, episode 2 with lang "en" gives .../subtitle/tv/1399/1/2/subtitle.en.srt.
        // A null tmdbId, or a null season or episode for a series, gives null.
        val id = tmdbId ?: return null
        val path = if (!isSeries) {
            "subtitle/movie/$id/subtitle.$lang.srt"
        } else {
            val s = seasonNumber ?: return null
            val e = episodeNumber ?: return null
            "subtitle/tv/$id/$s/$e/subtitle.$lang.srt"
        }
        return "https://cdn.example/file/media/content/$path"
    }

    /**
     * Verifica se a URL alvo está acessível via HEAD (codes 2xx).
     */
    private fun isUrlReachable(url: String): Boolean {
        // Any exception, such as a malformed URL or no network, counts as unreachable. Redirects
        // are followed by the default OkHttp client before the status is checked.
        return try {
            val req = Request.Builder()
                .url(url)
                .method("HEAD", null)
                .build()
            getHttpClient().newCall(req).execute().use { resp -> resp.isSuccessful }
        } catch (_: Exception) { false }
    }

    /**
     * Normaliza o idioma das legendas (pt-BR) para códigos simples: pt* -> "pt", en* -> "en", es* -> "es".
     */
    private fun preferredLanguageCode(): String? {
        // The tag is fixed, so this always returns "pt" here. The en and es branches would matter
        // only if the tag changed.
        val tag = "pt-BR".lowercase().replace('_','-')
        return when {
            tag.startsWith("pt") -> "pt"
            tag.startsWith("en") -> "en"
            tag.startsWith("es") || tag.startsWith("spa") -> "es"
            else -> null
        }
    }

    /**
     * Tenta espelhar a legenda para o CDN em paralelo. Busca no OpenSubtitles (com file_ids limitados) e chama a Function.
     */
    private fun mirrorToCdnAsync(
        tmdbId: Int?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        apiKey: String,
        token: String?,
        lang: String,
        isSeries: Boolean
    ) {
        // Without a positive tmdbId neither the CDN path nor the search can be keyed, so nothing
        // happens.
        val id = tmdbId ?: return
        if (id <= 0) return
        val url = buildCdnUrl(isSeries, id, seasonNumber, episodeNumber, lang)
        // The HEAD probe runs on the caller's thread; only the search and the download requests
        // run on the new thread.
        if (url != null && isUrlReachable(url)) {
            Log.d("OpenSubtitlesRepo", "[repo] mirror($lang) skipped; already on CDN -> $url")
            return
        }
        // Both key and token are required, because requestDownloadByFileId returns null without a
        // token.
        if (apiKey.isBlank() || token.isNullOrBlank()) return

        Thread {
            // Every exception in the worker is swallowed, so a failed mirror leaves nothing in the
            // log.
            try {
                val sb = StringBuilder()
                sb.append("https://api.opensubtitles.com/api/v1/subtitles?")
                sb.append("tmdb_id=").append(id).append('&')
                // The query is empty, so the search is keyed by tmdb_id, language and the optional
                // season and episode. Example: lang "en", tmdb 1399, season 1, episode 2 gives
                // ...?tmdb_id=1399&query=&languages=en&season_number=1&episode_number=2&order_by=...
                sb.append("query=").append(Uri.encode("")).append('&')
                sb.append("languages=").append(Uri.encode(lang)).append('&')
                if ((seasonNumber ?: 0) > 0) sb.append("season_number=").append(seasonNumber).append('&')
                if ((episodeNumber ?: 0) > 0) sb.append("episode_number=").append(episodeNumber).append('&')
                sb.append("order_by=download_count&order_direction=desc&ai_translated=exclude")

                val searchReq = Request.Builder()
                    .url(sb.toString())
                    .addHeader("Accept", "application/json")
                    .addHeader("Api-Key", apiKey)
                    .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
                    .get()
                    .build()

                val json = getHttpClient().newCall(searchReq).execute().use { resp ->
                    if (!resp.isSuccessful) return@Thread
                    JSONObject(resp.body!!.string())
                }
                val data = json.optJSONArray("data") ?: JSONArray()
                if (data.length() == 0) return@Thread

                // Unlike in searchSubtitle, candidates keep API order, with no srt, trusted or
                // hearing-impaired ranking.
                val candidates = mutableListOf<Pair<Long, String>>() // fileId, name
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    val attrs = item.optJSONObject("attributes") ?: continue
                    if (attrs.optBoolean("foreign_parts_only", false)) continue
                    val files = attrs.optJSONArray("files") ?: continue
                    for (j in 0 until files.length()) {
                        val f = files.getJSONObject(j)
                        val fileId = f.optLong("file_id", -1L)
                        val name = f.optString("file_name", "")
                        if (fileId > 0) candidates.add(fileId to name)
                    }
                }
                if (candidates.isEmpty()) return@Thread

                // At most three /download calls are made per language, and the first link returned
                // is passed on for mirroring.
                for ((fid, fname) in candidates.take(3)) { // tenta rápido, só 3
                    val dl = requestDownloadByFileId(fid, apiKey, token, fname)
                    if (dl != null) {
                        val direct = dl.link
                        triggerSubtitleFunction(isSeries, id, seasonNumber, episodeNumber, direct, lang)
                        Log.d("OpenSubtitlesRepo", "[repo] mirror($lang) triggered CDN upload via function")
                        break
                    }
                }
            } catch (_: Exception) { /* silencioso */ }
        }.start()
    }

    /**
     * Faz login na API do OpenSubtitles e retorna o token.
     */
    fun login(
        apiKey: String,
        username: String,
        password: String
    ): String? {
        // Blank inputs skip the request entirely and return null.
        if (apiKey.isBlank() || username.isBlank() || password.isBlank()) {
            Log.w("OpenSubtitlesRepo", "[repo] login skipped: missing apiKey/username/password")
            return null
        }
        // Building the body through JSONObject escapes quotes and control characters in the
        // username and password.
        val body = JSONObject(mapOf("username" to username, "password" to password)).toString()
        val req = Request.Builder()
            .url("https://api.opensubtitles.com/api/v1/login")
            .addHeader("Accept", "application/json")
            .addHeader("Api-Key", apiKey)
            .addHeader("Content-Type", "application/json")
            .addHeader("User-Agent", "MegaPlay/1.0 (Android)")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return try {
            getHttpClient().newCall(req).execute().use { resp ->
                val code = resp.code
                // The body is read before the status check so the failure log can include it; a
                // missing body becomes "".
                val txt = resp.body?.string() ?: ""
                if (!resp.isSuccessful) {
                    Log.w("OpenSubtitlesRepo", "[repo] login failed: code=$code body=$txt")
                    return null
                }
                // A success body that is not JSON throws here, and the catch returns null.
                val js = JSONObject(txt)
                val token = js.optString("token", "")
                // A successful response without a non-blank "token" field is treated as a failed
                // login.
                if (token.isNotBlank()) {
                    Log.d("OpenSubtitlesRepo", "[repo] login ok; token len=${token.length}")
                    token
                } else {
                    Log.w("OpenSubtitlesRepo", "[repo] login ok but token blank")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("OpenSubtitlesRepo", "[repo] login error", e)
            null
        }
    }

}
