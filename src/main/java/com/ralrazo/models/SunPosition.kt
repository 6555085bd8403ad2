package com.ralrazo.models

/**
 * The Sun's position at an instant.
 *
 * @param cosZenith cosine of the Sun's zenith angle
 * @param peakCosZenith solar noon's peak cos zenith of the same day
 */
internal data class SunPosition(
    val cosZenith: Double,
    val peakCosZenith: Double,
)
