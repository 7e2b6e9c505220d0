package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.StoredAudioEffects
import com.zalrelor.musicplayer.playback.AudioEffectSettings

/**
 * 10 * 60 * 1000 = 600,000 ms.
 */
private const val BOOKMARK_MIN_DURATION_MS = 10 * 60 * 1000L
private const val SAVE_INTERVAL_MS = 5000L

/**
 * Positional arguments, so their order must match AudioEffectSettings.
 */
private fun StoredAudioEffects.toEngineSettings() = AudioEffectSettings(
    equalizerEnabled, bandLevels, presetIndex, bassBoost, virtualizer, reverbPreset, loudnessGain, skipSilence,
)
