/*
 * When invoked, stores its download item in the shared mutable state, which marks that item as the
 * target of the context menu.
 */
package com.example.apexdownloader.ui.screens

import androidx.compose.runtime.MutableState

import com.example.apexdownloader.data.DownloadItem

class SelectItemForContextMenu(
    private val item: DownloadItem,
    private val itemForContextMenu: MutableState<DownloadItem?>
) : () -> Unit {
    override fun invoke() {
        itemForContextMenu.value = item
    }
}
