/*
 * Turns each preferences snapshot into a FontSizeScale by parsing the stored enum name, emitting
 * one value per upstream emission.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontSizeScaleFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<FontSizeScale> {
    override suspend fun collect(collector: FlowCollector<FontSizeScale>) {
        // A missing key, or a stored name that valueOf rejects, falls back to DEFAULT instead of
        // throwing into the collector.
        upstream.collect { prefs ->
            val value = prefs[UserDataRepository.Keys.FONT_SIZE_SCALE]
                ?.let { runCatching { FontSizeScale.valueOf(it) }.getOrNull() }
                ?: FontSizeScale.DEFAULT
            collector.emit(value)
        }
    }
}
