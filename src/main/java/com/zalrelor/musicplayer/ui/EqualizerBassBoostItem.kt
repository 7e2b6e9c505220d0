/*
 * Shows bass boost as one EffectSlider in a lazy list; each change passes onSettingsChange a
 * settings copy with only bassBoost replaced, leaving the preset index and other effects
 * untouched.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalrelor.musicplayer.data.StoredAudioEffects

class EqualizerBassBoostItem(
    private val settings: StoredAudioEffects,
    private val onSettingsChange: (StoredAudioEffects) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EffectSlider(
            label = "Bass boost",
            value = settings.bassBoost,
            onValueChange = { onSettingsChange(settings.copy(bassBoost = it)) },
        )
    }
}
