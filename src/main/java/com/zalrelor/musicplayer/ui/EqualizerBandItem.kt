/*
 * Renders one equalizer band in a lazy list: a label row with the band's center frequency and
 * gain, above a slider that edits that gain. Settings are never changed in place; each slider move
 * passes a new copy to onSettingsChange, and the row shows it only once the caller supplies the
 * item with the new settings.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalrelor.musicplayer.data.StoredAudioEffects
import com.zalrelor.musicplayer.playback.EqualizerCapabilities

class EqualizerBandItem(
    private val settings: StoredAudioEffects,
    private val capabilities: EqualizerCapabilities,
    private val onSettingsChange: (StoredAudioEffects) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(band: Int) {
        // A band with no stored level shows as 0, and the slider starts there.
        val bandLevel = settings.bandLevels.getOrElse(band) { 0 }
        Column(
            modifier = Modifier.padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Integer division truncates toward zero, so a level of 250 shows "+2 dB", -150 shows
            // "-1 dB" and 50 shows "+0 dB"; negative values carry their own minus sign.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    formatFrequency(capabilities.centerFrequencies.getOrElse(band) { 0 }),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Band levels are stored in hundredths of a dB.
                Text(
                    "${if (bandLevel > 0) "+" else ""}${bandLevel / 100} dB",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Each change rebuilds a full list of bandCount levels, filling missing entries with
            // 0, then replaces this band with the truncated slider value; band must be below
            // bandCount or the assignment throws. The slider is disabled while the equalizer is
            // off.
            Slider(
                value = bandLevel.toFloat(),
                onValueChange = { newLevel ->
                    val newLevels = List(capabilities.bandCount) { index ->
                        settings.bandLevels.getOrElse(index) { 0 }
                    }.toMutableList().also { it[band] = newLevel.toInt() }
                    // A manual band change leaves the selected preset.
                    onSettingsChange(settings.copy(presetIndex = -1, bandLevels = newLevels))
                },
                valueRange = capabilities.minLevel.toFloat()..capabilities.maxLevel.toFloat(),
                enabled = settings.equalizerEnabled,
            )
        }
    }
}
