/*
 * Wraps a MainViewModel as a no-argument callable for skipToPrevious; the recorded signature shows
 * a Unit return, which invoke ignores.
 */
package com.zalrelor.musicplayer

private class SkipToPreviousFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.AdaptedFunctionReference(0, viewModel, MainViewModel::class.java, "skipToPrevious", "skipToPrevious()Lkotlin/Unit;", 8), () -> Any? {
    override fun invoke() {
        viewModel.skipToPrevious()
    }
}
