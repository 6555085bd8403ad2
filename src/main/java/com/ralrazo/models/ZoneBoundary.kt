package com.ralrazo.models

/**
 * An IANA timezone and the geographic area it covers, as one or more polygons.
 */
data class ZoneBoundary(
    /** e.g. `Europe/Berlin` */
    val tzid: String,
    val polygons: List<BoundaryPolygon>,
) {
    // Bounding box precomputed once, so contains() can reject points outside it without
    // running point-in-polygon tests.
    private val minLon = polygons.minOf { p -> p.exterior.minOf { it[0] } }
    private val maxLon = polygons.maxOf { p -> p.exterior.maxOf { it[0] } }
    private val minLat = polygons.minOf { p -> p.exterior.minOf { it[1] } }
    private val maxLat = polygons.maxOf { p -> p.exterior.maxOf { it[1] } }

    /** True when `(lon, lat)` is inside any of the area's polygons. */
    fun contains(lon: Double, lat: Double): Boolean {
        // The box covers exteriors only, so holes never widen it. An empty polygon list or
        // exterior has already made construction throw.
        if (lon < minLon || lon > maxLon || lat < minLat || lat > maxLat) return false
        return polygons.any { it.contains(lon, lat) }
    }

    /** Center of the bounding box of the polygon with the largest bounding-box area. */
    fun middle(): DoubleArray {
        // Ranked by box area, not true area. A ring spanning lon 10..14 and lat 50..52 gives (12,
        // 51), which may lie outside the ring.
        val main = polygons.maxBy { p ->
            (p.exterior.maxOf { it[0] } - p.exterior.minOf { it[0] }) *
                (p.exterior.maxOf { it[1] } - p.exterior.minOf { it[1] })
        }.exterior
        return doubleArrayOf(
            (main.minOf { it[0] } + main.maxOf { it[0] }) / 2,
            (main.minOf { it[1] } + main.maxOf { it[1] }) / 2,
        )
    }
}
