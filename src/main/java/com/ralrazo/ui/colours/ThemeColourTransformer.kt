/*
 * Derives a light-mode and dark-mode variant of a chosen colour so that each variant can be read
 * against its theme's background. createThemeColour keeps the selection as-is for the current
 * theme and passes it through adaptForBackground for the other theme; colourForTheme later just
 * picks the stored variant. Adaptation converts to OKLCH, sweeps lightness and reduced chroma at
 * the same hue, keeps candidates that meet the contrast ratio, and returns the one nearest the
 * original by distanceLab, or black or white if none qualifies. The two mutable backgrounds are
 * shared state read only at adaptation time.
 */
package com.ralrazo.ui.colours

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

object ThemeColourTransformer {
    enum class Theme {
        LIGHT,
        DARK
    }

    data class ThemeColour(
        val lightModeColour: Colour,
        val darkModeColour: Colour,
    )

    /**
     * Changing these affects only ThemeColours created afterwards, because adapted variants are
     * stored in ThemeColour rather than recomputed.
     */
    var lightBackground = Colour(232, 220, 197)
    var darkBackground = Colour(28, 18, 8)

    /**
     * The current theme's variant is the selection unchanged and is never checked against its own
     * background; only the opposite variant is adapted.
     */
    fun createThemeColour(
        selectedColour: Colour,
        currentTheme: Theme,
        minContrastRatio: Double = DefaultMinContrastRatio,
    ): ThemeColour = when (currentTheme) {
        Theme.LIGHT -> ThemeColour(
            lightModeColour = selectedColour,
            darkModeColour = adaptForBackground(selectedColour, darkBackground, minContrastRatio),
        )

        Theme.DARK -> ThemeColour(
            lightModeColour = adaptForBackground(selectedColour, lightBackground, minContrastRatio),
            darkModeColour = selectedColour,
        )
    }

    fun colourForTheme(themeColour: ThemeColour, currentTheme: Theme): Colour = when (currentTheme) {
        Theme.LIGHT -> themeColour.lightModeColour
        Theme.DARK -> themeColour.darkModeColour
    }

    fun withMinimumContrast(
        colour: Colour,
        background: Colour,
        minContrastRatio: Double,
    ): Colour = adaptForBackground(colour, background, minContrastRatio)

    private const val DefaultMinContrastRatio = 4.5

    private fun adaptForBackground(
        colour: Colour,
        background: Colour,
        minContrastRatio: Double,
    ): Colour {
        // Returning early keeps a readable colour exactly as given, with no drift from the OKLCH
        // round trip and rounding.
        if (contrastRatio(colour, background) >= minContrastRatio) {
            return colour
        }

        // Search lightness/chroma variations of the same hue for the closest readable colour
        val original = colour.toOklch()
        var bestColour: Colour? = null
        var bestScore = Double.POSITIVE_INFINITY

        // Ten multipliers times 101 lightness steps (0.00 to 1.00) gives 1010 candidates per call;
        // because the comparison is strict, ties keep the earliest candidate, meaning higher
        // chroma first and then lower lightness.
        chromaMultipliers().forEach { multiplier ->
            repeat(101) { step ->
                val candidate = Oklch(
                    l = step / 100.0,
                    c = original.c * multiplier,
                    h = original.h,
                ).toColour()

                // This return@repeat skips only the current lightness step, not the remaining
                // sweep.
                if (contrastRatio(candidate, background) < minContrastRatio) return@repeat

                val score = candidate.distanceLab(colour)
                if (score < bestScore) {
                    bestScore = score
                    bestColour = candidate
                }
            }
        }

        // bestColour stays null only when no candidate reaches the ratio, for example when the
        // requested ratio exceeds anything reachable against this background.
        return bestColour ?: background.fallbackReadableColour()
    }

    private fun chromaMultipliers(): List<Double> = listOf(
        1.0,
        0.95,
        0.9,
        0.85,
        0.8,
        0.7,
        0.6,
        0.5,
        0.4,
        0.3,
    )

    /**
     * The result does not depend on argument order; equal luminances give 1, and luminances 1 and
     * 0 give 1.05 / 0.05 = 21.
     */
    fun contrastRatio(foreground: Colour, background: Colour): Double {
        val foregroundLuminance = foreground.relativeLuminance()
        val backgroundLuminance = background.relativeLuminance()
        val lighter = maxOf(foregroundLuminance, backgroundLuminance)
        val darker = minOf(foregroundLuminance, backgroundLuminance)
        return (lighter + 0.05) / (darker + 0.05)
    }

    private fun Colour.relativeLuminance(): Double {
        val red = srgbToLinear(normalizedRed)
        val green = srgbToLinear(normalizedGreen)
        val blue = srgbToLinear(normalizedBlue)
        // The three weights sum to 1.0, so equal linear channels give a luminance equal to that
        // channel value.
        return 0.2126 * red + 0.7152 * green + 0.0722 * blue
    }

    private fun Colour.fallbackReadableColour(): Colour {
        val black = Colour(0, 0, 0)
        val white = Colour(255, 255, 255)
        // Because the comparison is strict, a tie picks white.
        return if (contrastRatio(black, this) > contrastRatio(white, this)) black else white
    }

    private data class Oklch(
        val l: Double,
        val c: Double,
        val h: Double,
    )

    private data class LinearRgb(
        val red: Double,
        val green: Double,
        val blue: Double,
    ) {
        /**
         * The bounds are inclusive, so a value even slightly below 0 or above 1 from
         * floating-point error counts as out of gamut and triggers the chroma search.
         */
        fun isInSrgbGamut(): Boolean = listOf(red, green, blue).all { channel ->
            channel in 0.0..1.0
        }

        /**
         * linearToSrgb already clamps its input, and coerceIn additionally guards against rounding
         * past the 0..255 byte range.
         */
        fun toColour(): Colour = Colour(
            red = (linearToSrgb(red) * 255.0).roundToInt().coerceIn(0, 255),
            green = (linearToSrgb(green) * 255.0).roundToInt().coerceIn(0, 255),
            blue = (linearToSrgb(blue) * 255.0).roundToInt().coerceIn(0, 255),
        )
    }

    private fun Colour.toOklch(): Oklch {
        val red = srgbToLinear(normalizedRed)
        val green = srgbToLinear(normalizedGreen)
        val blue = srgbToLinear(normalizedBlue)

        val l = 0.4122214708 * red + 0.5363325363 * green + 0.0514459929 * blue
        val m = 0.2119034982 * red + 0.6806995451 * green + 0.1073969566 * blue
        val s = 0.0883024619 * red + 0.2817188376 * green + 0.6299787005 * blue

        val lRoot = l.cubeRoot()
        val mRoot = m.cubeRoot()
        val sRoot = s.cubeRoot()

        val okL = 0.2104542553 * lRoot + 0.7936177850 * mRoot - 0.0040720468 * sRoot
        val okA = 1.9779984951 * lRoot - 2.4285922050 * mRoot + 0.4505937099 * sRoot
        val okB = 0.0259040371 * lRoot + 0.7827717662 * mRoot - 0.8086757660 * sRoot

        // atan2 returns −π..π, so negative angles are shifted into 0..360; a grey colour has okA =
        // okB = 0, which gives hue 0 and chroma 0.
        val hue = atan2(okB, okA).toDegrees().let { if (it < 0.0) it + 360.0 else it }

        return Oklch(
            l = okL,
            c = sqrt(okA * okA + okB * okB),
            h = hue,
        )
    }

    private fun Oklch.toColour(): Colour {
        // Clamping here means the sweep's lightness steps and any out-of-range input still produce
        // a valid OKLCH before conversion.
        val safeColour = copy(
            l = l.coerceIn(0.0, 1.0),
            c = c.coerceAtLeast(0.0),
            h = h.normaliseHue(),
        )
        val initialRgb = safeColour.toLinearRgb()
        if (initialRgb.isInSrgbGamut()) {
            return initialRgb.toColour()
        }

        // Binary search for the highest chroma that still fits in the sRGB gamut
        var low = 0.0
        var high = safeColour.c
        // Starting from the zero-chroma grey means that, if no tested chroma fits, the result
        // falls back to that grey, whose channels toColour clamps.
        var bestRgb = safeColour.copy(c = 0.0).toLinearRgb()

        // Each of the 24 halvings narrows the interval, leaving a final gap of c / 2^24 between
        // the best fitting chroma and the first failing one.
        repeat(24) {
            val mid = (low + high) / 2.0
            val candidate = safeColour.copy(c = mid).toLinearRgb()

            if (candidate.isInSrgbGamut()) {
                low = mid
                bestRgb = candidate
            } else {
                high = mid
            }
        }

        return bestRgb.toColour()
    }

    private fun Oklch.toLinearRgb(): LinearRgb {
        val hueRadians = h.toRadians()
        val a = c * cos(hueRadians)
        val b = c * sin(hueRadians)

        // These steps reverse toOklch: hue and chroma are turned back into a/b, mapped to the
        // cube-rooted l, m and s, cubed, and then mixed into linear RGB.
        val l = this.l + 0.3963377774 * a + 0.2158037573 * b
        val m = this.l - 0.1055613458 * a - 0.0638541728 * b
        val s = this.l - 0.0894841775 * a - 1.2914855480 * b

        val lCubed = l * l * l
        val mCubed = m * m * m
        val sCubed = s * s * s

        return LinearRgb(
            red = 4.0767416621 * lCubed - 3.3077115913 * mCubed + 0.2309699292 * sCubed,
            green = -1.2684380046 * lCubed + 2.6097574011 * mCubed - 0.3413193965 * sCubed,
            blue = -0.0041960863 * lCubed - 0.7034186147 * mCubed + 1.7076147010 * sCubed,
        )
    }

    /**
     * This is the piecewise sRGB decoding curve; unlike linearToSrgb, it does not clamp its input.
     */
    private fun srgbToLinear(value: Double): Double = if (value <= 0.04045) {
        value / 12.92
    } else {
        ((value + 0.055) / 1.055).pow(2.4)
    }

    private fun linearToSrgb(value: Double): Double {
        val clamped = value.coerceIn(0.0, 1.0)
        return if (clamped <= 0.0031308) {
            12.92 * clamped
        } else {
            1.055 * clamped.pow(1.0 / 2.4) - 0.055
        }
    }

    private fun Double.normaliseHue(): Double {
        // Kotlin's % keeps the sign of the dividend, so −30 % 360 gives −30, which becomes 330;
        // 720 gives 0.
        val hue = this % 360.0
        return if (hue < 0.0) hue + 360.0 else hue
    }

    private fun Double.toDegrees(): Double = this * 180.0 / PI

    private fun Double.toRadians(): Double = this * PI / 180.0

    private fun Double.cubeRoot(): Double {
        if (this == 0.0) return 0.0
        // A negative base raised to 1/3 gives NaN, so the root is taken of the absolute value and
        // the sign is restored, e.g. −8 becomes −2.
        return abs(this).pow(1.0 / 3.0) * sign(this)
    }
}
