/*
 * Wraps a Preferences flow so that each collect runs upstream through a new BookmarksCollector,
 * giving one bookmarks map per snapshot.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BookmarksFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository
) : Flow<Map<Long, Long>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, Long>>) {
        upstream.collect(BookmarksCollector(collector, repository))
    }
}
