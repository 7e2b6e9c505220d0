/*
 * Wraps a MainViewModel as a one-Float callable; each call hands the speed to setPlaybackSpeed
 * without checking or adjusting it here.
 */
package com.zalrelor.musicplayer

private class SetPlaybackSpeedFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, MainViewModel::class.java, "setPlaybackSpeed", "setPlaybackSpeed(F)V", 0), (Float) -> Any? {
    override fun invoke(speed: Float) {
        viewModel.setPlaybackSpeed(speed)
    }
}
