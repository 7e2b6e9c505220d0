/*
 * Fits the signature of DataStore's edit transform, so the read, the toggle and the write all
 * happen on one MutablePreferences snapshot.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Полезная нагрузка [UserDataRepository.toggleExcludedFolder]: добавляет путь в множество, если его ещё нет,
 * иначе удаляет — и сразу сериализует обновлённое множество обратно в ключ [UserDataRepository.Keys.EXCLUDED_FOLDERS].
 */
internal class ToggleExcludedFolderEdit(
    private val path: String,
    private val repository: UserDataRepository
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        val raw = prefs[UserDataRepository.Keys.EXCLUDED_FOLDERS]
        // A missing key and unparsable JSON both fall back to an empty set, so a corrupt value is
        // overwritten rather than failing the edit.
        val current = raw
            ?.let {
                runCatching {
                    repository.json.decodeFromString(ListSerializer(String.serializer()), it)
                        .toMutableSet()
                }.getOrNull()
            }
            ?: mutableSetOf()

        // Example: with ["/a","/b"] stored, toggling "/a" writes ["/b"] and toggling "/c" writes
        // ["/a","/b","/c"]. The set also drops duplicates.
        if (path in current) current.remove(path) else current.add(path)
        // Removing the last path writes "[]" and keeps the key present.
        prefs[UserDataRepository.Keys.EXCLUDED_FOLDERS] =
            repository.json.encodeToString(ListSerializer(String.serializer()), current.toList())
    }
}
