/*
 * Presents a Preferences flow as a flow of play-count maps, and every collect call collects
 * upstream once, passing each snapshot through PlayCountsCollector with repo's decoder.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayCountsFlow(
    private val upstream: Flow<Preferences>,
    private val repo: UserDataRepository,
) : Flow<Map<Long, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Int>>) {
        upstream.collect(PlayCountsCollector(collector, repo))
    }
}
