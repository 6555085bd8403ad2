/*
 * Serializable kinds of place, each with a readable label.
 */
package com.ralrazo.data.location

import kotlinx.serialization.Serializable

@Serializable
enum class LocationLayer(val label: String) {
    HOUSE("House"),
    STREET("Street"),
    VENUE("Venue"),
    LOCALITY("Locality"),
    /**
     * Location's default layer; its label is the generic Place.
     */
    OTHER("Place"),
}
