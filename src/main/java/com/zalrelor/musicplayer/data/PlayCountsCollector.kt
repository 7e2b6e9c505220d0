/*
 * Decodes the stored play-count JSON in each Preferences snapshot into a map from Long ids to
 * counts and emits that map.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.decodeFromString

class PlayCountsCollector<T>(
    private val downstream: FlowCollector<Map<Long, Int>>,
    private val repo: UserDataRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        downstream.emit(
            prefs[UserDataRepository.Keys.PLAY_COUNTS]
                ?.let { json -> runCatching { repo.json.decodeFromString<Map<Long, Int>>(json) }.getOrNull() }
                ?: emptyMap(),
        )
    }
}
