package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.DuplicateGroup
import com.zalrelor.musicplayer.data.Song
import com.zalrelor.musicplayer.data.findDuplicates

import kotlinx.coroutines.flow.FlowCollector

/** Для каждого полученного списка песен передаёт дальше найденные группы дублей. */
internal class DuplicateGroupsCollector(
    private val collector: FlowCollector<List<DuplicateGroup>>,
) : FlowCollector<List<Song>> {
    override suspend fun emit(value: List<Song>) {
        // Each list is grouped on its own; no groups carry over between emissions.
        collector.emit(value.findDuplicates())
    }
}
