package com.example.apexdownloader.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** One download in the library; status is "downloading", "completed" or "failed". */
class DownloadItem(
    val url: String,
    val title: String,
    val thumbnail: String,
    val formatId: String,
    val localPath: String
) {
    /**
     * Compose state, so a row redraws when the IO coroutine sets "completed" or "failed".
     */
    var status by mutableStateOf("downloading")

    /** The share of the file received, from 0 to 1; null while the size is unknown. */
    var progress by mutableStateOf<Float?>(null)
}
