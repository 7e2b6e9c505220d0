/*
 * Shows a track's cover image inside a clipped, tinted frame, or a music-note icon when there is
 * none. AlbumArt either draws the placeholder directly or hands the URI to Coil's
 * SubcomposeAsyncImage, whose loading and error slots reuse the same private placeholder, so every
 * state keeps the same frame and icon.
 */
package com.zalrelor.musicplayer.ui.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage

/**
 * Album artwork with fallback: when there is no art, or the image is loading or fails to load,
 * a tinted music-note placeholder is shown instead.
 */
@Composable
fun AlbumArt(
    uri: Uri?,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
) {
    // Clipping comes before background so the surfaceVariant fill stays inside the shape, rounding
    // the corners in the placeholder states too.
    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (uri == null) {
            MusicNotePlaceholder()
        } else {
            // Crop fills the whole box and lets the clip trim any overflow.
            SubcomposeAsyncImage(
                model = uri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = { MusicNotePlaceholder() },
                error = { MusicNotePlaceholder() },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun MusicNotePlaceholder() {
    // The 0.45f fraction sizes the icon to 45% of the box on each axis, so a 100 dp box gets a 45
    // dp note.
    Icon(
        imageVector = Icons.Filled.MusicNote,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(0.45f),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
