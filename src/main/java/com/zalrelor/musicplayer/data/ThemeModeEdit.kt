/*
 * Edit block that stores the chosen ThemeMode as its enum name, which is the form
 * ThemeModeCollector reads back with valueOf.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal class ThemeModeEdit(private val mode: ThemeMode) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[UserDataRepository.Keys.THEME_MODE] = mode.name
    }
}
