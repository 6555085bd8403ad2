package com.ralrazo.models

/** Resolves coordinates to IANA zone ids via loaded zone boundaries. */
object TimeZoneBoundaries {
    private var zones: List<ZoneBoundary> = emptyList()

    /**
     * Replaces all previously loaded zones.
     */
    fun load(geoJson: String) {
        zones = parseZoneBoundaries(geoJson)
    }

    fun resetForTests() {
        zones = emptyList()
    }

    /**
     * The first loaded boundary containing the point wins, so overlaps resolve by load order.
     */
    fun zoneIdAt(lon: Double, lat: Double): String? =
        zones.firstOrNull { it.contains(lon, lat) }?.tzid

    /** Middle point of the boundary for a zone id, or null if the zone is not loaded. */
    fun middleOf(tzid: String): DoubleArray? =
        zones.firstOrNull { it.tzid == tzid }?.middle()
}
