/*
 * Decodes the excluded-folder setting in each Preferences snapshot into a set of folder paths and
 * emits that set downstream.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.decodeFromString

class ExcludedFoldersCollector<T>(
    private val downstream: FlowCollector<Set<String>>,
    private val repo: UserDataRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        downstream.emit(
            // Stored as a JSON list of folder paths
            prefs[UserDataRepository.Keys.EXCLUDED_FOLDERS]
                ?.let { json -> runCatching { repo.json.decodeFromString<List<String>>(json).toSet() }.getOrNull() }
                ?: emptySet(),
        )
    }
}
