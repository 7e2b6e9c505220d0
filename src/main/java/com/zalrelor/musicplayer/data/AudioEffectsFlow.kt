/*
 * Adapts a Preferences flow into a StoredAudioEffects flow: each collect subscribes upstream once,
 * through a fresh AudioEffectsCollector wrapping the caller's collector.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AudioEffectsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserDataRepository
) : Flow<StoredAudioEffects> {
    override suspend fun collect(collector: FlowCollector<StoredAudioEffects>) {
        upstream.collect(AudioEffectsCollector(collector, repository))
    }
}
