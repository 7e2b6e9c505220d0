/*
 * Serializable records kept as JSON text by the repository, including the cached remote config.
 * Default values let JSON that lacks some fields still decode.
 */
package com.zalrelor.musicplayer.data

import kotlinx.serialization.Serializable

/**
 * The queue is stored as song ids plus an index and position, so restoring it means matching the
 * ids against the scanned songs.
 */
@Serializable
data class SavedQueue(
    val songIds: List<Long>,
    val currentIndex: Int,
    val positionMs: Long,
)

/** Audio effects as stored under AUDIO_EFFECTS; band levels are hundredths of a dB. */
@Serializable
data class StoredAudioEffects(
    val equalizerEnabled: Boolean = false,
    val bandLevels: List<Int> = emptyList(),
    val presetIndex: Int = -1,
    val bassBoost: Float = 0f,
    val virtualizer: Float = 0f,
    val reverbPreset: Int = 0,
    val loudnessGain: Int = 0,
    val skipSilence: Boolean = false,
)

/**
 * Only versionCode is required, so a remote entry that holds just a code still decodes.
 */
@Serializable
data class RemoteAppVersion(
    val versionCode: Int,
    val versionName: String = "",
    val required: Boolean = false,
    val downloadUrl: String = "",
    val changelog: String = "",
)

@Serializable
data class RemoteAnnouncement(
    val id: Long,
    val title: String = "",
    val message: String = "",
)

@Serializable
data class RemoteConfig(
    val appVersion: RemoteAppVersion? = null,
    val announcement: RemoteAnnouncement? = null,
)
