/*
 * Turns a flow of song lists into a flow of duplicate-group lists, running the grouping once for
 * each list the source emits.
 */
package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.DuplicateGroup
import com.zalrelor.musicplayer.data.Song

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Превращает поток списков песен в поток групп дублей. */
internal fun Flow<List<Song>>.computeDuplicateGroups(): Flow<List<DuplicateGroup>> {
    val source = this
    return object : Flow<List<DuplicateGroup>> {
        override suspend fun collect(collector: FlowCollector<List<DuplicateGroup>>) {
            // Each collect subscribes to the source again, so nothing runs until someone collects.
            source.collect(DuplicateGroupsCollector(collector))
        }
    }
}
