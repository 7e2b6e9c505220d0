package com.zalrelor.musicplayer

/** Adapts [MainViewModel.createPlaylist] to a callback that ignores the returned job. */
class CreatePlaylistRef(private val viewModel: MainViewModel) : (String) -> Unit {

    /**
     * Callers get no handle to await or cancel playlist creation.
     */
    override fun invoke(name: String) {
        viewModel.createPlaylist(name)
    }
}
