/*
 * Exposes the stored minimum track duration as a cold flow. Every Preferences snapshot from source
 * passes through MinTrackDurationFlowCollector, which maps it to a MinTrackDuration value.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток текущего порога минимальной длительности трека из ключа [UserDataRepository.Keys.MIN_TRACK_DURATION]. */
internal class MinTrackDurationFlow(
    private val source: Flow<Preferences>,
    private val repository: UserDataRepository,
) : Flow<MinTrackDuration> {
    override suspend fun collect(collector: FlowCollector<MinTrackDuration>) {
        // This suspends for as long as source keeps emitting, and cancelling the caller stops
        // reading preferences.
        source.collect(MinTrackDurationFlowCollector(collector, repository))
    }
}
