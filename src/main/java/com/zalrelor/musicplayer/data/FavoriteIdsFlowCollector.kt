package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Полезная нагрузка [FavoriteIdsFlow]: извлекает ключ [UserDataRepository.Keys.FAVORITES] и десериализует его в `Set<Long>`.
 * При отсутствии ключа или ошибке парсинга возвращает пустое множество вместо падения потока.
 */
internal class FavoriteIdsFlowCollector(
    private val collector: FlowCollector<Set<Long>>,
    private val repository: UserDataRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.FAVORITES]
        return collector.emit(raw?.let {
            // Duplicate ids in the stored array collapse in toSet, so [5, 5, 7] emits {5, 7};
            // malformed JSON emits an empty set, same as a missing key.
            runCatching {
                repository.json.decodeFromString(
                    ListSerializer(Long.serializer()),
                    it
                ).toSet()
            }.getOrNull()
        } ?: emptySet())
    }
}
