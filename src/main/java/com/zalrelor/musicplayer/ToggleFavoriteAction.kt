/*
 * Forwards a Long id to MainViewModel.toggleFavorite through a (Long) -> Unit callback.
 */
package com.zalrelor.musicplayer

internal class ToggleFavoriteAction(
    private val viewModel: MainViewModel
) : (Long) -> Unit {

    override fun invoke(id: Long) {
        viewModel.toggleFavorite(id)
    }
}
