package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Поток сохранённого цвета мини-плеера ([Int] из ключа [UserDataRepository.Keys.MINI_PLAYER_COLOR]), или null если ещё не задан. */
internal class MiniPlayerColorFlow(
    private val source: Flow<Preferences>,
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Emits null on every update while the key is absent, so collectors must handle unset.
        source.collect(MiniPlayerColorFlowCollector(collector))
    }
}
