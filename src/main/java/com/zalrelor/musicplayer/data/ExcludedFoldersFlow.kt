/*
 * Wraps a Preferences flow so collectors receive the excluded-folder set, and each collect call
 * starts its own upstream collection through ExcludedFoldersCollector with repo's json decoder.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExcludedFoldersFlow(
    private val upstream: Flow<Preferences>,
    private val repo: UserDataRepository,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(ExcludedFoldersCollector(collector, repo))
    }
}
