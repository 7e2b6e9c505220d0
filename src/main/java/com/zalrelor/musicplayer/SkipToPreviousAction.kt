/*
 * Wraps MainViewModel.skipToPrevious as a no-argument () -> Unit callback.
 */
package com.zalrelor.musicplayer

internal class SkipToPreviousAction(
    private val viewModel: MainViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.skipToPrevious()
    }
}
