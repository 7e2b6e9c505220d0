/*
 * Edit block for a preferences update that writes the given flag under the remote-banners key and
 * overwrites any earlier value.
 */
package com.zalrelor.musicplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal class ShowRemoteBannersEdit(private val show: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[UserDataRepository.Keys.SHOW_REMOTE_BANNERS] = show
    }
}
