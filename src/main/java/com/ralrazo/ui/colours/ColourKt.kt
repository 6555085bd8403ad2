@file:JvmName("ColourKt")

package com.ralrazo.ui.colours

/**
 * Pads single-digit values, so 10 becomes "0A". Components are already limited to 0..255, so the
 * result always has two digits.
 */
internal fun Int.toHexByte(): String = this.toString(16).uppercase().padStart(2, '0')
