package com.zalrelor.musicplayer.playback

enum class RepeatMode { OFF, ALL, ONE }

data class PlaybackUiState(
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val currentIndex: Int = -1,
    val shuffleEnabled: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val playbackSpeed: Float = 1f,
    val sleepTimerRemainingMs: Long? = null,
)

/** Effect settings as the engine applies them; band levels and loudness gain in millibels. */
data class AudioEffectSettings(
    val equalizerEnabled: Boolean,
    val bandLevels: List<Int>,
    val presetIndex: Int,
    val bassBoost: Float,
    val virtualizer: Float,
    val reverbPreset: Int,
    val loudnessGain: Int,
    val skipSilence: Boolean,
)

/** What the device's equalizer offers; levels in millibels, frequencies in Hz. */
data class EqualizerCapabilities(
    val bandCount: Int = 0,
    val centerFrequencies: List<Int> = emptyList(),
    val minLevel: Int = -1500,
    val maxLevel: Int = 1500,
    val presets: List<String> = emptyList(),
    val presetLevels: List<List<Int>> = emptyList(),
)
