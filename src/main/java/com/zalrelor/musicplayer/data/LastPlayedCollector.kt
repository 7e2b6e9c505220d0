/*
 * Decodes the last-played JSON in each Preferences snapshot into a Long-to-Long map and emits it
 * downstream.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastPlayedCollector(
    private val downstream: FlowCollector<Map<Long, Long>>,
    private val repository: UserDataRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.LAST_PLAYED]
        val map = raw?.let {
            // Malformed JSON yields null and then an empty map, as a missing key does, so
            // downstream never receives null.
            runCatching { repository.json.decodeFromString<Map<Long, Long>>(it) }.getOrNull()
        } ?: emptyMap()
        downstream.emit(map)
    }
}
