/*
 * Wraps a MainViewModel as a one-Long callable that forwards the position in milliseconds to
 * seekTo, unchanged and unclamped here.
 */
package com.zalrelor.musicplayer

private class SeekToFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, MainViewModel::class.java, "seekTo", "seekTo(J)V", 0), (Long) -> Any? {
    override fun invoke(positionMs: Long) {
        viewModel.seekTo(positionMs)
    }
}
