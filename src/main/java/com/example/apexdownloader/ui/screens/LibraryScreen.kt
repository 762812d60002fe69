/*
 * Library tab listing viewModel.downloads, newest first. Each row shows a thumbnail, title and
 * status, plus a progress bar while downloading. A tap is passed to OpenCompletedItemAction. A
 * long press is passed to SelectItemForContextMenu with itemForContextMenu, the holder that
 * decides which row's menu is expanded. That menu opens or shares the file through fileIntent, or
 * stages the item in itemToDelete for a confirmation dialog. The dialog removes only the entry,
 * removes the entry and its file, or cancels.
 */
package com.example.apexdownloader.ui.screens

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.example.apexdownloader.data.DownloadItem
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.theme.bgPanel
import com.example.apexdownloader.theme.redFailed
import com.example.apexdownloader.theme.textPrimary
import com.example.apexdownloader.theme.textSecondary
import com.example.apexdownloader.ui.main.MainScreenViewModel
import com.example.apexdownloader.ui.screens.ComposableSingletonsLibraryScreenKt as Parts
import java.io.File

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LibraryScreen(viewModel: MainScreenViewModel) {
    val context = LocalContext.current
    // Holds the one item whose menu is open; null closes every menu.
    val itemForContextMenu = remember { mutableStateOf<DownloadItem?>(null) }
    // When non-null, the delete confirmation is shown for that item; each dialog button resets it
    // to null.
    val itemToDelete = remember { mutableStateOf<DownloadItem?>(null) }
    LazyColumn(Modifier.padding(12.dp)) {
        // Only the empty-state row is added when the list is empty, because items adds nothing for
        // an empty list.
        if (viewModel.downloads.isEmpty()) item { Text("No downloads yet", color = textSecondary) }
        // Reading the snapshot list here means additions from triggerDownload and removals from
        // the dialog both recompose the list.
        items(viewModel.downloads) { item ->
            Box {
                // The two handlers are remembered with the item as key, so recompositions reuse
                // them until the row's item changes.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = remember(item) { OpenCompletedItemAction(item, context) },
                            onLongClick = remember(item) { SelectItemForContextMenu(item, itemForContextMenu) }
                        )
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An empty thumbnail string leaves out the image. analyzeUrl returns one for
                    // direct media links and for pages without og:image.
                    if (item.thumbnail.isNotEmpty()) {
                        AsyncImage(item.thumbnail, null, Modifier.size(56.dp).padding(end = 8.dp), contentScale = ContentScale.Crop)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(item.title, color = textPrimary, fontWeight = FontWeight.Bold)
                        // Status strings are compared literally, so they must match the values the
                        // view model writes.
                        Text(item.status, color = if (item.status == "failed") redFailed else textSecondary, fontSize = 12.sp)
                        if (item.status == "downloading") {
                            val progress = item.progress
                            // Null progress, meaning the server sent no length, draws an
                            // indeterminate bar. Otherwise the fraction from 0 to 1 is drawn.
                            if (progress == null) LinearProgressIndicator(color = accentOrange)
                            else LinearProgressIndicator(progress = { progress }, color = accentOrange)
                        }
                    }
                }
                // DownloadItem is not a data class, so == compares identity, and two downloads of
                // the same link still get separate menus.
                DropdownMenu(
                    expanded = itemForContextMenu.value == item,
                    onDismissRequest = { itemForContextMenu.value = null }
                ) {
                    // Each action clears itemForContextMenu first, so the menu closes before the
                    // chooser starts.
                    DropdownMenuItem(text = { Text("Open With") }, leadingIcon = Parts.openWithIcon, onClick = {
                        itemForContextMenu.value = null
                        context.startActivity(Intent.createChooser(fileIntent(context, item.localPath, Intent.ACTION_VIEW), "Open With"))
                    })
                    DropdownMenuItem(text = { Text("Share") }, leadingIcon = Parts.shareIcon, onClick = {
                        itemForContextMenu.value = null
                        context.startActivity(Intent.createChooser(fileIntent(context, item.localPath, Intent.ACTION_SEND), "Share"))
                    })
                    // Delete only stages the item; nothing is removed until a dialog button
                    // confirms.
                    DropdownMenuItem(text = { Text("Delete") }, leadingIcon = Parts.deleteIcon, onClick = {
                        itemForContextMenu.value = null
                        itemToDelete.value = item
                    })
                }
            }
        }
    }
    // The dialog is composed only while an item is staged for deletion.
    val item = itemToDelete.value ?: return
    AlertDialog(
        onDismissRequest = { itemToDelete.value = null },
        title = Parts.deleteConfirmationTitle,
        text = { Text(item.title, color = textSecondary) },
        containerColor = bgPanel,
        confirmButton = {
            Column {
                // Removes the list entry and leaves the file on disk.
                TextButton(onClick = { viewModel.downloads.remove(item); itemToDelete.value = null }, content = Parts.deleteTaskOnlyButton)
                // Deletes the file on disk first, then the list entry.
                TextButton(onClick = {
                    File(item.localPath).delete()
                    viewModel.downloads.remove(item)
                    itemToDelete.value = null
                }, content = Parts.deleteTaskAndVideoButton)
                TextButton(onClick = { itemToDelete.value = null }, content = Parts.cancelButton)
            }
        },
        dismissButton = Parts.emptyContent
    )
}

/**
 * Starts a viewer directly, without the chooser that the menu's Open With uses.
 */
fun openDownloadedFile(context: Context, localPath: String) =
    context.startActivity(fileIntent(context, localPath, Intent.ACTION_VIEW))

/** An ACTION_VIEW or ACTION_SEND intent for a downloaded file, through the app's FileProvider. */
private fun fileIntent(context: Context, localPath: String, action: String): Intent {
    val file = File(localPath)
    // The authority is the package name plus .fileprovider, so it must match the provider declared
    // for the app. getUriForFile throws for a file outside that provider's configured roots.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
    val intent = Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // ACTION_SEND carries the URI as EXTRA_STREAM with only a type set, while ACTION_VIEW puts the
    // URI in the data. Both get read permission on it.
    return if (action == Intent.ACTION_SEND) intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri)
    else intent.setDataAndType(uri, type)
}
