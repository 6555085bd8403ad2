/*
 * Holds a colour as hue, saturation and value Doubles, without range checks.
 */
package com.ralrazo.ui.colours

data class Hsv(
    val hue: Double,
    val saturation: Double,
    val value: Double
)
