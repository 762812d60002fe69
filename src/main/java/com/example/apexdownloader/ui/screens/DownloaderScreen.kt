/*
 * Download tab. A link field and the Analyse button feed the view model, and the area below shows
 * the current AnalysisState. A dialog lists the formats of the latest successful analysis. That
 * dialog exists only while showFormatDialog holds a result, and dismissing it clears the holder.
 * Each format row is handed to FormatCardContent together with the dialog and field state holders.
 * formatBytes renders byte counts with binary units.
 */
package com.example.apexdownloader.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.theme.bgPanel
import com.example.apexdownloader.theme.redFailed
import com.example.apexdownloader.theme.textPrimary
import com.example.apexdownloader.ui.main.AnalysisState
import com.example.apexdownloader.ui.main.MainScreenViewModel

@Composable
fun DownloaderScreen(viewModel: MainScreenViewModel, initialUrl: String?) {
    // Keyed on the link, so this reruns only when the shared link changes. takeInitialUrl also
    // ignores every call after its first non-null link.
    LaunchedEffect(initialUrl) { viewModel.takeInitialUrl(initialUrl) }
    val urlInput = viewModel.urlInput
    val showFormatDialog = viewModel.showFormatDialog
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(
            value = urlInput.value,
            onValueChange = { urlInput.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Video link") },
            singleLine = true
        )
        Button(
            onClick = viewModel::analyze,
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accentOrange)
        ) {
            Text("Analyse", fontWeight = FontWeight.Bold)
        }
        // Reading analysisState here subscribes the screen, so each transition made by analyze
        // redraws this area.
        when (val state = viewModel.analysisState.value) {
            AnalysisState.Idle -> {}
            AnalysisState.Loading -> CircularProgressIndicator(color = accentOrange)
            is AnalysisState.Error -> Text(state.message, color = redFailed)
            is AnalysisState.Success -> Text(state.title, color = textPrimary)
        }
    }
    // The early return skips the dialog entirely while no analysis result is waiting.
    val successState = showFormatDialog.value ?: return
    Dialog(onDismissRequest = { showFormatDialog.value = null }) {
        Column(
            Modifier
                .background(bgPanel, RoundedCornerShape(16.dp))
                .verticalScroll(rememberScrollState())
                .padding(8.dp)
        ) {
            Text(successState.title, Modifier.padding(12.dp), color = textPrimary, fontWeight = FontWeight.Bold)
            for (format in successState.formats) {
                // A blank note falls back to the extension in capitals; for example, ext mp4 shows
                // as MP4.
                val cleanNote = format.note.trim().ifEmpty { format.ext.uppercase() }
                FormatCardContent(viewModel, successState, format, cleanNote, showFormatDialog, urlInput)
            }
        }
    }
}

/**
 * Each threshold is a power of 1024, and values above bytes get one decimal place. For example,
 * 3000 is under 1048576, so 3000 / 1024 = 2.93 prints as 2.9 KB, while 1023 stays 1023 B.
 */
fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
    bytes < 1024 * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
    else -> "%.1f GB".format(bytes / (1024.0 * 1024 * 1024))
}
