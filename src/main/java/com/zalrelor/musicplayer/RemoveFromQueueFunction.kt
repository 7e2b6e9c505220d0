/*
 * Wraps a MainViewModel as a one-Int callable; each call passes the queue index unchanged to
 * removeFromQueue, with no range check here.
 */
package com.zalrelor.musicplayer

private class RemoveFromQueueFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, MainViewModel::class.java, "removeFromQueue", "removeFromQueue(I)V", 0), (Int) -> Any? {
    override fun invoke(index: Int) {
        viewModel.removeFromQueue(index)
    }
}
