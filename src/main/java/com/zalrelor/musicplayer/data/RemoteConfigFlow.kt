/*
 * Presents the preferences flow as a nullable RemoteConfig stream; decoding uses the repository's
 * json instance, which is passed to a new RemoteConfigCollector on every collect call.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class RemoteConfigFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserDataRepository
) : Flow<RemoteConfig?> {
    override suspend fun collect(collector: FlowCollector<RemoteConfig?>) {
        flow.collect(
            RemoteConfigCollector<Preferences>(collector, repository)
        )
    }
}
