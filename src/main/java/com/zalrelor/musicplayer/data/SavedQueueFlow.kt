/*
 * Wraps a Preferences flow so that each collect runs upstream through a new SavedQueueCollector,
 * giving one nullable queue per snapshot.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SavedQueueFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository
) : Flow<SavedQueue?> {
    override suspend fun collect(collector: FlowCollector<SavedQueue?>) {
        upstream.collect(SavedQueueCollector(collector, repository))
    }
}
