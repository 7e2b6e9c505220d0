/*
 * Tests remote app config. Each test points the stored config URL at a ConfigServer that serves
 * JSON from a temp file, then launches the app. It checks the cache, the update prompt and the
 * announcement banner through the view model and the data store. Every started server is collected
 * so the @After hook stops it.
 */
package com.zalrelor.musicplayer

import androidx.compose.ui.test.*
import androidx.datastore.preferences.core.*
import com.sun.net.httpserver.HttpServer
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.data.UserDataRepository.Keys
import com.zalrelor.musicplayer.stubs.ConfigServer
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf

private const val NEWS = """{"announcement":{"id":2,"message":"Hello"}}"""

class RemoteConfigTest : AppTest() {
    private val servers = mutableListOf<HttpServer>()

    @After fun stop() = servers.forEach { it.stop(0) }

    private fun serve(json: String): String {
        val file = temp.newFile().apply { writeText(json) }
        // Port 0 lets the system choose a free port; the server is recorded for stop().
        return ConfigServer.url(ConfigServer.start(file.toPath(), 0).also { servers += it })
    }

    private fun launchWith(json: String, prefs: (MutablePreferences) -> Unit = {}) {
        // Written before launch, so the app starts with this URL and any extra preferences already
        // stored.
        runBlocking { UserDataRepository(app).dataStore.edit { it[Keys.APP_CONFIG_URL] = serve(json); prefs(it) } }
        launch()
    }

    private fun stored() = runBlocking { vm.repository.dataStore.data.first() }
    private fun cache() = stored()[Keys.CACHED_REMOTE_CONFIG]
    private fun version(required: Boolean) = """{"appVersion":{"versionCode":20,"required":$required,"downloadUrl":"http://x/dl"}}"""
    private fun prompt() = until("prompt") { vm.pendingUpdate.value != null }
    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    private fun banners(on: Boolean) {
        vm.setShowRemoteBanners(on)
        until("banner") { (vm.announcement.value != null) == on }
    }

    @Test
    fun fetchesOnlyWhileOnAndKeepsTheCacheWhenAFetchFails() {
        launchWith(NEWS) { it[Keys.REMOTE_UPDATES_ENABLED] = false }
        settle(1000)
        // With remote updates off, nothing is fetched, so the cache stays null.
        assertNull(cache())
        vm.setRemoteUpdatesEnabled(true)
        until("fetch") { cache() != null }
        val cached = cache()
        val bad = serve("{not json")
        click("Settings")
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(4)
        compose.onNode(hasSetTextAction()).performTextReplacement(bad)
        click("Save")
        until("save") { vm.appConfigUrl.value == bad }
        // Fetching malformed JSON must leave the earlier cache unchanged.
        settle(1000)
        assertEquals(cached, cache())
    }

    @Test
    fun updatePromptLaterStoresTheCodeAndUpdateOpensTheDownload() {
        launchWith(version(false))
        prompt()
        click("Later")
        until("dismiss") { stored()[Keys.DISMISSED_UPDATE_CODE] == 20 }
        vm.setAppConfigUrl(serve(version(true)))
        prompt()
        // A required update offers no Later and shows again, even though code 20 was dismissed.
        gone("Later")
        click("Update")
        assertEquals("http://x/dl", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun announcementShowsWhileNewerAndBannersAreOn() {
        // Last seen 1 is below the announcement's id 2, so the announcement counts as newer.
        launchWith(NEWS) { it[Keys.LAST_SEEN_ANNOUNCEMENT] = 1L }
        banners(true)
        banners(false)
        gone("Hello")
        banners(true)
        click("Dismiss")
        // Dismiss records id 2 as seen, after which the banner no longer shows.
        until("dismiss") { stored()[Keys.LAST_SEEN_ANNOUNCEMENT] == 2L }
        gone("Hello")
    }

    @Test
    fun versionsAtOrBelowTheBuildAreNeverOfferedEvenWhenRequired() {
        // A required version 19 gets no prompt, while version 20 in the other tests does.
        assertNull(pendingUpdate(RemoteConfig(RemoteAppVersion(19, required = true)), 0))
    }
}
