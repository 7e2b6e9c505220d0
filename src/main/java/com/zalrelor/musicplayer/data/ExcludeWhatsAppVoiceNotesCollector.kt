/*
 * Maps each Preferences snapshot it receives to the voice-note exclusion flag and passes it
 * downstream, using true when the key is absent.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExcludeWhatsAppVoiceNotesCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val prefs = value as Preferences
        downstream.emit(prefs[UserDataRepository.Keys.EXCLUDE_WHATSAPP_VOICE_NOTES] ?: true)
    }
}
