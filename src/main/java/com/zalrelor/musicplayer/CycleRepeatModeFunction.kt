/*
 * Wraps a MainViewModel as a no-argument callable that forwards each call to cycleRepeatMode, with
 * the superclass recording that method's name and signature.
 */
package com.zalrelor.musicplayer

private class CycleRepeatModeFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, MainViewModel::class.java, "cycleRepeatMode", "cycleRepeatMode()V", 0), () -> Any? {
    override fun invoke() {
        viewModel.cycleRepeatMode()
    }
}
