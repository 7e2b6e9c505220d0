/*
 * Shows the app name from string resources in bold, primary-coloured text, taking size and family
 * from the style the caller passes.
 */
package com.zalrelor.musicplayer.ui.components

import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.zalrelor.musicplayer.R

@Composable
fun SspBrandText(textStyle: TextStyle) {
    Text(stringResource(R.string.app_name), style = textStyle, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
}
