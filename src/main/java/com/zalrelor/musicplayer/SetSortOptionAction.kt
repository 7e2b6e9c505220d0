/*
 * Exposes MainViewModel.setSortOption as a (SortOption) -> Unit callback, passing each selected
 * option straight to the view model.
 */
package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.SortOption

internal class SetSortOptionAction(
    private val viewModel: MainViewModel
) : (SortOption) -> Unit {

    override fun invoke(option: SortOption) {
        viewModel.setSortOption(option)
    }
}
