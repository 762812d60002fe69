/*
 * When invoked, opens the download's local path with openDownloadedFile, but only if its status
 * equals "completed"; otherwise it does nothing.
 */
package com.example.apexdownloader.ui.screens

import android.content.Context

import com.example.apexdownloader.data.DownloadItem

class OpenCompletedItemAction(
    private val item: DownloadItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        if (item.status == "completed") {
            openDownloadedFile(context, item.localPath)
        }
    }
}
