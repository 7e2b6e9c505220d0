/*
 * Turns a Preferences flow into a ThemeMode flow, and each collect call collects upstream once,
 * passing snapshots through ThemeModeCollector, which applies the DARK fallback.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(
    private val upstream: Flow<Preferences>,
    private val repo: UserDataRepository,
) : Flow<ThemeMode> {
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        upstream.collect(ThemeModeCollector(collector, repo))
    }
}
