/*
 * Wraps a MainViewModel as a one-String callable that calls saveQueueAsPlaylist; invoke drops the
 * Job that method returns, so callers cannot await or cancel the save.
 */
package com.zalrelor.musicplayer

private class SaveQueueAsPlaylistFunction(private val viewModel: MainViewModel) :
    kotlin.jvm.internal.AdaptedFunctionReference(1, viewModel, MainViewModel::class.java, "saveQueueAsPlaylist", "saveQueueAsPlaylist(Ljava/lang/String;)Lkotlinx/coroutines/Job;", 8), (String) -> Any? {
    override fun invoke(name: String) {
        viewModel.saveQueueAsPlaylist(name)
    }
}
