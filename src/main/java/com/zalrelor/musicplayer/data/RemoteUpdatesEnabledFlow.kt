/*
 * Wraps a preferences flow as a Boolean stream; each collect call runs the underlying flow through
 * a RemoteUpdatesEnabledCollector, yielding one flag per snapshot.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class RemoteUpdatesEnabledFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RemoteUpdatesEnabledCollector<Preferences>(collector))
    }
}
