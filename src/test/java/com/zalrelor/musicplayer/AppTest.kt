package com.zalrelor.musicplayer

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.*
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalrelor.musicplayer.data.UserDataRepository
import com.zalrelor.musicplayer.stubs.MediaStoreStub
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.fail
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** One track of a test library: a WAV of [seconds] in [folder]. */
data class Track(val title: String, val artist: String = "Artist", val album: String = "Album", val genre: String = "Pop",
    val folder: String = "Music", val seconds: Double = 1.0)

/** Shared set-up: fresh stored data, a media store made of WAV files, MainActivity as a user starts it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val temp = TemporaryFolder()

    private var scenario: ActivityScenario<MainActivity>? = null
    lateinit var activity: MainActivity
    val vm: MainViewModel get() = activity.viewModel
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Clears what a previous test stored and points the app-config setting at this machine. */
    @Before fun clearStoredData() {
        runBlocking {
            UserDataRepository(app).dataStore.edit {
                it.clear()
                it[UserDataRepository.Keys.APP_CONFIG_URL] = "http://127.0.0.1:9/app-config"
            }
        }
    }

    @After fun closeActivity() { scenario?.close() }

    fun library(vararg tracks: Track): File {
        val dir = temp.newFolder()
        val rows = tracks.mapIndexed { i, t ->
            val file = "${t.folder}/${t.title}.wav"
            MediaStoreStub.writeWav(File(dir, file), t.seconds, frequency = 220.0 + 40 * i)
            listOf(file, t.title, t.artist, t.album, t.genre)
        }
        MediaStoreStub.writeTrackList(dir, rows)
        MediaStoreStub.install(dir)
        return dir
    }

    fun launch(grant: Boolean = true): MainActivity {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { activity = it } }
        settle()
        return activity
    }

    /** Closes the app and starts it again, as after a restart. */
    fun restart(): MainActivity {
        scenario?.close()
        return launch()
    }

    /** Runs the main looper for [ms] of clock time (the player itself runs far faster than real time). */
    fun settle(ms: Long = 300) {
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        compose.waitForIdle()
    }

    fun until(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            settle(100)
        }
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick().also { settle() }
    fun tap(description: String) = compose.onNodeWithContentDescription(description).performClick().also { settle() }
    fun shown(text: String) = compose.onNodeWithText(text).assertExists()
    fun titles() = vm.libraryUiState.value.songs.map { it.title }
    fun queueTitles() = vm.queue.value.map { it.title }
}
