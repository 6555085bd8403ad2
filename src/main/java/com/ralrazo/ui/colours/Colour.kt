@file:JvmName("ColourKt")

package com.ralrazo.ui.colours

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Platform-independent colour representation.
 *
 * @param red Red component (0–255).
 * @param green Green component (0–255).
 * @param blue Blue component (0–255).
 * @param alpha Alpha component (0–255), where 255 is fully opaque. Defaults to 255.
 */
data class Colour(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Int = 255
) {

    /**
     * Components outside 0..255 throw IllegalArgumentException, so the helpers below coerce values
     * before constructing.
     */
    init {
        require(red in 0..255)
        require(green in 0..255)
        require(blue in 0..255)
        require(alpha in 0..255)
    }

    /** Red component in the range [0, 1]. */
    val normalizedRed: Double = red / 255.0

    /** Green component in the range [0, 1]. */
    val normalizedGreen: Double = green / 255.0

    /** Blue component in the range [0, 1]. */
    val normalizedBlue: Double = blue / 255.0

    /** Alpha component in the range [0, 1]. */
    val normalizedAlpha: Double = alpha / 255.0

    /**
     * Hexadecimal representation in RRGGBBAA format (e.g. `"#FF5421FF"`).
     */
    val hex: String = "#${red.toHexByte()}${green.toHexByte()}${blue.toHexByte()}${alpha.toHexByte()}"

    /**
     * Hexadecimal representation in RRGGBB format, ignoring alpha (e.g. `"#FF5421"`).
     */
    val hexRgb: String = "#${red.toHexByte()}${green.toHexByte()}${blue.toHexByte()}"

    // ---------------------------------------------------------------------------
    // Colour space conversions (lazy, cached)
    // ---------------------------------------------------------------------------

    /**
     * This colour in CIE L*a*b* colour space (D65 illuminant), computed lazily and cached.
     */
    val lab: Lab by lazy { toLab() }

    /**
     * This colour in HSV colour space, computed lazily and cached.
     */
    val hsv: Hsv by lazy { toHsv() }

    // ---------------------------------------------------------------------------
    // Distance metrics
    // ---------------------------------------------------------------------------

    /**
     * Euclidean distance in normalized RGB space (0–√3), ignoring the alpha channel.
     */
    fun distanceRgb(other: Colour): Double {
        // Alpha is ignored. The maximum, √3, is between black and white.
        val dR = normalizedRed - other.normalizedRed
        val dG = normalizedGreen - other.normalizedGreen
        val dB = normalizedBlue - other.normalizedBlue
        return sqrt(dR * dR + dG * dG + dB * dB)
    }

    /**
     * Whether the weighted perceived brightness of this colour is above one half.
     */
    fun isLight(): Boolean {
        // Uses Rec. 601 luma weights. Pure green gives 0.587 and counts as light. Pure red gives
        // 0.299 and counts as dark.
        val brightness = 0.299 * normalizedRed + 0.587 * normalizedGreen + 0.114 * normalizedBlue
        return brightness > 0.5
    }

    /**
     * Perceptually uniform distance using the CIE L*a*b* colour space.
     *
     * Use this when colour difference needs to match human perception — e.g. matching a
     * scanned colour to a known palette entry.
     */
    fun distanceLab(other: Colour): Double = lab.distance(other.lab)

    // ---------------------------------------------------------------------------
    // Colour adjustments
    // ---------------------------------------------------------------------------

    /**
     * Returns a darker version of this colour.
     *
     * @param factor The amount of darkening (0–1), where 0 produces no change
     * and 1 produces black.
     */
    // TODO: replace with perceptually uniform darkening in Lab space
    fun makeDarker(factor: Double): Colour {
        // The result truncates toward zero. With red 255 and factor 0.5, 127.5 becomes 127. Alpha
        // is kept.
        val clampedFactor = factor.coerceIn(0.0, 1.0)
        return Colour(
            red = (red * (1 - clampedFactor)).toInt().coerceIn(0, 255),
            green = (green * (1 - clampedFactor)).toInt().coerceIn(0, 255),
            blue = (blue * (1 - clampedFactor)).toInt().coerceIn(0, 255),
            alpha = alpha
        )
    }

    /**
     * Returns a lighter version of this colour.
     *
     * @param factor The amount of lightening (0–1), where 0 produces no change
     * and 1 produces white.
     */
    // TODO: replace with perceptually uniform lightening in Lab space
    fun makeLighter(factor: Double): Colour {
        // Moves each channel toward 255 by the factor. With red 0 and factor 0.5, 127.5 truncates
        // to 127.
        val clampedFactor = factor.coerceIn(0.0, 1.0)
        return Colour(
            red = (red + (255 - red) * clampedFactor).toInt().coerceIn(0, 255),
            green = (green + (255 - green) * clampedFactor).toInt().coerceIn(0, 255),
            blue = (blue + (255 - blue) * clampedFactor).toInt().coerceIn(0, 255),
            alpha = alpha
        )
    }

    // ---------------------------------------------------------------------------
    // Alpha helpers
    // ---------------------------------------------------------------------------

    /**
     * Returns a copy of this colour with the given alpha value.
     *
     * @param alpha Alpha value (0–255), clamped to that range.
     */
    fun withAlpha(alpha: Int): Colour = copy(alpha = alpha.coerceIn(0, 255))

    /**
     * Returns a copy of this colour with the given transparency level.
     *
     * @param alpha Transparency value (0–1), where 0 is fully opaque
     * and 1 is fully transparent.
     */
    fun withAlpha(alpha: Double): Colour {
        // Inverts the transparency into an opaque-scale alpha and adds 0.5 to round half up. For
        // 0.25: 255 - 63.75 = 191.25, plus 0.5 gives 191.75, which becomes 191.
        val clampedAlpha = (((255 - alpha.coerceIn(0.0, 1.0) * 255) + 0.5).toInt())
        return copy(alpha = clampedAlpha)
    }

    // ---------------------------------------------------------------------------
    // Factory methods
    // ---------------------------------------------------------------------------

    companion object {

        /**
         * Creates a colour from a hexadecimal string.
         *
         * Accepts formats: `#RRGGBB`, `#RRGGBBAA`, `RRGGBB`, or `RRGGBBAA`.
         * The `#` prefix is optional.
         *
         * @return The parsed colour, or `null` if the string is invalid.
         */
        // TODO: support 3-digit shorthand (#RGB) and 4-digit shorthand (#ARGB)
        fun fromHex(hex: String): Colour? {
            // trimStart drops every leading '#', not just one.
            val clean = hex.trim().trimStart('#')
            // Checked before the substring calls, so they never run past the end.
            if (clean.length != 6 && clean.length != 8) return null
            return try {
                Colour(
                    red = clean.substring(0, 2).toInt(16),
                    green = clean.substring(2, 4).toInt(16),
                    blue = clean.substring(4, 6).toInt(16),
                    alpha = if (clean.length == 8) clean.substring(6, 8).toInt(16) else 255
                )
            } catch (_: IllegalArgumentException) {
                // Non-hex digits, and a pair such as "-1" that parses out of range, yield null
                // rather than throwing.
                null
            }
        }

        /**
         * Creates an opaque colour from a packed RGB value; any bits above the low 24 are ignored.
         */
        fun fromHex(hex: Long): Colour = Colour(
            red = ((hex ushr 16) and 0xFF).toInt(),
            green = ((hex ushr 8) and 0xFF).toInt(),
            blue = (hex and 0xFF).toInt(),
            alpha = 255
        )

        /**
         * Creates a colour from HSV values.
         *
         * @param hue Hue in degrees (0–360).
         * @param saturation Saturation (0–1).
         * @param brightness Brightness (0–1).
         */
        fun fromHsv(hue: Double, saturation: Double, brightness: Double): Colour {
            val clampedSaturation = saturation.coerceIn(0.0, 1.0)
            val clampedBrightness = brightness.coerceIn(0.0, 1.0)
            // Kotlin's % keeps the dividend's sign, so adding 360 before the second % maps -30 to
            // 330 and 720 to 0.
            val normalisedHue = ((hue % 360.0) + 360.0) % 360.0

            // With almost no saturation the hue has no effect, so the result is a grey at the
            // rounded brightness.
            if (clampedSaturation < 1e-5) {
                val grey = (clampedBrightness * 255 + 0.5).toInt().coerceIn(0, 255)
                return Colour(grey, grey, grey)
            }

            val sector = normalisedHue / 60.0
            // % 6 keeps i in 0..5 if the sector ever reaches 6.
            val i = sector.toInt() % 6
            // f is the position within the 60° sector, from 0 up to just below 1.
            val f = sector - sector.toInt()

            // p, q and t are the lowest, falling and rising channel values within the sector.
            val p = clampedBrightness * (1 - clampedSaturation)
            val q = clampedBrightness * (1 - f * clampedSaturation)
            val t = clampedBrightness * (1 - (1 - f) * clampedSaturation)

            // Each sector fixes which channel holds the brightness. For hue 120, i is 2 and f is
            // 0, so t equals p and the result is pure green.
            val (r, g, b) = when (i) {
                0 -> Triple(clampedBrightness, t, p)
                1 -> Triple(q, clampedBrightness, p)
                2 -> Triple(p, clampedBrightness, t)
                3 -> Triple(p, q, clampedBrightness)
                4 -> Triple(t, p, clampedBrightness)
                else -> Triple(clampedBrightness, p, q)
            }

            // Adding 0.5 rounds to the nearest integer instead of truncating.
            return Colour(
                red = (r * 255 + 0.5).toInt().coerceIn(0, 255),
                green = (g * 255 + 0.5).toInt().coerceIn(0, 255),
                blue = (b * 255 + 0.5).toInt().coerceIn(0, 255)
            )
        }
    }

    // ---------------------------------------------------------------------------
    // Internal CIE L*a*b* conversion (D65 illuminant)
    //
    // sRGB → sRGB-linear → CIE XYZ → CIE L*a*b*
    // ---------------------------------------------------------------------------

    private fun toLab(): Lab {
        // Step 1 — apply sRGB gamma expansion (linearise)
        val rLin = pivotRgb(normalizedRed)
        val gLin = pivotRgb(normalizedGreen)
        val bLin = pivotRgb(normalizedBlue)

        // Step 2 — RGB → CIE XYZ (2° D65 matrix, standard linear-sRGB transform)
        val x = rLin * 0.4124 + gLin * 0.3576 + bLin * 0.1805
        // y is the relative luminance, which drives L* below.
        val y = rLin * 0.2126 + gLin * 0.7152 + bLin * 0.0722
        val z = rLin * 0.0193 + gLin * 0.1192 + bLin * 0.9505

        // Step 3 — normalise by D65 reference white
        val fx = pivotXyz(x / 0.95047)
        // The D65 white has Y = 1, so this division leaves y unchanged.
        val fy = pivotXyz(y / 1.00000)
        val fz = pivotXyz(z / 1.08883)

        // Step 4 — XYZ → L*a*b*
        return Lab(
            lightness = 116.0 * fy - 16.0,
            greenRed = 500.0 * (fx - fy),
            blueYellow = 200.0 * (fy - fz)
        )
    }

    private fun toHsv(): Hsv {
        val max = maxOf(normalizedRed, normalizedGreen, normalizedBlue)
        val min = minOf(normalizedRed, normalizedGreen, normalizedBlue)
        val delta = max - min

        val hue = when {
            // Greys have no defined hue and report 0.
            delta == 0.0 -> 0.0
            // The % 6.0 result is negative when blue exceeds green. The let below adds 360 to
            // bring it into 0..360.
            max == normalizedRed -> 60.0 * (((normalizedGreen - normalizedBlue) / delta) % 6.0)
            max == normalizedGreen -> 60.0 * (((normalizedBlue - normalizedRed) / delta) + 2.0)
            else -> 60.0 * (((normalizedRed - normalizedGreen) / delta) + 4.0)
        }.let { if (it < 0) it + 360.0 else it }

        // Black would divide by zero, so it gets saturation 0.
        val saturation = if (max == 0.0) 0.0 else delta / max

        return Hsv(hue = hue, saturation = saturation, value = max)
    }

    /** sRGB gamma expansion for a single channel (unadjusted 0–1 value). */
    private fun pivotRgb(channel: Double): Double =
        if (channel > 0.04045) ((channel + 0.055) / 1.055).pow(2.4)
        else channel / 12.92

    /** Cube-root pivot used in the XYZ → L*a*b* transform. */
    private fun pivotXyz(t: Double): Double =
        if (t > 0.008856) t.pow(1.0 / 3.0)
        else 7.787 * t + 16.0 / 116.0
}

/**
 * Pads single-digit values, so 10 becomes "0A". Components are already limited to 0..255, so the
 * result always has two digits.
 */
internal fun Int.toHexByte(): String = this.toString(16).uppercase().padStart(2, '0')
