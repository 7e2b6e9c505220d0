/*
 * Exposes the voice-note exclusion flag as a Flow, and each collect call starts its own upstream
 * collection through a new ExcludeWhatsAppVoiceNotesCollector.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExcludeWhatsAppVoiceNotesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ExcludeWhatsAppVoiceNotesCollector(collector))
    }
}
