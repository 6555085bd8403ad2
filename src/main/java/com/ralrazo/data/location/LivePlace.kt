package com.ralrazo.data.location

import com.example.cal.GeoPoint
import kotlinx.datetime.LocalDate

/** A live position and the day it was last seen. */
data class LivePlace(val place: GeoPoint, val seen: LocalDate)
