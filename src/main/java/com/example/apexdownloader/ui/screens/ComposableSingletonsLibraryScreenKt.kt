/*
 * Holds fixed composable lambdas for a library screen: tinted action icons for open-with, share
 * and delete, plus the parts of a delete-confirmation dialog (title, two delete choices, cancel
 * label and an empty slot). Each lambda is stored as a val in one object, so every caller passes
 * the same instance rather than building a new lambda. Colors come from the theme constants, and
 * all three action icons share a 15dp size.
 */
package com.example.apexdownloader.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.theme.neonCyan
import com.example.apexdownloader.theme.redFailed
import com.example.apexdownloader.theme.textPrimary
import com.example.apexdownloader.theme.textSecondary

/**
 * As an object, it is created once on first access, and each val below is built only then.
 */
internal object ComposableSingletonsLibraryScreenKt {

    //region Action icons ----

    internal val openWithIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.OpenInNew,
            contentDescription = "Open With",
            modifier = Modifier.size(15.dp),
            tint = neonCyan,
        )
    }

    /**
     * Same 15dp size as the other action icons, so a row of them lines up evenly.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Share,
            contentDescription = "Share",
            modifier = Modifier.size(15.dp),
            tint = accentOrange,
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(15.dp),
            tint = redFailed,
        )
    }

    //endregion

    //region Delete dialog ----

    internal val deleteConfirmationTitle: @Composable () -> Unit = {
        Text(
            "Delete Confirmation",
            color = textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The RowScope receiver lets this fill a slot typed RowScope.() -> Unit, such as a button's
     * content; the inner Row takes the full width and keeps the icon and label at its start.
     */
    internal val deleteTaskOnlyButton: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No content description, because the Text beside it already labels the row and would
            // otherwise be read twice.
            Icon(
                Icons.Default.Delete,
                contentDescription = null,
                tint = accentOrange,
            )
            // Fixed 10dp gap between icon and label, the same as in the other delete row.
            Spacer(Modifier.width(10.dp))
            Text("Delete Task Only", color = textPrimary, fontWeight = FontWeight.Bold)
        }
    }

    /**
     * Same layout as the task-only row, but both icon and text use redFailed, while the task-only
     * label stays textPrimary.
     */
    internal val deleteTaskAndVideoButton: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.LocalFireDepartment,
                contentDescription = null,
                tint = redFailed,
            )
            Spacer(Modifier.width(10.dp))
            Text("Delete Task & Video File", color = redFailed, fontWeight = FontWeight.Bold)
        }
    }

    /**
     * Text only, with no icon, in the secondary color.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = textSecondary)
    }

    /**
     * Draws nothing; it fills a composable slot that must be given a value but should show no
     * content.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    //endregion
}
