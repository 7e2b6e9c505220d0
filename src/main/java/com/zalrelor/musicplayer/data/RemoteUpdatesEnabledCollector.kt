/*
 * Emits the remote-updates flag from each preferences snapshot.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class RemoteUpdatesEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as enabled, so updates stay on until false is stored.
        collector.emit(value[UserDataRepository.Keys.REMOTE_UPDATES_ENABLED] ?: true)
    }
}
