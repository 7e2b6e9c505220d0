/*
 * Serializable playlist record with an id, a name and song ids.
 */
package com.zalrelor.musicplayer.data

import kotlinx.serialization.Serializable

/**
 * Input without songIds decodes as an empty list.
 */
@Serializable
data class Playlist(
    val id: String,
    val name: String,
    val songIds: List<Long> = emptyList()
)
