/*
 * Wraps the view model's favorite toggle as a function of track id.
 */
package com.zalrelor.musicplayer

internal class ToggleFavoriteRef(private val viewModel: MainViewModel) : (Long) -> Unit {
    override fun invoke(trackId: Long) {
        viewModel.toggleFavorite(trackId)
    }
}
