/*
 * Holds the platform audio effects for one audio session. Each effect is created at priority 0,
 * and one that fails to construct becomes null, so apply and release skip it. Capabilities are
 * read once from the equalizer at construction. apply pushes a full AudioEffectSettings onto
 * whichever effects exist, and release frees them.
 */
package com.zalrelor.musicplayer.playback

import android.media.audiofx.*

/** The device's audio effects on one audio session; an effect the device lacks stays null. */
class AudioEffectsEngine(sessionId: Int) {
    private val equalizer = runCatching { Equalizer(0, sessionId) }.getOrNull()
    private val bassBoost = runCatching { BassBoost(0, sessionId) }.getOrNull()
    private val virtualizer = runCatching { Virtualizer(0, sessionId) }.getOrNull()
    private val reverb = runCatching { PresetReverb(0, sessionId) }.getOrNull()
    private val loudness = runCatching { LoudnessEnhancer(sessionId) }.getOrNull()

    // Reading preset levels calls usePreset on each preset in turn, which changes the live bands
    // until apply sets them again. getCenterFreq reports milliHertz, so dividing by 1000 gives Hz.
    // Without an equalizer the defaults apply: zero bands and a range of -1500 to 1500.
    val capabilities: EqualizerCapabilities = equalizer?.let { eq ->
        val bands = eq.numberOfBands.toInt()
        val range = eq.bandLevelRange
        val presets = (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }
        val presetLevels = presets.indices.map { preset ->
            eq.usePreset(preset.toShort())
            (0 until bands).map { eq.getBandLevel(it.toShort()).toInt() }
        }
        EqualizerCapabilities(
            bandCount = bands,
            centerFrequencies = (0 until bands).map { eq.getCenterFreq(it.toShort()) / 1000 },
            minLevel = range[0].toInt(),
            maxLevel = range[1].toInt(),
            presets = presets,
            presetLevels = presetLevels,
        )
    } ?: EqualizerCapabilities()

    fun apply(settings: AudioEffectSettings) {
        equalizer?.run {
            enabled = settings.equalizerEnabled
            // Exactly bandCount levels are set: missing ones become 0, extra ones are dropped, and
            // each is clamped to the range. With a range of -1500 to 1500 and settings [2000] on
            // five bands, the levels set are 1500, 0, 0, 0, 0.
            List(capabilities.bandCount) { settings.bandLevels.getOrElse(it) { 0 } }.forEachIndexed { band, level ->
                setBandLevel(band.toShort(), level.coerceIn(capabilities.minLevel, capabilities.maxLevel).toShort())
            }
        }
        bassBoost?.run { setEnabledStrength(settings.bassBoost) { setStrength(it) } }
        virtualizer?.run { setEnabledStrength(settings.virtualizer) { setStrength(it) } }
        reverb?.run {
            // The reverb turns on only for a preset above 0.
            preset = settings.reverbPreset.toShort()
            enabled = settings.reverbPreset > 0
        }
        loudness?.run {
            // The target gain is in millibels, and the enhancer is enabled only for a gain above
            // zero.
            setTargetGain(settings.loudnessGain)
            enabled = settings.loudnessGain > 0
        }
    }

    /** A 0..1 amount becomes a strength of 0..1000; zero turns the effect off. */
    private inline fun AudioEffect.setEnabledStrength(amount: Float, setStrength: (Short) -> Unit) {
        // For example, 0.35 becomes a strength of 350, and 1.4 is clamped to 1000.
        setStrength((amount.coerceIn(0f, 1f) * 1000).toInt().toShort())
        enabled = amount > 0f
    }

    fun release() {
        listOfNotNull(equalizer, bassBoost, virtualizer, reverb, loudness).forEach { it.release() }
    }
}
