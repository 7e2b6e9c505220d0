package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

/**
 * Полезная нагрузка [PlaylistsFlow]: извлекает ключ [UserDataRepository.Keys.PLAYLISTS] и десериализует его в список [Playlist].
 * При отсутствии ключа или ошибке парсинга возвращает пустой список вместо падения потока.
 */
internal class PlaylistsFlowCollector(
    private val collector: FlowCollector<List<Playlist>>,
    private val repository: UserDataRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.PLAYLISTS]
        return collector.emit(raw?.let {
            // No toSet here, so stored order and duplicates are kept. One undecodable entry fails
            // the whole array, and an empty list is emitted instead.
            runCatching {
                repository.json.decodeFromString(
                    ListSerializer(Playlist.serializer()),
                    it
                )
            }.getOrNull()
        } ?: emptyList())
    }
}
