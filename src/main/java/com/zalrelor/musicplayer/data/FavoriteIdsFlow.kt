/*
 * Turns a DataStore Preferences flow into a flow of favorite id sets. Nothing is read until
 * collect is called, and each snapshot is decoded by FavoriteIdsFlowCollector.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Поток множеств идентификаторов из ключа [UserDataRepository.Keys.FAVORITES] (JSON-массив `Long`).
 */
internal class FavoriteIdsFlow(
    private val source: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) {
        // Each collect call builds a fresh collector, so separate collections share only the
        // repository's json instance.
        source.collect(FavoriteIdsFlowCollector(collector, repository))
    }
}
