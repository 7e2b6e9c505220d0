/*
 * Wraps a MainViewModel as a no-argument callable for skipToNext; the recorded signature shows a
 * Unit return, which invoke ignores.
 */
package com.zalrelor.musicplayer

private class SkipToNextFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.AdaptedFunctionReference(0, viewModel, MainViewModel::class.java, "skipToNext", "skipToNext()Lkotlin/Unit;", 8), () -> Any? {
    override fun invoke() {
        viewModel.skipToNext()
    }
}
