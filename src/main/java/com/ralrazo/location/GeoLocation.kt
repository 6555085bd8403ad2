package com.ralrazo.location

/** A point on the globe in degrees: [latitude] north positive, [longitude] east positive. */
data class GeoLocation(val latitude: Double, val longitude: Double)
