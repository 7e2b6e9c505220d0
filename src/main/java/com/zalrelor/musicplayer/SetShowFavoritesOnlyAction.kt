/*
 * Adapts MainViewModel.setShowFavoritesOnly into a (Boolean) -> Unit callback, forwarding the flag
 * as given.
 */
package com.zalrelor.musicplayer

internal class SetShowFavoritesOnlyAction(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        viewModel.setShowFavoritesOnly(enabled)
    }
}
