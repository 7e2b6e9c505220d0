/*
 * Wraps a Preferences flow as a cold flow of playlist lists. Each snapshot is decoded by
 * PlaylistsFlowCollector before reaching the downstream collector.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток списка [Playlist] из ключа [UserDataRepository.Keys.PLAYLISTS] (JSON-массив). */
internal class PlaylistsFlow(
    private val source: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<List<Playlist>> {
    override suspend fun collect(collector: FlowCollector<List<Playlist>>) {
        // Every collect call gets its own collector instance, so concurrent collectors do not
        // interfere.
        source.collect(PlaylistsFlowCollector(collector, repository))
    }
}
