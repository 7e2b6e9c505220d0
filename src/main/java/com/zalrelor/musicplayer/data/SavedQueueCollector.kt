/*
 * Decodes the saved-queue JSON in each Preferences snapshot into a SavedQueue and emits it
 * downstream.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SavedQueueCollector(
    private val downstream: FlowCollector<SavedQueue?>,
    private val repository: UserDataRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.SAVED_QUEUE]
        val queue = raw?.let {
            // There is no default here, so a missing key or JSON that fails to decode both emit
            // null.
            runCatching { repository.json.decodeFromString<SavedQueue>(it) }.getOrNull()
        }
        downstream.emit(queue)
    }
}
