/*
 * Draws the audio effect settings and reports each edit as a whole new StoredAudioEffects built
 * with copy. The caller owns the state and must pass the result back before any control moves.
 * Which preset chips appear and how many band rows are drawn come from EqualizerCapabilities.
 * Reverb presets are a fixed list of labels, and the stored value is the index into that list.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.data.StoredAudioEffects
import com.zalrelor.musicplayer.playback.EqualizerCapabilities
import kotlin.math.roundToInt

private val reverbPresets = listOf("None", "Small room", "Medium room", "Large room", "Medium hall", "Large hall", "Plate")

/** "60 Hz", "910 Hz", "3.6 kHz", "14 kHz". */
fun formatFrequency(hz: Int): String {
    if (hz < 1000) return "$hz Hz"
    // Rounds to the nearest tenth of a kilohertz: 3550 gives (3550 + 50) / 100 = 36 tenths, shown
    // as 3.6 kHz, while 14000 gives 140, whose zero last digit drops the decimal to give 14 kHz.
    val tenths = (hz + 50) / 100
    return if (tenths % 10 == 0) "${tenths / 10} kHz" else "${tenths / 10}.${tenths % 10} kHz"
}

/** A labelled 0..1 slider showing its value as a percentage. */
@Composable
fun EffectSlider(label: String, value: Float, onValueChange: (Float) -> Unit) {
    // The percentage is rounded, so 0.456 shows as 46%.
    LabelledSlider(label, "${(value * 100).roundToInt()}%") {
        Slider(value = value, onValueChange = onValueChange, valueRange = 0f..1f)
    }
}

/**
 * Puts the label and the value text at opposite ends of one row, then draws the supplied slider
 * underneath.
 */
@Composable
private fun LabelledSlider(label: String, valueText: String, slider: @Composable () -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label)
            Text(valueText, color = MaterialTheme.colorScheme.primary)
        }
        slider()
    }
}

@Composable
fun EqualizerScreen(
    settings: StoredAudioEffects,
    capabilities: EqualizerCapabilities,
    onSettingsChange: (StoredAudioEffects) -> Unit,
    onBack: () -> Unit,
) {
    LazyColumn {
        item {
            BackHeader("Equalizer", onBack)
            SwitchRow("Equalizer", settings.equalizerEnabled) { onSettingsChange(settings.copy(equalizerEnabled = it)) }
            if (capabilities.presets.isNotEmpty()) {
                // Choosing preset i also loads that preset's band levels when presetLevels has an
                // entry at i; otherwise the current band levels are kept.
                ChipRow("Presets", capabilities.presets.indices.toList(), settings.presetIndex, { capabilities.presets[it] }) { i ->
                    onSettingsChange(
                        settings.copy(presetIndex = i, bandLevels = capabilities.presetLevels.getOrNull(i) ?: settings.bandLevels),
                    )
                }
            }
        }
        items(capabilities.bandCount) { band ->
            with(EqualizerBandItem(settings, capabilities, onSettingsChange)) { invoke(band) }
        }
        item { with(EqualizerBassBoostItem(settings, onSettingsChange)) { invoke() } }
        item { with(EqualizerVirtualizerItem(settings, onSettingsChange)) { invoke() } }
        item {
            // The chip value is a position in reverbPresets, and that index is what gets stored in
            // reverbPreset.
            ChipRow("Reverb", reverbPresets.indices.toList(), settings.reverbPreset, { reverbPresets[it] }) {
                onSettingsChange(settings.copy(reverbPreset = it))
            }
            // The label uses integer division, so a stored gain of 1550 reads 15 dB and the
            // 0..2000 slider spans 0 to 20 dB; on each change the slider's float is rounded back
            // to an Int.
            LabelledSlider("Loudness gain", "${settings.loudnessGain / 100} dB") {
                Slider(
                    value = settings.loudnessGain.toFloat(),
                    onValueChange = { onSettingsChange(settings.copy(loudnessGain = it.roundToInt())) },
                    valueRange = 0f..2000f,
                )
            }
            SwitchRow("Skip silence", settings.skipSilence) { onSettingsChange(settings.copy(skipSilence = it)) }
        }
    }
}
