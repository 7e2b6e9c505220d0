/*
 * Converts each Preferences snapshot to a ThemeMode by its enum name and emits the result
 * downstream.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeCollector<T>(
    private val downstream: FlowCollector<ThemeMode>,
    private val repo: UserDataRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        downstream.emit(
            prefs[UserDataRepository.Keys.THEME_MODE]
                ?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                ?: ThemeMode.DARK,
        )
    }
}
