package com.ralrazo.models

/**
 * A lat/lng polygon: one exterior ring of (longitude, latitude) vertices, plus any holes cut out of
 * it.
 */
data class BoundaryPolygon(val exterior: List<DoubleArray>, val holes: List<List<DoubleArray>> = emptyList()) {
    /** Whether (longitude, latitude) is inside the exterior ring and outside every hole. */
    fun contains(lon: Double, lat: Double): Boolean =
        ringContains(exterior, lon, lat) && holes.none { ringContains(it, lon, lat) }
}
