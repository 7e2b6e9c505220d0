/*
 * Builds the app's Material theme from user choices: light, dark or system mode, a colour skin, a
 * font pairing, a text size scale and a weight shift. Colours are rebuilt on every call from the
 * skin's primary and deep values. In dark mode, background and surface come from a colour
 * resource. Typography starts from the default Material styles, swaps in the chosen families,
 * scales sizes and line heights and shifts weights, and is remembered until one of the three font
 * settings changes.
 */
package com.zalrelor.musicplayer.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.*
import androidx.compose.ui.unit.*
import com.zalrelor.musicplayer.R
import com.zalrelor.musicplayer.data.*

/** A family from its light, regular, medium (or semibold), bold and, where there is one, black files. */
private fun family(light: Int, regular: Int, medium: Int, bold: Int, black: Int?, mediumWeight: FontWeight = FontWeight.Medium) =
    FontFamily(
        listOfNotNull(
            Font(light, FontWeight.Light), Font(regular, FontWeight.Normal), Font(medium, mediumWeight),
            Font(bold, FontWeight.Bold), black?.let { Font(it, FontWeight.Black) },
        ),
    )

/**
 * Any name other than the three listed gets the roboto files; open_sans has no black file and uses
 * SemiBold in place of Medium.
 */
private fun fontFamily(name: String): FontFamily = when (name) {
    "open_sans" -> family(
        R.font.open_sans_light, R.font.open_sans_regular, R.font.open_sans_semibold, R.font.open_sans_bold, null, FontWeight.SemiBold,
    )
    "montserrat" -> family(R.font.montserrat_light, R.font.montserrat_regular, R.font.montserrat_medium, R.font.montserrat_bold, R.font.montserrat_black)
    "lato" -> family(R.font.lato_light, R.font.lato_regular, R.font.lato_medium, R.font.lato_bold, R.font.lato_black)
    else -> family(R.font.roboto_light, R.font.roboto_regular, R.font.roboto_medium, R.font.roboto_bold, R.font.roboto_black)
}

private fun buildTypography(fonts: FontCombination, scale: FontSizeScale, weightPreference: FontWeightPreference): Typography {
    val heading = fontFamily(fonts.heading)
    val body = fontFamily(fonts.body)
    // Unspecified sizes pass through unchanged and only set ones are multiplied: 16.sp with a
    // factor of 1.25 becomes 20.sp.
    fun TextUnit.scaled() = if (isSpecified) this * scale.factor else this
    fun TextStyle.adjust(family: FontFamily) = copy(
        fontFamily = family,
        fontSize = fontSize.scaled(),
        lineHeight = lineHeight.scaled(),
        fontWeight = FontWeight(((fontWeight ?: FontWeight.Normal).weight + weightPreference.delta).coerceIn(100, 900)),
    )
    // Default Material 3 styles. Display, headline and title styles take the heading family; body
    // and label styles take the body family.
    val t = Typography()
    return Typography(
        displayLarge = t.displayLarge.adjust(heading),
        displayMedium = t.displayMedium.adjust(heading),
        displaySmall = t.displaySmall.adjust(heading),
        headlineLarge = t.headlineLarge.adjust(heading),
        headlineMedium = t.headlineMedium.adjust(heading),
        headlineSmall = t.headlineSmall.adjust(heading),
        titleLarge = t.titleLarge.adjust(heading),
        titleMedium = t.titleMedium.adjust(heading),
        titleSmall = t.titleSmall.adjust(heading),
        bodyLarge = t.bodyLarge.adjust(body),
        bodyMedium = t.bodyMedium.adjust(body),
        bodySmall = t.bodySmall.adjust(body),
        labelLarge = t.labelLarge.adjust(body),
        labelMedium = t.labelMedium.adjust(body),
        labelSmall = t.labelSmall.adjust(body),
    )
}

@Composable
fun ZalreLorTheme(
    themeMode: ThemeMode,
    colorSkin: ColorSkin,
    fontCombination: FontCombination,
    fontSizeScale: FontSizeScale,
    fontWeightPreference: FontWeightPreference,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting read during composition.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }
    val primary = Color(colorSkin.primary)
    val deep = Color(colorSkin.deep)
    val colorScheme = if (dark) {
        // Only dark mode overrides background and surface; light mode keeps the scheme's defaults
        // for them.
        val black = colorResource(R.color.zalrelor_black)
        darkColorScheme(
            primary = primary, onPrimary = Color.White,
            primaryContainer = deep, onPrimaryContainer = Color.White,
            secondary = deep, onSecondary = Color.White,
            background = black, surface = black,
        )
    } else {
        lightColorScheme(
            primary = primary, onPrimary = Color.White,
            primaryContainer = deep, onPrimaryContainer = Color.White,
            secondary = deep, onSecondary = Color.White,
        )
    }
    // Rebuilt only when a font setting changes, so theme-mode or skin changes reuse the same
    // Typography.
    val typography = remember(fontCombination, fontSizeScale, fontWeightPreference) {
        buildTypography(fontCombination, fontSizeScale, fontWeightPreference)
    }
    MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}
