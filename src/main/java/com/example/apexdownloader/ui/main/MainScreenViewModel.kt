/*
 * Holds the Download and Library state and runs their background work. analyze trims the field,
 * shows Loading, runs analyzeUrl on the IO dispatcher and publishes Success or Error. A Success
 * also opens the format dialog through showFormatDialog. triggerDownload puts a DownloadItem at
 * the head of downloads, then streams the file on IO, updating the item's progress and, at the
 * end, its status. Every public field is Compose state, so the screens recompose on each change.
 */
package com.example.apexdownloader.ui.main

import android.app.Application
import android.os.Environment
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.apexdownloader.data.DownloadItem
import com.example.apexdownloader.engine.analyzeUrl
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainScreenViewModel(private val app: Application) : ViewModel() {
    val urlInput = mutableStateOf("")
    val analysisState = mutableStateOf<AnalysisState>(AnalysisState.Idle)
    val showFormatDialog = mutableStateOf<AnalysisState.Success?>(null)
    val downloads = mutableStateListOf<DownloadItem>()
    /**
     * Set by the first non-null link, so every later call is ignored, whatever link it brings.
     */
    private var initialUrlTaken = false

    /** A shared link fills the field once per run, not each time the Download tab comes back. */
    fun takeInitialUrl(initialUrl: String?) {
        if (initialUrlTaken || initialUrl == null) return
        initialUrlTaken = true
        urlInput.value = initialUrl.trim()
    }

    fun analyze() {
        val url = urlInput.value.trim()
        if (url.isEmpty()) {
            analysisState.value = AnalysisState.Error("Enter a link to analyse")
            return
        }
        analysisState.value = AnalysisState.Loading
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Any thrown failure, an HTTP error status included, becomes an Error with the
                // exception's message, or with its toString when the message is null.
                runCatching { analyzeUrl(url) }.getOrElse { AnalysisState.Error(it.message ?: it.toString()) }
            }
            analysisState.value = result
            if (result is AnalysisState.Success) showFormatDialog.value = result
        }
    }

    fun triggerDownload(url: String, title: String, thumbnail: String, formatId: String, fileName: String) {
        // The app-specific downloads folder, or internal storage when external storage is
        // unavailable and the call returns null.
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir
        // Characters that a file name can't hold would fail the download or move it elsewhere.
        val file = File(folder, fileName.replace(Regex("[/\\\\:*?\"<>|\\x00-\\x1f]"), "_"))
        val item = DownloadItem(url, title, thumbnail, formatId, file.path)
        // Index 0 keeps the newest download at the top of the library.
        downloads.add(0, item)
        viewModelScope.launch(Dispatchers.IO) {
            // An exception from connecting, reading or writing sets the status to failed; only a
            // copy that reaches end of stream sets it to completed.
            item.status = runCatching {
                val connection = URL(formatId).openConnection()
                // This is -1 when the server sends no length. The size > 0 check then leaves
                // progress null, and the bar stays indeterminate.
                val size = connection.contentLengthLong
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var received = 0L
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            received += count
                            // For example, 3000 bytes read in one 64 KB chunk give 3000 / 3000 =
                            // 1.0.
                            if (size > 0) item.progress = received.toFloat() / size
                        }
                    }
                }
                "completed"
            }.getOrElse { "failed" }
        }
    }
}
