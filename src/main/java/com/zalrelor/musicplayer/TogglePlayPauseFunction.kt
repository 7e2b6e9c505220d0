/*
 * Wraps a MainViewModel as a no-argument callable whose every invocation calls togglePlayPause on
 * that same model.
 */
package com.zalrelor.musicplayer

private class TogglePlayPauseFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, MainViewModel::class.java, "togglePlayPause", "togglePlayPause()V", 0), () -> Any? {
    override fun invoke() {
        viewModel.togglePlayPause()
    }
}
