/*
 * Enums behind the user's settings and library views, each carrying the label shown and, where
 * needed, the value that is applied. The repository stores several of them by constant name, so
 * renaming a constant loses the choice saved under the old name.
 */
package com.zalrelor.musicplayer.data

enum class ThemeMode(val label: String) { SYSTEM("System"), LIGHT("Light"), DARK("Dark") }

/** Accent colours (ARGB) of each skin: primary, and the deeper tone for containers. */
enum class ColorSkin(val label: String, val primary: Long, val deep: Long) {
    VIBE_RED("Vibe red", 0xFFE53935, 0xFF8E0000),
    OCEAN_BLUE("Ocean blue", 0xFF1E88E5, 0xFF0D47A1),
    FOREST_GREEN("Forest green", 0xFF43A047, 0xFF1B5E20),
    ROYAL_PURPLE("Royal purple", 0xFF8E24AA, 0xFF4A148C),
}

/** Heading and body families, named after the fonts in R.font. */
enum class FontCombination(val label: String, val heading: String, val body: String) {
    ROBOTO_OPEN_SANS("Roboto / Open Sans", "roboto", "open_sans"),
    MONTSERRAT_LATO("Montserrat / Lato", "montserrat", "lato"),
    LATO_ROBOTO("Lato / Roboto", "lato", "roboto"),
    OPEN_SANS_MONTSERRAT("Open Sans / Montserrat", "open_sans", "montserrat"),
}

enum class FontSizeScale(val label: String, val factor: Float) {
    SMALL("Small", 0.9f), DEFAULT("Default", 1f), LARGE("Large", 1.15f), EXTRA_LARGE("Extra large", 1.3f),
}

/** [delta] is added to every text style's weight. */
enum class FontWeightPreference(val label: String, val delta: Int) {
    LIGHTER("Lighter", -100), DEFAULT("Default", 0), BOLDER("Bolder", 100),
}

enum class MinTrackDuration(val label: String, val ms: Long) {
    /**
     * filterLibrary compares these ms values against Song.durationMs; OFF's 0 lets every song
     * through.
     */
    OFF("Off", 0L), SEC_30("30 seconds", 30_000L), SEC_60("1 minute", 60_000L), MIN_2("2 minutes", 120_000L),
}

enum class SortOption(val label: String) {
    TITLE("Title"), ARTIST("Artist"), ALBUM("Album"), DURATION("Duration"),
    MOST_PLAYED("Most played"), RECENTLY_PLAYED("Recently played"),
}

enum class LibraryTab(val label: String) {
    SONGS("Songs"), ALBUMS("Albums"), ARTISTS("Artists"), GENRES("Genres"), FOLDERS("Folders"),
}

/**
 * The constant's name is put into the group detail route by groupDetailRoute.
 */
enum class GroupType { ALBUM, ARTIST, GENRE, FOLDER }
