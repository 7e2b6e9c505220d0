/*
 * Packs play counts and last-played maps into PlayStats for combine.
 */
package com.zalrelor.musicplayer

fun buildPlayStats(counts: Map<Long, Int>, last: Map<Long, Long>): MainViewModel.PlayStats =
    MainViewModel.PlayStats(counts, last)
