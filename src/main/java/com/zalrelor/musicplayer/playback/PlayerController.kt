/*
 * Runs playback by keeping a queue of songs in a StateFlow that mirrors the ExoPlayer's media
 * items index for index, so every queue change edits both in the same positions. A player listener
 * and a half-second tick publish PlaybackUiState, and the listener also fires the start and
 * completion callbacks. The sleep timer writes its countdown into the same state. Audio effects
 * are bound to the player's audio session at construction, and release stops the timer and frees
 * the effects and the player.
 */
package com.zalrelor.musicplayer.playback

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.*
import androidx.media3.exoplayer.ExoPlayer
import com.zalrelor.musicplayer.data.Song
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

private const val TICK_MS = 500L

/** The app's player: a Media3 ExoPlayer over a queue of songs, with a sleep timer and audio effects; main thread only. */
class PlayerController(
    context: Context,
    private val scope: CoroutineScope,
    private val onSongStarted: (Song) -> Unit,
    private val onSongCompleted: (Song) -> Unit,
) {
    private val player = ExoPlayer.Builder(context).build()
    private val effects = AudioEffectsEngine(player.audioSessionId)
    val equalizerCapabilities: EqualizerCapabilities get() = effects.capabilities

    private val _queue = MutableStateFlow<List<Song>>(emptyList())
    val queue: StateFlow<List<Song>> = _queue.asStateFlow()
    private val _state = MutableStateFlow(PlaybackUiState())
    val state: StateFlow<PlaybackUiState> = _state.asStateFlow()

    /**
     * The current song is looked up at the player's current index, so it is null when the queue is
     * empty or the index falls outside it.
     */
    val currentSong: Song? get() = _queue.value.getOrNull(player.currentMediaItemIndex)
    val positionMs: Long get() = player.currentPosition

    /**
     * This is the media item already reported as started. It is compared by identity, so a fresh
     * setQueue builds new items and the same song counts again.
     */
    private var counted: MediaItem? = null
    private var sleepJob: Job? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    // Only automatic transitions, where one song ended and the next began, report
                    // the previous song as completed. A seek or skip does not, and a negative
                    // previous index leaves the listener early.
                    _queue.value.getOrNull(player.previousMediaItemIndex.takeIf { it >= 0 } ?: return)
                        ?.let(onSongCompleted)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // When the last item finishes with nothing after it, the player reaches
                // STATE_ENDED instead of making a transition, so completion is reported here.
                if (playbackState == Player.STATE_ENDED) currentSong?.let(onSongCompleted)
            }

            // onEvents runs once after each batch of player events.
            override fun onEvents(player: Player, events: Player.Events) {
                countStart()
                publish()
            }
        })
        // Position changes raise no player events, so while playing the state is republished every
        // TICK_MS.
        scope.launch {
            while (isActive) {
                delay(TICK_MS)
                if (player.isPlaying) publish()
            }
        }
    }

    private fun countStart() {
        val item = player.currentMediaItem
        // A start is reported once per item instance, and only once playback is actually running,
        // so pausing and resuming the same item does not count again.
        if (player.isPlaying && item != null && item !== counted) {
            counted = item
            currentSong?.let(onSongStarted)
        }
    }

    private fun publish() {
        _state.update {
            it.copy(
                isPlaying = player.isPlaying,
                positionMs = player.currentPosition,
                durationMs = player.duration.takeIf { d -> d > 0 } ?: currentSong?.durationMs ?: 0L,
                currentIndex = if (_queue.value.isEmpty()) -1 else player.currentMediaItemIndex,
                shuffleEnabled = player.shuffleModeEnabled,
                repeatMode = when (player.repeatMode) {
                    Player.REPEAT_MODE_ALL -> RepeatMode.ALL
                    Player.REPEAT_MODE_ONE -> RepeatMode.ONE
                    else -> RepeatMode.OFF
                },
                playbackSpeed = player.playbackParameters.speed,
            )
        }
    }

    private fun Song.toMediaItem() = MediaItem.Builder().setMediaId(id.toString()).setUri(uri).build()

    /** Replaces the queue and starts at [index] (paused when [play] is false). */
    fun setQueue(songs: List<Song>, index: Int = 0, positionMs: Long = 0L, play: Boolean = true) {
        _queue.value = songs
        counted = null
        // The start index is clamped to the list: 9 on a 5-song list becomes 4, and an empty list
        // uses 0.
        player.setMediaItems(songs.map { it.toMediaItem() }, index.coerceIn(0, (songs.size - 1).coerceAtLeast(0)), positionMs)
        player.prepare()
        player.playWhenReady = play
        publish()
    }

    /** Inserts [songs] right after the current one. */
    fun playNext(songs: List<Song>) {
        if (_queue.value.isEmpty()) return setQueue(songs)
        // The new songs go in just after the current index in both the queue and the player. With
        // A, B, C playing A, playNext([X]) gives A, X, B, C.
        val at = player.currentMediaItemIndex + 1
        _queue.update { it.take(at) + songs + it.drop(at) }
        player.addMediaItems(at, songs.map { it.toMediaItem() })
        publish()
    }

    fun addToQueue(songs: List<Song>) {
        if (_queue.value.isEmpty()) return setQueue(songs)
        _queue.update { it + songs }
        player.addMediaItems(songs.map { it.toMediaItem() })
        publish()
    }

    fun togglePlayPause() {
        if (player.isPlaying) {
            player.pause()
        } else {
            // After the queue ended, play alone would not restart it, so the current item is first
            // sought back to its start.
            if (player.playbackState == Player.STATE_ENDED) player.seekTo(player.currentMediaItemIndex, 0L)
            player.play()
        }
    }

    fun pause() = player.pause()
    fun skipToNext() = player.seekToNextMediaItem()
    fun skipToPrevious() = player.seekToPrevious()
    fun seekTo(positionMs: Long) { player.seekTo(positionMs); publish() }
    fun toggleShuffle() { player.shuffleModeEnabled = !player.shuffleModeEnabled }

    fun cycleRepeatMode() {
        player.repeatMode = when (player.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    fun setSpeed(speed: Float) { player.playbackParameters = PlaybackParameters(speed) }

    fun playQueueItem(index: Int) {
        if (index !in _queue.value.indices) return
        player.seekTo(index, 0L)
        player.play()
    }

    fun removeFromQueue(index: Int) {
        if (index !in _queue.value.indices) return
        _queue.update { it.filterIndexed { i, _ -> i != index } }
        player.removeMediaItem(index)
        publish()
    }

    fun moveQueueItem(from: Int, to: Int) {
        val size = _queue.value.size
        if (from !in 0 until size || to !in 0 until size) return
        // The flow is moved the same way moveMediaItem moves the player, so the two stay aligned.
        // Moving 0 to 2 turns A, B, C into B, C, A.
        _queue.update { it.toMutableList().apply { add(to, removeAt(from)) } }
        player.moveMediaItem(from, to)
        publish()
    }

    fun clearQueue() {
        _queue.value = emptyList()
        player.clearMediaItems()
        cancelSleepTimer()
        publish()
    }

    /** Keeps the current song first and puts the rest of the queue in random order. */
    fun shuffleQueue() {
        val current = currentSong ?: return
        // The playback position and play state carry over. setQueue clears counted, so counted is
        // set back afterwards, or the current song would be counted as started a second time.
        val rest = _queue.value.filterIndexed { i, _ -> i != player.currentMediaItemIndex }.shuffled()
        val position = player.currentPosition
        setQueue(listOf(current) + rest, 0, position, player.playWhenReady)
        counted = player.currentMediaItem
    }

    /** Pauses after [minutes]; the remaining time counts down in [state]. */
    fun setSleepTimer(minutes: Int) {
        sleepJob?.cancel()
        if (minutes <= 0) return cancelSleepTimer()
        // elapsedRealtime keeps counting while the device sleeps and ignores wall-clock changes.
        // Five minutes ends 300 000 ms from now.
        val end = SystemClock.elapsedRealtime() + minutes * 60_000L
        sleepJob = scope.launch {
            while (true) {
                val remaining = end - SystemClock.elapsedRealtime()
                if (remaining <= 0) break
                _state.update { it.copy(sleepTimerRemainingMs = remaining) }
                // Waits at most a second, so the remaining time updates each second and the last
                // wait ends exactly at the deadline.
                delay(minOf(remaining, 1000L))
            }
            player.pause()
            _state.update { it.copy(sleepTimerRemainingMs = null) }
        }
    }

    fun cancelSleepTimer() {
        sleepJob?.cancel()
        sleepJob = null
        _state.update { it.copy(sleepTimerRemainingMs = null) }
    }

    fun applyEffects(settings: AudioEffectSettings) {
        effects.apply(settings)
        // Skipping silence is a player setting rather than an audio effect, so it is set on the
        // player here.
        player.skipSilenceEnabled = settings.skipSilence
    }

    fun release() {
        sleepJob?.cancel()
        effects.release()
        player.release()
    }
}
