package com.zalrelor.musicplayer.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppConfigUrlCollector<T>(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing or blank stored URL falls back to the default endpoint.
        val raw = (value[UserDataRepository.Keys.APP_CONFIG_URL] ?: "https://player.example/wp-json/player/v1/app-config")
            .ifBlank { "https://player.example/wp-json/player/v1/app-config" }
        // Emits once per snapshot, so an unchanged URL is emitted again whenever any other
        // preference changes.
        collector.emit(raw)
    }
}
