package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Полезная нагрузка [MinTrackDurationFlow]: преобразует строку из ключа [UserDataRepository.Keys.MIN_TRACK_DURATION]
 * обратно в [MinTrackDuration] — отсутствующие и неизвестные значения откатываются к [MinTrackDuration.OFF].
 */
internal class MinTrackDurationFlowCollector(
    private val collector: FlowCollector<MinTrackDuration>,
    private val repository: UserDataRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.MIN_TRACK_DURATION]
        // valueOf matches the constant name exactly, case included; renaming a constant sends
        // previously stored values to OFF rather than crashing the flow.
        return collector.emit(raw
            ?.let { runCatching { MinTrackDuration.valueOf(it) }.getOrNull() }
            ?: MinTrackDuration.OFF)
    }
}
