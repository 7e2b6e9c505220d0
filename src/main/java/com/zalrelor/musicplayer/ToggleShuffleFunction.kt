/*
 * Wraps a MainViewModel as a no-argument callable whose every invocation calls toggleShuffle on
 * that model.
 */
package com.zalrelor.musicplayer

private class ToggleShuffleFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, MainViewModel::class.java, "toggleShuffle", "toggleShuffle()V", 0), () -> Any? {
    override fun invoke() {
        viewModel.toggleShuffle()
    }
}
