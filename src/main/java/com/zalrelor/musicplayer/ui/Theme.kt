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

private fun family(vararg fonts: Pair<Int, FontWeight>) = FontFamily(fonts.map { (id, weight) -> Font(id, weight) })

private fun fontFamily(name: String): FontFamily = when (name) {
    "open_sans" -> family(
        R.font.open_sans_light to FontWeight.Light, R.font.open_sans_regular to FontWeight.Normal,
        R.font.open_sans_semibold to FontWeight.SemiBold, R.font.open_sans_bold to FontWeight.Bold,
    )
    "montserrat" -> family(
        R.font.montserrat_light to FontWeight.Light, R.font.montserrat_regular to FontWeight.Normal,
        R.font.montserrat_medium to FontWeight.Medium, R.font.montserrat_bold to FontWeight.Bold,
        R.font.montserrat_black to FontWeight.Black,
    )
    "lato" -> family(
        R.font.lato_light to FontWeight.Light, R.font.lato_regular to FontWeight.Normal,
        R.font.lato_medium to FontWeight.Medium, R.font.lato_bold to FontWeight.Bold,
        R.font.lato_black to FontWeight.Black,
    )
    else -> family(
        R.font.roboto_light to FontWeight.Light, R.font.roboto_regular to FontWeight.Normal,
        R.font.roboto_medium to FontWeight.Medium, R.font.roboto_bold to FontWeight.Bold,
        R.font.roboto_black to FontWeight.Black,
    )
}

private fun buildTypography(fonts: FontCombination, scale: FontSizeScale, weightPreference: FontWeightPreference): Typography {
    val heading = fontFamily(fonts.heading)
    val body = fontFamily(fonts.body)
    fun TextUnit.scaled() = if (isSpecified) this * scale.factor else this
    fun TextStyle.adjust(family: FontFamily) = copy(
        fontFamily = family,
        fontSize = fontSize.scaled(),
        lineHeight = lineHeight.scaled(),
        fontWeight = FontWeight(((fontWeight ?: FontWeight.Normal).weight + weightPreference.delta).coerceIn(100, 900)),
    )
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
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }
    val primary = Color(colorSkin.primary)
    val deep = Color(colorSkin.deep)
    val colorScheme = if (dark) {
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
    val typography = remember(fontCombination, fontSizeScale, fontWeightPreference) {
        buildTypography(fontCombination, fontSizeScale, fontWeightPreference)
    }
    MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}
