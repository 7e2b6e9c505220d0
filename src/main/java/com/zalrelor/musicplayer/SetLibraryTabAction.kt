/*
 * Exposes MainViewModel.setLibraryTab as a (LibraryTab) -> Unit callback, forwarding each chosen
 * tab unchanged.
 */
package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.LibraryTab

internal class SetLibraryTabAction(
    private val viewModel: MainViewModel
) : (LibraryTab) -> Unit {

    override fun invoke(tab: LibraryTab) {
        viewModel.setLibraryTab(tab)
    }
}
