/*
 * Callback that starts a download of one chosen format for an analysed URL, then closes the format
 * dialog and empties the URL field; being a () -> Unit, it can serve directly as a click handler.
 */
package com.example.apexdownloader.ui.screens

import androidx.compose.runtime.MutableState
import com.example.apexdownloader.engine.VideoFormat
import com.example.apexdownloader.ui.main.AnalysisState
import com.example.apexdownloader.ui.main.MainScreenViewModel

class DownloadFormatAction1(
    private val viewModel: MainScreenViewModel,
    private val successState: AnalysisState.Success,
    private val format: VideoFormat,
    private val showFormatDialog: MutableState<AnalysisState.Success?>,
    private val urlInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // fileName is the title plus the format's extension, so title "Clip" with ext "mp4" gives
        // "Clip.mp4".
        viewModel.triggerDownload(
            url = successState.url,
            title = successState.title,
            thumbnail = successState.thumbnail,
            formatId = format.formatId,
            fileName = "${successState.title}.${format.ext}"
        )
        showFormatDialog.value = null
        urlInput.value = ""
    }
}
