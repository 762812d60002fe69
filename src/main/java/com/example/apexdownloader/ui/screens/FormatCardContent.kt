/*
 * Lays out one format inside a column: a 44dp square preview, a weighted text column and a compact
 * orange download button. The preview shows the analysis thumbnail, loaded asynchronously, when
 * that string is non-empty, and otherwise an icon chosen by extension. The text column shows the
 * note supplied by the caller and, only when the format reports a byte count, a formatted size
 * beneath it. The button runs a DownloadFormatAction1 built from the view model, the successful
 * analysis, the format and the two mutable states. Remember keeps that handler across
 * recompositions until the view model, the analysis or the format changes.
 */
package com.example.apexdownloader.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.apexdownloader.engine.VideoFormat
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.theme.textPrimary
import com.example.apexdownloader.theme.textSecondary
import com.example.apexdownloader.ui.main.AnalysisState
import com.example.apexdownloader.ui.main.MainScreenViewModel

/**
 * Renders one row of the format list: a thumbnail or icon, the label and optional size, and a
 * button named after the format's extension. The caller computes cleanNote and passes it in.
 */
@Composable
fun ColumnScope.FormatCardContent(
    viewModel: MainScreenViewModel,
    successState: AnalysisState.Success,
    format: VideoFormat,
    cleanNote: String,
    showFormatDialog: MutableState<AnalysisState.Success?>,
    urlInput: MutableState<String>
) {
    // The row pads by 12dp and centres its children vertically, so the 44dp preview, the text
    // column and the 32dp-tall button share one midline whether or not the size line appears.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Format Logo/Thumbnail
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x15FFFFFF)),
            contentAlignment = Alignment.Center
        ) {
            // An empty thumbnail string skips the network image entirely. A non-empty one is
            // cropped to fill the clipped 44dp box, with the translucent white background drawn
            // behind it.
            if (successState.thumbnail.isNotEmpty()) {
                AsyncImage(
                    model = successState.thumbnail,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The extension "mp3", in any case, gets the music icon; every other extension gets
                // the play icon.
                Icon(
                    imageVector = if (format.ext.equals("mp3", ignoreCase = true)) Icons.Default.MusicNote else Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = accentOrange
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        // Weight 1f gives this column all the width left after the preview, the spacer and the
        // button, so a long note wraps here instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = cleanNote,
                color = textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // A null sizeBytes hides the size line rather than showing a placeholder, which leaves
            // the note alone in the column.
            if (format.sizeBytes != null) {
                Text(
                    text = formatBytes(format.sizeBytes),
                    color = textSecondary,
                    fontSize = 11.sp
                )
            }
        }

        // Action button for this format
        Button(
            onClick = remember(viewModel, successState, format) { DownloadFormatAction1(viewModel, successState, format, showFormatDialog, urlInput) },
            modifier = Modifier.height(32.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = accentOrange
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        ) {
            // The label is the extension in upper case, so an extension of mp4 reads MP4.
            Text(
                text = format.ext.uppercase(),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
