/*
 * Maps each preferences snapshot to the dismissed update code, emitting one Int per upstream
 * emission.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DismissedUpdateCodeFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A missing key yields 0 rather than skipping the emission.
        upstream.collect { prefs ->
            collector.emit(prefs[UserDataRepository.Keys.DISMISSED_UPDATE_CODE] ?: 0)
        }
    }
}
