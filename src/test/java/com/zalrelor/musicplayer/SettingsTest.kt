/*
 * Tests the settings screen. Appearance choices restyle text and survive a restart, and library
 * filters rescan. The equalizer reads its bands from DeviceEqualizer and stores effects.
 * Duplicates are grouped, and malformed stored values read as unset. DeviceEqualizer replaces
 * Robolectric's Equalizer shadow for the whole class, answering parameter queries from a fixed
 * table.
 */
package com.zalrelor.musicplayer

import android.media.audiofx.Equalizer
import androidx.compose.ui.graphics.*
import androidx.compose.ui.semantics.*
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.*
import androidx.compose.ui.text.*
import androidx.compose.ui.text.font.*
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.*
import com.zalrelor.musicplayer.data.*
import com.zalrelor.musicplayer.ui.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowEqualizer
import java.nio.*
import java.util.*

@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {
    // Reads the query's first int as the key and, where needed, its second int as an index, then
    // replies in native byte order; unknown keys give an empty Optional.
    override fun getDefaultParameter(key: ByteBuffer): Optional<ByteBuffer> {
        val k = key.order(ByteOrder.nativeOrder())
        val v = ByteBuffer.allocate(4).order(k.order())
        return Optional.ofNullable(when (k.getInt(0)) {
            0 -> v.putShort(3)
            1 -> v.putShort(-1500).putShort(1500)
            // Index 0, 1 and 2 give -300, 0 and 300.
            2 -> v.putShort((k.getInt(4) * 300 - 300).toShort())
            3 -> v.putInt(intArrayOf(60, 910, 14000)[k.getInt(4)] * 1000)
            7 -> v.putShort(2)
            // Replies with P followed by the index, so index 1 appears as P1 in the picker.
            8 -> v.put("P${k.getInt(4)}".toByteArray())
            else -> null
        }?.flip())
    }
}

@Config(shadows = [DeviceEqualizer::class])
class SettingsTest : AppTest() {
    /**
     * Runs the node's GetTextLayoutResult action on the unmerged tree and returns the style of the
     * first layout.
     */
    private fun style(text: String) = ArrayList<TextLayoutResult>().also {
        compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it)
    }[0].layoutInput.style

    private fun ink() = style("Theme").color.luminance()
    /**
     * Throws a cast error unless the font family is a list of resource fonts.
     */
    private fun fonts(text: String) = (style(text).fontFamily as FontListFontFamily).fonts.map { (it as ResourceFont).resId }
    private fun pick(text: String, done: () -> Boolean) = click(text).also { until(text, condition = done) }
    private val e get() = vm.audioEffects.value
    private fun scrollTo(i: Int) = compose.onNode(hasScrollToIndexAction()).performScrollToIndex(i)
    private fun sliders() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SetProgress))
    private fun slide(i: Int, v: Float, done: () -> Boolean) =
        sliders()[i].performSemanticsAction(SetProgress) { it(v) }.also { until("slide", condition = done) }

    @Test
    fun appearanceRestylesAndPersists() {
        library(Track("Morning"))
        launch()
        until("scan") { titles().any() }
        click("Morning")
        click("Settings")
        scrollTo(1)
        assertTrue(ink() > 0.5f)
        val picks = listOf("System", "Ocean blue", "Montserrat / Lato", "Large", "Bolder", "Red")
        picks.forEach(::click)
        until("restyle") {
            ink() < 0.5f && style("Morning").color == Color.White && R.font.montserrat_medium in fonts("Appearance") &&
                style("Appearance").run { color == Color(0xFF1E88E5) && fontSize == 16.sp * 1.15f && fontWeight == FontWeight(600) }
        }
        restart()
        click("Settings")
        // After the restart each earlier choice must still show as selected.
        picks.forEach { compose.onNodeWithText(it).assertIsSelected() }
    }

    @Test
    fun libraryFiltersRefilter() {
        val dir = library(Track("Long", seconds = 31.0), Track("Short"), Track("Note", folder = "WhatsApp Voice Notes"), Track("Old", folder = "Old"))
        launch()
        // The Old exclusion plus the default voice-note filter leave only Long and Short.
        vm.toggleExcludedFolder("$dir/Old")
        until("scan") { titles() == listOf("Long", "Short") }
        click("Settings")
        scrollTo(3)
        pick("Remove") { titles() == listOf("Long", "Old", "Short") }
        pick("Exclude WhatsApp voice notes") { titles() == listOf("Long", "Note", "Old", "Short") }
        // Short falls under 30 s, while Long, at 31 s, stays.
        pick("30 seconds") { titles() == listOf("Long") }
    }

    @Test
    fun equalizerShowsDeviceAndStoresEffects() {
        launch()
        click("Settings")
        scrollTo(2)
        click("Equalizer")
        shown("14 kHz")
        compose.onAllNodesWithText("Equalizer")[1].performClick()
        until("on") { e.equalizerEnabled }
        pick("P1") { e.presetIndex == 1 }
        // The first two bands keep the table's -300 and 0. Moving the third to 600 makes the
        // levels custom, so the preset index becomes -1.
        slide(2, 600f) { e.presetIndex == -1 && e.bandLevels == listOf(-300, 0, 600) }
        scrollTo(6)
        // The last three sliders are indexed from the end, so the number of band sliders does not
        // shift them.
        val n = sliders().fetchSemanticsNodes().size
        slide(n - 3, 0.5f) { e.bassBoost == 0.5f }
        slide(n - 2, 0.25f) { e.virtualizer == 0.25f }
        slide(n - 1, 1000f) { e.loudnessGain == 1000 }
        pick("Large hall") { e.reverbPreset == 5 }
        pick("Skip silence") { e.skipSilence }
    }

    @Test
    fun duplicatesListGroupsWithSongs() {
        library(Track("Rain", "Ann"), Track("rain", "ANN", folder = "Copies"), Track("Rain", "Bob", folder = "Bob"))
        launch()
        until("scan") { titles().size == 3 }
        click("Settings")
        scrollTo(3)
        click("Duplicates")
        // Rain by Ann and rain by ANN form one group listing both folders, while Bob's Rain stays
        // out.
        listOf("Rain — Ann (2 copies)", "Music", "Copies").forEach(::shown)
    }

    @Test
    fun malformedStoredValuesReadAsUnset() = runBlocking {
        with(UserDataRepository(app)) {
            val flows = listOf(themeMode, colorSkin, fontCombination, fontSizeScale, fontWeightPreference, minTrackDuration, excludedFolders, audioEffects)
            val unset = flows.map { it.first() }
            // Every key gets the same unparsable text, yet each flow must still equal its first,
            // unset reading.
            dataStore.edit { p ->
                UserDataRepository.Keys.run { listOf(THEME_MODE, COLOR_SKIN, FONT_COMBINATION, FONT_SIZE_SCALE, FONT_WEIGHT_PREFERENCE, MIN_TRACK_DURATION, EXCLUDED_FOLDERS, AUDIO_EFFECTS) }
                    .forEach { p[it] = "[bad" }
            }
            assertEquals(unset, flows.map { it.first() })
        }
    }

    @Test
    fun frequencyRoundingAndTrimmedDuplicates() {
        // Below 1000 Hz values stay whole. Above, they round to one decimal in kHz and drop a
        // trailing .0, as 9960 becomes 10 kHz.
        assertEquals(listOf("999 Hz", "1 kHz", "3.7 kHz", "10 kHz"), listOf(999, 1000, 3650, 9960).map(::formatFrequency))
        fun s(t: String, a: String) = Song(0, t, a, "", 0, 0, 0, "", "", "", android.net.Uri.EMPTY, null)
        // Spaces around a title or artist are trimmed before songs are compared.
        assertEquals(2, listOf(s("Rain ", "Ann"), s("Rain", " Ann")).findDuplicates().single().songs.size)
    }
}
