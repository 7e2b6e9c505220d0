/*
 * Draws three navigation bar items inside a RowScope supplied by the caller. An item is shown as
 * selected when currentRoute equals its route string. Tapping an item navigates the held
 * controller to that route. Because the class keeps the route and controller, a navigation bar's
 * content slot can call the instance like a composable function. A null currentRoute matches no
 * item, so nothing is highlighted.
 */
package com.zalrelor.musicplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

// Bottom navigation items for the library, playlists and settings screens.
internal class NavigationBarContent(
    private val currentRoute: String?,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(navigationBar: RowScope) {
        // NavigationBarItem is an extension on RowScope, so it only resolves with the bar's row as
        // the receiver.
        with(navigationBar) {
            NavigationBarItem(
                selected = currentRoute == "library",
                onClick = {
                    navController.navigate("library") {
                        // launchSingleTop keeps a second "library" entry off the back stack when
                        // Library is tapped while "library" is already on top; the other two items
                        // use it for the same reason.
                        launchSingleTop = true
                    }
                },
                icon = { Icon(Icons.Default.LibraryMusic, contentDescription = "Library") },
                label = { Text("Library") }
            )
            NavigationBarItem(
                selected = currentRoute == "playlists",
                onClick = {
                    navController.navigate("playlists") {
                        launchSingleTop = true
                    }
                },
                icon = { Icon(Icons.Default.QueueMusic, contentDescription = "Playlists") },
                label = { Text("Playlists") }
            )
            NavigationBarItem(
                selected = currentRoute == "settings",
                onClick = {
                    navController.navigate("settings") {
                        launchSingleTop = true
                    }
                },
                icon = { Icon(Icons.Default.Settings, contentDescription = "Settings") },
                label = { Text("Settings") }
            )
        }
    }
}
