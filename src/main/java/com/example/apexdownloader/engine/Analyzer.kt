package com.example.apexdownloader.engine

import com.example.apexdownloader.ui.main.AnalysisState
import java.net.URL
import org.jsoup.Jsoup

/** formatId is the media file's address. */
data class VideoFormat(val formatId: String, val ext: String, val note: String, val sizeBytes: Long?)

/**
 * Fetches a link: a media answer is its own single format; an HTML page gives the media of its
 * video, audio and source elements. Throws when the request fails or no media is found.
 */
fun analyzeUrl(url: String): AnalysisState.Success {
    /**
     * ignoreContentType lets media answers through instead of being rejected as non-HTML. A
     * non-2xx status throws, with a message holding e.g. "Status=404".
     */
    val response = Jsoup.connect(url).ignoreContentType(true).execute()
    val type = response.contentType().orEmpty()
    if (type.startsWith("video/") || type.startsWith("audio/")) {
        val name = fileName(url)
        val size = response.header("Content-Length")?.toLongOrNull()
        return AnalysisState.Success(url, name.substringBeforeLast('.'), "", listOf(VideoFormat(url, extension(url, type), name, size)))
    }
    val page = response.parse()
    /**
     * distinctBy keeps the first element for each resolved address, so a repeated src is listed
     * once.
     */
    val formats = page.select("video[src], audio[src], source[src]").map {
        val address = it.absUrl("src")
        VideoFormat(address, extension(address, it.attr("type")), fileName(address), null)
    }.distinctBy { it.formatId }
    if (formats.isEmpty()) error("No video or audio found at $url")
    val title = page.select("meta[property=og:title]").attr("content").ifEmpty { page.title() }
    return AnalysisState.Success(url, title, page.select("meta[property=og:image]").attr("abs:content"), formats)
}

private fun fileName(address: String) = URL(address).path.substringAfterLast('/')

/**
 * Extension from the path, else the MIME subtype without parameters: "audio/mpeg; x" gives "mpeg".
 */
private fun extension(address: String, type: String) =
    fileName(address).substringAfterLast('.', "").ifEmpty { type.substringAfter('/').substringBefore(';') }
