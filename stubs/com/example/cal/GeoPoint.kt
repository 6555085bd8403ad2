// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

/** A place on the globe, in degrees; north and east positive. */
data class GeoPoint(val lat: Double, val lon: Double)
