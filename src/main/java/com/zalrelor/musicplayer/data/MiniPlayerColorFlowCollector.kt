package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Полезная нагрузка [MiniPlayerColorFlow]: извлекает `Int` из ключа [UserDataRepository.Keys.MINI_PLAYER_COLOR] или `null` если ключ отсутствует.
 */
internal class MiniPlayerColorFlowCollector(
    private val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.MINI_PLAYER_COLOR]
        // No parsing or fallback: the stored Int passes through unchanged, and a missing key emits
        // null.
        return collector.emit(raw)
    }
}
