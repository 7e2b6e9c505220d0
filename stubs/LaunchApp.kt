// Stand-in for a host part, not app code: the device's launcher. It starts the app under
// Robolectric on a music folder: mvn -q test -Dtest=LaunchApp -Dmusic.dir=<folder>
package com.zalrelor.musicplayer.stubs

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.*
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalrelor.musicplayer.MainActivity
import com.zalrelor.musicplayer.data.UserDataRepository
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        MediaStoreStub.install(File(System.getProperty("music.dir") ?: "stubs/sample-music"))
        // The user's App config URL setting, pointed at this machine (-Dconfig.url; see ConfigServer).
        runBlocking {
            UserDataRepository(ApplicationProvider.getApplicationContext()).dataStore.edit {
                it[UserDataRepository.Keys.APP_CONFIG_URL] = System.getProperty("config.url") ?: "http://127.0.0.1:8099/app-config"
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            settle(1)
            compose.onNodeWithText("Grant permission").performClick()
            scenario.onActivity { Host.answerPermissionPrompt(it, true) }
            settle(5)
            val file = File("target/launch.png").absoluteFile
            scenario.onActivity { Host.screenshot(it, file) }
            println("Screenshot: ${file.path}")
        }
    }

    private fun settle(seconds: Int) = repeat(seconds) {
        compose.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
        compose.waitForIdle()
    }
}
