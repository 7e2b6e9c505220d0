/*
 * Exposes stored preferences as a stream of ColorSkin values; each collect call runs the
 * underlying preferences flow through a new ColorSkinCollector that does the conversion.
 */
package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ColorSkinFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserDataRepository
) : Flow<ColorSkin> {
    override suspend fun collect(collector: FlowCollector<ColorSkin>) {
        flow.collect(ColorSkinCollector<Preferences>(collector, repository))
    }
}
