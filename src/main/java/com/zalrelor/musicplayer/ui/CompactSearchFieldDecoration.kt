/*
 * Draws the decoration around a compact search text field: a leading search icon, the editable
 * text with a one-line placeholder while the query is empty, and a trailing clear icon that
 * reports an empty query through the callback.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Holds the query as a fixed value, so the placeholder and clear icon reflect the text given at
 * construction; after onQueryChange the caller has to supply a new instance with the updated query
 * for either of them to switch.
 */
internal class CompactSearchFieldDecoration(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 10.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(18.dp),
            )
            // weight(1f) gives this Box all width left after the fixed 18 dp icons and 8 dp start
            // padding, so a long query or placeholder shrinks here instead of pushing the clear
            // icon off the row.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder is composed before innerTextField, so the Box stacks the
                // editable text on top of it; Ellipsis with maxLines 1 keeps the hint on one line
                // when the row is narrow.
                if (query.isEmpty()) {
                    Text(
                        text = "Search your library",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                innerTextField()
            }
            // The clear icon exists only while there is text; clicking it sends an empty string
            // rather than clearing anything locally, so the query only empties if the caller
            // applies that change.
            if (query.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Clear search",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .size(18.dp)
                        .clickable { onQueryChange("") },
                )
            }
        }
    }
}
