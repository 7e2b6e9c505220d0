/*
 * Turns each preferences snapshot into a FontWeightPreference by parsing the stored enum name,
 * emitting one value per upstream emission.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontWeightPreferenceFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<FontWeightPreference> {
    override suspend fun collect(collector: FlowCollector<FontWeightPreference>) {
        // A missing key, or a stored name that no longer matches an enum constant, gives DEFAULT,
        // because runCatching turns the valueOf failure into null.
        upstream.collect { prefs ->
            val value = prefs[UserDataRepository.Keys.FONT_WEIGHT_PREFERENCE]
                ?.let { runCatching { FontWeightPreference.valueOf(it) }.getOrNull() }
                ?: FontWeightPreference.DEFAULT
            collector.emit(value)
        }
    }
}
