/*
 * Entry activity. It reads any text shared into it through EXTRA_TEXT and hands it to MainScreen
 * as the initial link. The screen is drawn inside a dark Material 3 scheme whose primary colour is
 * accentOrange.
 */
package com.example.apexdownloader

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.example.apexdownloader.theme.accentOrange
import com.example.apexdownloader.ui.main.MainScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = accentOrange)) {
                MainScreen(initialUrl = sharedUrl)
            }
        }
    }
}
