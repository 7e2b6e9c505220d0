package com.zalrelor.musicplayer

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.datastore.preferences.core.*
import com.sun.net.httpserver.HttpServer
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.UserDataRepository.Keys
import com.zalrelor.musicplayer.stubs.ConfigServer
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf

private const val NEWS = """{"announcement":{"id":2,"title":"Welcome","message":"Hello"}}"""

class RemoteConfigTest : AppTest() {
    private lateinit var file: File
    private var server: HttpServer? = null

    @After fun stopServer() { server?.stop(0) }

    /** Serves [json] on 127.0.0.1 and points the app-config URL setting at it before launch. */
    private fun serve(json: String, prefs: (MutablePreferences) -> Unit = {}): String {
        file = temp.newFile().apply { writeText(json) }
        val url = ConfigServer.url(ConfigServer.start(file.toPath(), 0).also { server = it })
        runBlocking { UserDataRepository(app).dataStore.edit { it[Keys.APP_CONFIG_URL] = url; prefs(it) } }
        return url
    }

    private fun <T> stored(key: Preferences.Key<T>) = runBlocking { vm.repository.dataStore.data.first()[key] }
    private fun version(code: Int, required: Boolean = false) =
        """{"appVersion":{"versionCode":$code,"versionName":"0.1.$code","required":$required,"downloadUrl":"http://127.0.0.1/dl"}}"""
    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()

    @Test
    fun fetchesOnlyWhileOnAndKeepsTheCacheWhenAFetchFails() {
        val url = serve(NEWS) { it[Keys.REMOTE_UPDATES_ENABLED] = false }
        launch()
        settle(1000)
        assertNull(stored(Keys.CACHED_REMOTE_CONFIG))
        vm.setRemoteUpdatesEnabled(true)
        until("the fetch") { stored(Keys.CACHED_REMOTE_CONFIG) != null }
        val cached = stored(Keys.CACHED_REMOTE_CONFIG)
        file.writeText("{not json")
        click("Settings")
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(4)
        compose.onNode(hasSetTextAction()).performTextReplacement("$url?bad")
        click("Save")
        until("the new URL") { vm.appConfigUrl.value == "$url?bad" }
        settle(1000)
        vm.setAppConfigUrl("http://127.0.0.1:1/app-config")
        settle(1000)
        assertEquals(cached, stored(Keys.CACHED_REMOTE_CONFIG))
        shown("Hello")
    }

    @Test
    fun updatePromptLaterStoresTheCodeAndUpdateOpensTheDownload() {
        val url = serve(version(20))
        launch()
        until("the prompt") { vm.pendingUpdate.value != null }
        shown("Version 0.1.20 is available.")
        click("Later")
        until("the dismissal") { stored(Keys.DISMISSED_UPDATE_CODE) == 20 }
        gone("Update available")
        file.writeText(version(20, required = true))
        vm.setAppConfigUrl("$url?required")
        until("the required prompt") { vm.pendingUpdate.value != null }
        gone("Later")
        click("Update")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent?.action)
        assertEquals("http://127.0.0.1/dl", intent.dataString)
    }

    @Test
    fun announcementShowsWhileNewerAndBannersAreOn() {
        serve(NEWS) { it[Keys.LAST_SEEN_ANNOUNCEMENT] = 1L }
        launch()
        until("the banner") { vm.announcement.value != null }
        shown("Hello")
        vm.setShowRemoteBanners(false)
        until("banners off") { vm.announcement.value == null }
        gone("Hello")
        vm.setShowRemoteBanners(true)
        until("banners on") { vm.announcement.value != null }
        click("Dismiss")
        until("the dismissal") { stored(Keys.LAST_SEEN_ANNOUNCEMENT) == 2L }
        gone("Hello")
    }

    @Test
    fun versionsAtOrBelowTheBuildAreNeverOfferedEvenWhenRequired() {
        assertNull(pendingUpdate(RemoteConfig(RemoteAppVersion(19, required = true)), 0))
    }
}
