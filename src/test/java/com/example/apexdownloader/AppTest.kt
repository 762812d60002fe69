/*
 * Robolectric tests that drive the whole app through its Compose UI against a local HTTP server.
 * The server answers /page with HTML naming a video and a missing audio source, /bare with a page
 * that has no media, and /v.mp4 with 3000 bytes. Any other path gets a 404. Each test launches
 * MainActivity, types links through analyse and waits on visible text with waitFor. It then checks
 * files in the downloads folder and the activities recorded by the shadow application.
 */
package com.example.apexdownloader

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Byte i holds i truncated to a byte, so a copy with bytes missing or out of order fails the
     * array comparison.
     */
    private val video = ByteArray(3000) { it.toByte() }
    /**
     * og:title contains a slash, which triggerDownload turns into an underscore. The relative src
     * and og:image values resolve against /page.
     */
    private val page = """<html><head><title>Plain</title><meta property="og:title" content="Clip/One">
        <meta property="og:image" content="/thumb.png"></head><body><video src="/v.mp4"></video>
        <audio><source src="missing.mp3" type="audio/mpeg"></audio></body></html>"""
    /**
     * Port 0 lets the system choose a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val answer = when (exchange.requestURI.path) {
                "/page" -> "text/html" to page.toByteArray()
                "/bare" -> "text/html" to "<html><title>Bare</title><p>text</p></html>".toByteArray()
                "/v.mp4" -> "video/mp4" to video
                else -> null
            }
            // A length of -1 sends no body. A 200 sends the exact byte count as Content-Length,
            // which analyzeUrl reports as the size.
            if (answer == null) exchange.sendResponseHeaders(404, -1) else {
                exchange.responseHeaders.add("Content-Type", answer.first)
                exchange.sendResponseHeaders(200, answer.second.size.toLong())
                exchange.responseBody.write(answer.second)
            }
            // Closing ends the exchange, so the client's read reaches end of stream.
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * This is the same expression triggerDownload uses, so the test reads the file from where the
     * download wrote it.
     */
    private val folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir

    @After fun stop() = server.stop(0)

    private fun analyse(link: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(link)
        rule.onNodeWithText("Analyse").performClick()
    }

    /**
     * Polls for up to 10 seconds until exactly count nodes contain text as a substring, so
     * duplicates keep a count of 1 waiting.
     */
    private fun waitFor(text: String, count: Int = 1) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size == count
    }

    /**
     * Checks three things: the shared link fills the field, a recreation keeps the Library tab
     * selected, and returning to Download does not refill the cleared field.
     */
    @Test fun sharedLinkFillsFieldOnceAndTabSurvivesRecreation() {
        val share = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "$base/page")
        val scenario = ActivityScenario.launch<MainActivity>(share)
        rule.onNodeWithText("$base/page").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText("No downloads yet").assertExists()
        scenario.recreate()
        rule.onNodeWithText("Library").assertIsSelected()
        rule.onNodeWithText("No downloads yet").assertExists()
        rule.onNodeWithText("Download").performClick()
        rule.onNodeWithText("$base/page").assertDoesNotExist()
    }

    /**
     * Downloads the page's video and its missing mp3. It expects the 404 to end as failed, the
     * video bytes to land under the sanitised title, and a tap on the failed row to start no
     * activity.
     */
    @Test fun pageFormatDownloadsToFileAndMissingOneFails() {
        ActivityScenario.launch(MainActivity::class.java)
        analyse("$base/page")
        waitFor("MP4")
        rule.onNodeWithText("v.mp4").assertExists()
        rule.onNodeWithText("missing.mp3").assertExists()
        rule.onNodeWithText("MP4").performClick()
        // Choosing a format is expected to close the dialog and clear the link field.
        rule.onNodeWithText("MP4").assertDoesNotExist()
        rule.onNodeWithText("$base/page").assertDoesNotExist()
        analyse("$base/page")
        waitFor("MP3")
        rule.onNodeWithText("MP3").performClick()
        rule.onNodeWithText("Library").performClick()
        waitFor("completed")
        waitFor("failed")
        // The title Clip/One with extension mp4 is expected to land as Clip_One.mp4.
        assertArrayEquals(video, File(folder, "Clip_One.mp4").readBytes())
        rule.onNodeWithText("failed").performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Walks through empty input, a page without media and a 404 whose error text is expected to
     * contain Status=404. It ends with a direct media link whose 3000-byte length shows as 2.9 KB.
     */
    @Test fun mediaLinkIsOneFormatAndFailuresShowErrors() {
        ActivityScenario.launch(MainActivity::class.java)
        analyse("")
        waitFor("Enter a link to analyse")
        analyse("$base/bare")
        waitFor("No video or audio found")
        analyse("$base/gone")
        waitFor("Status=404")
        analyse("$base/v.mp4")
        waitFor("2.9 KB")
        rule.onNodeWithText("MP4").assertExists()
    }

    @Test fun libraryOpensSharesAndDeletes() {
        ActivityScenario.launch(MainActivity::class.java)
        // Both downloads write v.mp4, so the two rows share one file.
        repeat(2) {
            analyse("$base/v.mp4")
            waitFor("MP4")
            rule.onNodeWithText("MP4").performClick()
        }
        rule.onNodeWithText("Library").performClick()
        waitFor("completed", 2)
        // A tap on a completed row is expected to start ACTION_VIEW with a content URI.
        rule.onAllNodesWithText("completed")[0].performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        rule.onAllNodesWithText("completed")[0].performTouchInput { longClick() }
        rule.onNodeWithText("Share").performClick()
        // The chooser wraps the real intent in EXTRA_INTENT, so the SEND intent is read from
        // there.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(view.data, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        val file = File(folder, "v.mp4")
        // Each pass opens the delete dialog on the first row. Cancel keeps both rows, and Delete
        // Task Only leaves the shared file. The last button removes the final row together with
        // the file.
        for ((button, left) in listOf("Cancel" to 2, "Delete Task Only" to 1, "Delete Task & Video File" to 0)) {
            rule.onAllNodesWithText("completed")[0].performTouchInput { longClick() }
            rule.onNodeWithText("Delete").performClick()
            rule.onNodeWithText(button).performClick()
            rule.onAllNodesWithText("completed").assertCountEquals(left)
            assertTrue(file.exists() == left > 0)
        }
        assertFalse(file.exists())
    }
}
