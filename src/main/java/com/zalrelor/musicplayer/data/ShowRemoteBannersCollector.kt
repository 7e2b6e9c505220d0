/*
 * Emits the show-banners flag from each preferences snapshot.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ShowRemoteBannersCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as true, so banners show until false is stored.
        collector.emit(value[UserDataRepository.Keys.SHOW_REMOTE_BANNERS] ?: true)
    }
}
