/*
 * Builds the app's main screen: a scaffold whose bottom navigation bar switches between a
 * downloader screen and a library screen. One saveable integer picks the tab, where 0 is Download
 * and 1 is Library. Both screens get the same MainScreenViewModel, which is built from the
 * Application. Only the downloader receives initialUrl.
 */
package com.example.apexdownloader.ui.main

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.theme.bgDark
import com.example.apexdownloader.theme.bgPanel
import com.example.apexdownloader.theme.neonCyan
import com.example.apexdownloader.theme.textSecondary
import com.example.apexdownloader.ui.screens.DownloaderScreen
import com.example.apexdownloader.ui.screens.LibraryScreen

@Composable
fun MainScreen(
    initialUrl: String? = null,
    modifier: Modifier = Modifier
) {
    // The application context is used instead of the activity, so the view model, which can
    // outlive an activity recreation, keeps no reference to the activity.
    val app = LocalContext.current.applicationContext as Application
    // The factory's initializer runs only when the owner's ViewModelStore has no
    // MainScreenViewModel yet. Later recompositions get the stored instance, so the two tabs share
    // its state.
    val viewModel: MainScreenViewModel = viewModel(
        factory = viewModelFactory {
            initializer { MainScreenViewModel(app) }
        }
    )

    // rememberSaveable keeps the selected tab when the activity is recreated, for example after
    // rotation.
    var selectedTab by rememberSaveable { mutableStateOf(0) }

    // The content lambda's padding includes the bottom bar's height. Applying it to the Box keeps
    // the tab screens from drawing underneath the bar.
    Scaffold(
        modifier = modifier,
        containerColor = bgDark,
        bottomBar = {
            NavigationBar(
                modifier = Modifier.height(68.dp),
                windowInsets = WindowInsets.navigationBars,
                tonalElevation = 8.dp,
                containerColor = bgPanel
            ) {
                // Each item is selected only when selectedTab matches its index. Tapping it writes
                // that index, which recomposes both the bar and the content below.
                NavigationBarItem(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    icon = { DownloadTabIcon() },
                    label = { DownloadTabLabel() },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = accentOrange,
                        selectedTextColor = accentOrange,
                        indicatorColor = Color(0x20F97316),
                        unselectedIconColor = textSecondary,
                        unselectedTextColor = textSecondary
                    )
                )
                // This item repeats the Download item's layout with its own accent color.
                // Unselected items use textSecondary for both the icon and the label.
                NavigationBarItem(
                    selected = selectedTab == 1,
                    onClick = { selectedTab = 1 },
                    icon = { LibraryTabIcon() },
                    label = { LibraryTabLabel() },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = neonCyan,
                        selectedTextColor = neonCyan,
                        indicatorColor = Color(0x2000F0FF),
                        unselectedIconColor = textSecondary,
                        unselectedTextColor = textSecondary
                    )
                )
            }
        }
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the two onClick handlers change selectedTab, so it stays at 0 or 1. Switching
            // tabs drops the other screen from composition, so only state held in the view model
            // survives the switch.
            when (selectedTab) {
                // The screen gets initialUrl each time tab 0 re-enters composition; the view model
                // puts it in the field only once.
                0 -> DownloaderScreen(
                    viewModel = viewModel,
                    initialUrl = initialUrl
                )
                // The library screen works from the shared view model alone and gets no URL.
                1 -> LibraryScreen(viewModel = viewModel)
            }
        }
    }
}

/**
 * contentDescription is null because the label slot beside the icon already names the item.
 */
@Composable
fun DownloadTabIcon() = Icon(Icons.Default.Download, contentDescription = null)

@Composable
fun DownloadTabLabel() = Text("Download")

/**
 * The icon and label are separate composables because NavigationBarItem takes them as distinct
 * slot lambdas.
 */
@Composable
fun LibraryTabIcon() = Icon(Icons.Default.VideoLibrary, contentDescription = null)

@Composable
fun LibraryTabLabel() = Text("Library")
