/*
 * Shows the app's logo and wordmark in a Material 3 top app bar. The bar's container and title
 * colors come from the theme's background pair, so the bar blends into the screen beneath it. The
 * title is a Row that centers the drawable and SspBrandText vertically, 2 dp apart.
 */
package com.zalrelor.musicplayer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalrelor.musicplayer.R

/**
 * Branded top bar: the title slot hosts the brand mark and wordmark, colored to match
 * the screen background.
 */
@Composable
fun BrandTopBar(modifier: Modifier = Modifier) {
    TopAppBar(
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Color.Unspecified turns off tinting, so the logo keeps its own colors instead of
                // taking titleContentColor.
                Icon(
                    painter = painterResource(R.drawable.ic_zalrelor_logo),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color.Unspecified,
                )
                // The wordmark uses the titleLarge type scale, so it matches the size of a
                // standard top bar title.
                SspBrandText(textStyle = MaterialTheme.typography.titleLarge)
            }
        },
        modifier = modifier,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            titleContentColor = MaterialTheme.colorScheme.onBackground,
        ),
    )
}
