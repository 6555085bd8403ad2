@file:JvmName("ZoneBoundaryKt")

package com.ralrazo.models

import kotlinx.serialization.json.*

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

/** Classic ray-casting point-in-ring test; counts crossings of a horizontal ray from the point. */
internal fun ringContains(ring: List<DoubleArray>, lon: Double, lat: Double): Boolean {
    var inside = false
    var j = ring.size - 1
    for (i in ring.indices) {
        val (xi, yi) = ring[i]
        val (xj, yj) = ring[j]
        // Strict > counts a vertex on the ray's latitude for one edge only and skips horizontal
        // edges, so yj - yi is never zero below.
        if ((yi > lat) != (yj > lat)) {
            val xIntersect = xi + (lat - yi) * (xj - xi) / (yj - yi)
            if (lon < xIntersect) inside = !inside
        }
        j = i
    }
    return inside
}

/**
 * Parses a GeoJSON `FeatureCollection` of `Polygon` / `MultiPolygon` features whose
 * `properties.tzid` is the IANA identifier. Features with any other geometry type, or
 * missing one of these fields, are skipped.
 */
fun parseZoneBoundaries(geoJson: String): List<ZoneBoundary> {
    val root = Json.parseToJsonElement(geoJson).jsonObject
    val features = root["features"]?.jsonArray ?: return emptyList()
    return features.mapNotNull { feature ->
        val obj = feature.jsonObject
        val tzid = obj["properties"]?.jsonObject?.let {
            it["tzid"]?.jsonPrimitive?.content
        } ?: return@mapNotNull null
        val geometry = obj["geometry"]?.jsonObject ?: return@mapNotNull null
        val type = geometry["type"]?.jsonPrimitive?.content ?: return@mapNotNull null
        val coords = geometry["coordinates"]?.jsonArray ?: return@mapNotNull null
        val polygons = when (type) {
            "Polygon" -> listOf(coords.toBoundaryPolygon())
            "MultiPolygon" -> coords.map { it.jsonArray.toBoundaryPolygon() }
            else -> return@mapNotNull null
        }
        // A MultiPolygon with no polygons throws here instead of being skipped.
        ZoneBoundary(tzid, polygons)
    }
}

private fun JsonArray.toBoundaryPolygon(): BoundaryPolygon {
    val rings = map { ring -> ring.jsonArray.toRing() }
    // First ring is the exterior, the rest are holes; no rings throws.
    return BoundaryPolygon(rings.first(), rings.drop(1))
}

private fun JsonArray.toRing(): List<DoubleArray> = map { point ->
    val pair = point.jsonArray
    // Non-numeric values become 0.0; fewer than two entries throws, extra entries are ignored.
    doubleArrayOf(pair[0].jsonPrimitive.doubleOrNull ?: 0.0, pair[1].jsonPrimitive.doubleOrNull ?: 0.0)
}
