/*
 * Maps each preferences snapshot to a ColorSkin and passes it downstream.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ColorSkinCollector<T>(
    private val collector: FlowCollector<ColorSkin>,
    private val repository: UserDataRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[UserDataRepository.Keys.COLOR_SKIN]
        // Both an absent key and a stored name that matches no enum constant (valueOf throws)
        // yield VIBE_RED, so each snapshot always emits one skin.
        val skin = raw?.let {
            runCatching { ColorSkin.valueOf(it) }.getOrDefault(ColorSkin.VIBE_RED)
        } ?: ColorSkin.VIBE_RED
        collector.emit(skin)
    }
}
