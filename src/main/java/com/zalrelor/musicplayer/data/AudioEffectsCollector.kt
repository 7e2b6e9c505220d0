/*
 * Maps each Preferences snapshot to StoredAudioEffects and forwards exactly one value downstream
 * per snapshot.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AudioEffectsCollector(
    private val downstream: FlowCollector<StoredAudioEffects>,
    private val repository: UserDataRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[UserDataRepository.Keys.AUDIO_EFFECTS]?.let {
                // A decode failure becomes null here, so bad JSON falls back to a default
                // StoredAudioEffects() just like a missing key.
                runCatching { repository.json.decodeFromString<StoredAudioEffects>(it) }.getOrNull()
            } ?: StoredAudioEffects()
        )
    }
}
