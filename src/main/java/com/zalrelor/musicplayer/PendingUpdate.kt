package com.zalrelor.musicplayer

import com.zalrelor.musicplayer.data.RemoteAppVersion
import com.zalrelor.musicplayer.data.RemoteConfig

/**
 * Возвращает доступное обновление, если оно новее текущей сборки и не было отклонено;
 * обязательное обновление возвращается всегда.
 */
fun pendingUpdate(config: RemoteConfig?, dismissedCode: Int): RemoteAppVersion? {
    val appVersion = config?.appVersion ?: return null
    // Versions at or below this build's are never offered, even when required.
    if (appVersion.versionCode <= BuildConfig.VERSION_CODE) return null
    // A required update ignores dismissedCode.
    if (appVersion.required) return appVersion
    return appVersion.takeIf { it.versionCode > dismissedCode }
}
