/*
 * Maps each preferences snapshot to the stored last-seen announcement Long, one emission per
 * upstream emission.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSeenAnnouncementFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // A missing key emits 0L, so collectors see a value even before anything is stored.
        upstream.collect { prefs ->
            collector.emit(prefs[UserDataRepository.Keys.LAST_SEEN_ANNOUNCEMENT] ?: 0L)
        }
    }
}
