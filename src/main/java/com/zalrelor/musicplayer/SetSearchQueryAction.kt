/*
 * Wraps MainViewModel.setSearchQuery as a (String) -> Unit, forwarding each query as typed.
 */
package com.zalrelor.musicplayer

internal class SetSearchQueryAction(
    private val viewModel: MainViewModel
) : (String) -> Unit {

    override fun invoke(query: String) {
        viewModel.setSearchQuery(query)
    }
}
