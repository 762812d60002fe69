package com.example.apexdownloader

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app's start here: `mvn -q test -Dtest=StartApp [-Dlink=URL]` launches MainActivity, with the
 * link shared into it if one is given, and prints what the screen shows. */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // -Dlink arrives as a share, as from another app; without it the app starts with an empty
        // field.
        System.getProperty("link")?.let { intent.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, it) }
        ActivityScenario.launch<MainActivity>(intent)
        // Prints the semantics tree, the text and roles on screen rather than pixels.
        println(rule.onRoot().printToString())
    }
}
