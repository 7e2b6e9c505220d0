/*
 * Tests playback through the view model's playbackState, the mini player, the Now Playing screen
 * and stored play data, each after open has scanned a library. st rereads the state flow on every
 * access, so each until condition sees fresh state. exo and f reach the ExoPlayer by reflection
 * through two private fields both named player. Renaming either field makes these tests throw
 * rather than pass wrongly.
 */
package com.zalrelor.musicplayer

import android.media.audiofx.*
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.*
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.zalrelor.musicplayer.data.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PlaybackTest : AppTest() {
    private val st get() = vm.playbackState.value
    private fun id(t: String) = vm.allSongs.value.first { it.title == t }.id
    /** Repeat one keeps the current song looping: under Robolectric a track plays far faster than real time. */
    private fun open(vararg t: Track) {
        library(*t); launch(); until("scan") { titles().size == t.size }
        vm.cycleRepeatMode(); vm.cycleRepeatMode()
    }
    private fun mini(a: String = "Artist") = compose.onNode(hasText(a) and hasClickAction())
    private fun all(d: String) = compose.onAllNodesWithContentDescription(d)
    private fun scrollTo(t: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t))
    private fun play(t: String) { click(t); until("$t plays") { st.isPlaying && vm.currentSong.value?.title == t } }
    /**
     * Pauses only once index i is current and playing, then waits for the pause to take effect.
     */
    private fun pauseAt(i: Int) { until("$i plays") { st.currentIndex == i && st.isPlaying }; vm.togglePlayPause(); until("pause") { !st.isPlaying } }
    private fun exo() = vm.f("player").f("player") as ExoPlayer
    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and !! throws on a null value.
     */
    private fun Any.f(n: String) = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this)!!

    @Test
    fun nowPlayingShowsTheSongAndItsControlsWork() {
        open(Track("Ash", artist = "Bo", seconds = 2.0), Track("Birch", artist = "Bo", seconds = 2.0))
        play("Ash")
        click("Settings"); mini("Bo").performClick(); settle()
        shown(app.getString(R.string.now_playing)); shown("Bo")
        // The title without a click action is Now Playing's text, not a clickable list row.
        compose.onNode(hasText("Ash") and !hasClickAction()).assertExists()
        tap("Pause"); until("pause") { !st.isPlaying }
        // Sets the seek slider to 1500 ms, so the screen shows 0:01 of the 2-second track's 0:02.
        compose.onNode(SemanticsMatcher.keyIsDefined(SetProgress)).performSemanticsAction(SetProgress) { it(1500f) }
        until("seek") { st.positionMs == 1500L }
        shown("0:01"); shown("0:02")
        tap("Next"); until("next") { st.currentIndex == 1 }
        tap("Previous"); until("previous") { st.currentIndex == 0 }
        tap("Play"); until("play") { st.isPlaying }
        tap("Add to favourites"); until("favourite") { id("Ash") in vm.favorites.value }
        tap("Shuffle"); until("shuffle") { st.shuffleEnabled }
        // Each label names the current mode, so four taps starting from One cycle through Off and
        // All and back to One.
        tap("Repeat: One"); tap("Repeat: Off"); tap("Repeat: All"); tap("Repeat: One")
        tap("Back"); shown("Appearance")
    }

    @Test
    fun queueOnNowPlayingPlaysRemovesMovesShufflesAndClears() {
        open(Track("Ash", seconds = 20.0), Track("Birch", seconds = 20.0), Track("Cedar", seconds = 20.0), Track("Dove", seconds = 20.0))
        play("Ash"); mini().performClick(); settle()
        scrollTo("Dove"); shown("Queue (4)")
        play("Cedar"); assertEquals(2, st.currentIndex)
        // Removing Ash, which sits ahead of the current Cedar, shifts Cedar from index 2 to 1.
        all("Remove from queue")[0].performClick(); settle()
        assertEquals(listOf("Birch", "Cedar", "Dove"), queueTitles()); assertEquals(1, st.currentIndex)
        click("Shuffle queue")
        // Shuffling moves the current song to the front at index 0 and keeps it playing.
        assertEquals("Cedar", queueTitles()[0]); assertEquals(listOf("Birch", "Cedar", "Dove"), queueTitles().sorted())
        assertEquals(0, st.currentIndex); until("playing") { st.isPlaying }
        all("Move down")[0].performClick(); settle()
        // Moving Cedar down one place carries the current index with it.
        assertEquals("Cedar", queueTitles()[1]); assertEquals(1, st.currentIndex)
        click("Clear queue")
        assertEquals(emptyList<String>(), queueTitles()); shown("Nothing playing")
    }

    @Test
    fun sleepTimerAndSpeedFromNowPlayingAndSettings() {
        open(Track("Ash", seconds = 20.0))
        play("Ash"); mini().performClick(); settle()
        click("1.5x"); until("speed") { st.playbackSpeed == 1.5f }
        click("Reset speed"); until("reset") { st.playbackSpeed == 1f }
        // The remaining time is read just after setting it, so any value from 14 to 15 minutes
        // passes.
        click("15 min"); assertTrue(st.sleepTimerRemainingMs!! in 14 * 60_000..15 * 60_000L)
        click("Cancel timer"); assertNull(st.sleepTimerRemainingMs)
        click("Settings"); scrollTo("Equalizer")
        click("2.0x"); until("speed") { st.playbackSpeed == 2f }
        compose.onNodeWithText("30 min").performSemanticsAction(SemanticsActions.OnClick); settle()
        compose.onNodeWithText("Sleep in", true).assertExists()
        // Advances the main looper's clock by the full 30 minutes, so the timer fires, stops
        // playback and clears the remaining time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30)); settle()
        assertFalse(st.isPlaying); assertNull(st.sleepTimerRemainingMs)
    }

    @Test
    fun miniPlayerShowsTheSongAndOpensNowPlaying() {
        open(Track("Ash", seconds = 20.0), Track("Birch", seconds = 20.0))
        all("Next").assertCountEquals(0)
        play("Ash")
        // The mini player must sit entirely above the Library navigation item.
        assertTrue(mini().getBoundsInRoot().bottom <= compose.onNodeWithText("Library").getBoundsInRoot().top)
        tap("Pause"); until("pause") { !st.isPlaying }
        tap("Play"); until("play") { st.isPlaying }
        tap("Next"); until("next") { st.currentIndex == 1 }
        mini().assert(hasText("Birch"))
        mini().performClick(); settle(); shown("Now playing")
    }

    @Test
    fun eachStartCountsOnceAndFeedsSortsAndSmartLists() {
        open(Track("Ash"), Track("Birch"))
        // Birch starts twice: once by click, once by skipToNext from Ash. That gives counts of
        // Birch 2 and Ash 1, and Birch leads both orders below.
        play("Birch"); play("Ash"); vm.skipToNext()
        until("counts") { runBlocking { vm.repository.playCounts.first() } == mapOf(id("Birch") to 2, id("Ash") to 1) }
        vm.setSortOption(SortOption.MOST_PLAYED); settle()
        assertEquals(listOf("Birch", "Ash"), titles())
        click("Playlists"); click("Recently played")
        until("smart list") { queueTitles() == listOf("Birch", "Ash") }
    }

    @Test
    fun queueIsSavedAndRestoredAndLongTracksResume() {
        open(Track("Birch", seconds = 600.0), Track("Cedar"), Track("Ash"))
        play("Ash")
        // Birch is 600 s long and is paused at its 60 s mark before the test switches away to Ash.
        vm.playQueueItem(1); pauseAt(1); vm.seekTo(60_000); settle(5500)
        val seeks = mutableListOf<Long>()
        exo().addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(o: Player.PositionInfo, n: Player.PositionInfo, r: Int) { seeks += n.positionMs }
        })
        vm.playQueueItem(0); until("Ash") { st.currentIndex == 0 && st.isPlaying }
        // Going back to Birch must jump to its 60 s bookmark, which the listener sees as a
        // discontinuity to 60 000 ms.
        vm.playQueueItem(1); pauseAt(1); until("bookmark") { 60_000L in seeks }
        settle(5500)
        val at = st.positionMs
        // Ash preceded Birch in the queue, so the restored queue is Birch, Cedar with Birch at
        // index 0, paused, within a second of the last reading.
        library(Track("Birch", seconds = 600.0), Track("Cedar")) // Ash is gone
        restart(); until("restore") { queueTitles() == listOf("Birch", "Cedar") }
        assertFalse(st.isPlaying); assertEquals(0, st.currentIndex); assertEquals(at.toDouble(), st.positionMs.toDouble(), 1000.0)
    }

    @Test
    fun storedEffectsReachThePlayersSession() {
        open(Track("Ash"))
        vm.setAudioEffects(StoredAudioEffects(true, bassBoost = 0.5f, virtualizer = 0.25f, skipSilence = true))
        val fx = vm.f("player").f("effects")
        until("applied") { (fx.f("equalizer") as Equalizer).enabled }
        // A bass boost of 0.5 reads back from the effect as a rounded strength of 500.
        assertEquals(500, (fx.f("bassBoost") as BassBoost).roundedStrength.toInt())
        assertTrue(exo().skipSilenceEnabled)
    }
}
