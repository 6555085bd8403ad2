package com.ralrazo.data.location

import com.ralrazo.location.GeoLocation
import kotlinx.serialization.Serializable

/**
 * Where an event is: [displayText] is always-set plain text; [lat]/[lon] are present when
 * coordinates are known (null = text-only); [layer]/[osmId] describe the kind of place and
 * identify it; [iWillBeHere] marks that the user will be at the place.
 */
@Serializable
data class Location(
    val displayText: String,
    val lat: Double? = null,
    val lon: Double? = null,
    val layer: LocationLayer = LocationLayer.OTHER,
    val osmId: Long? = null,
    // Optional sub-place details: [room] names the exact place and [floor] the floor.
    val room: String? = null,
    val floor: String? = null,
    // Defaults to false so payloads without the field still parse.
    val iWillBeHere: Boolean = false,
) {
    val hasCoordinates: Boolean
        get() = lat != null && lon != null

    /**
     * Null unless both lat and lon are set; a lone latitude or longitude gives no point, matching
     * hasCoordinates.
     */
    val geo: GeoLocation?
        get() = if (lat != null && lon != null) GeoLocation(lat, lon) else null

    companion object {
        /**
         * Text-only location with no coordinates, layer OTHER and iWillBeHere false.
         */
        fun label(text: String): Location = Location(text)
    }
}
