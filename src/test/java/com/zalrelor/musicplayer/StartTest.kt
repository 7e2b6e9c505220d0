/*
 * Launches on a one-song library, checks the header, waits for the scan, then opens Playlists,
 * Settings and Library in turn, each showing its own text.
 */
package com.zalrelor.musicplayer

import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startsOnLibraryAndEachNavigationItemOpensItsScreen() {
        library(Track("Morning"))
        launch()
        shown("ZalreLor")
        shown("Your library")
        until("the scan") { titles() == listOf("Morning") }
        click("Playlists")
        shown("Smart playlists")
        click("Settings")
        shown("Appearance")
        click("Library")
        shown("Morning")
    }
}
