/*
 * Turns each preferences snapshot into a FontCombination by parsing the stored enum name, emitting
 * one value per upstream emission.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontCombinationFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<FontCombination> {
    override suspend fun collect(collector: FlowCollector<FontCombination>) {
        // A missing key, or a stored name that valueOf rejects, falls back to ROBOTO_OPEN_SANS
        // instead of failing the flow.
        upstream.collect { prefs ->
            val value = prefs[UserDataRepository.Keys.FONT_COMBINATION]
                ?.let { runCatching { FontCombination.valueOf(it) }.getOrNull() }
                ?: FontCombination.ROBOTO_OPEN_SANS
            collector.emit(value)
        }
    }
}
