/*
 * Holds a colour in Lab form and measures how far apart two colours lie.
 */
package com.ralrazo.ui.colours

import kotlin.math.pow
import kotlin.math.sqrt

data class Lab(
    val lightness: Double,
    val greenRed: Double,
    val blueYellow: Double
) {

    /**
     * Euclidean distance over all three parts, e.g. lightness 50 against 53 and greenRed 4 against
     * 0 gives 5.
     */
    fun distance(other: Lab): Double =
        sqrt(
            (this.lightness - other.lightness).pow(2)
                    + (this.greenRed - other.greenRed).pow(2)
                    + (this.blueYellow - other.blueYellow).pow(2)
        )

}
