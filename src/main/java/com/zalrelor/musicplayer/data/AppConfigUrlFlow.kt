/*
 * Turns a stream of stored preferences into a stream of config URL strings, emitting one URL for
 * each collected preferences snapshot.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppConfigUrlFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(AppConfigUrlCollector<Preferences>(collector))
    }
}
