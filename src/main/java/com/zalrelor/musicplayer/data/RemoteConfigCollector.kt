/*
 * Decodes the cached remote config JSON in each preferences snapshot and emits the result, or
 * null.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class RemoteConfigCollector<T>(
    private val collector: FlowCollector<RemoteConfig?>,
    private val repository: UserDataRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.CACHED_REMOTE_CONFIG]
        // Null is emitted both when nothing is cached and when decoding fails, so collectors
        // cannot tell those cases apart.
        collector.emit(raw?.let { runCatching { repository.json.decodeFromString(RemoteConfig.serializer(), it) }.getOrNull() })
    }
}
