/*
 * Checks Whereabouts, which answers where the user will be on a given day from travel events
 * marked iWillBeHere and from a live place. The same file covers the trip helpers and Location's
 * JSON form. Whereabouts holds process-wide state: a today supplier, an installed lister of
 * series, a trip list that is refreshed only by changed(), and live. SharedStateTest restores all
 * of these after each test.
 */
package com.ralrazo.data.location

import com.example.cal.GeoPoint
import com.ralrazo.SharedStateTest
import com.ralrazo.day
import com.ralrazo.location.GeoLocation
import com.ralrazo.series
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import kotlin.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class WhereaboutsTest : SharedStateTest() {
    private val paris = Location("Paris", 48.85, 2.35, LocationLayer.LOCALITY, iWillBeHere = true)
    /**
     * Paris runs from 20 to 22 March.
     */
    private val trip = series("Paris trip", start = "2025-03-20").copy(spanEndDate = day("2025-03-22"), location = paris)
    /**
     * Lyon covers 21–22 March, and its 31 December date spans into 1 January.
     */
    private val lyon = series("Lyon", "2025-03-21, 2025-12-31", start = "2025-03-21").copy(
        location = Location("Lyon", 45.76, 4.84, iWillBeHere = true), spanEndDate = day("2025-03-22"),
    )
    private val parisPoint = GeoPoint(48.85, 2.35)

    @Test
    fun `J22 where you will be, from trips and the live place`() {
        Whereabouts.today = { day("2025-03-10") }
        // The Rome copy is not marked iWillBeHere, so it never counts as a trip.
        Whereabouts.install { listOf(trip, lyon, trip.copy(id = "Rome", location = paris.copy(iWillBeHere = false))) }
        assertEquals(parisPoint, Whereabouts.on(day("2025-03-20")))
        // Paris and Lyon both cover 21 March, and Lyon is the expected answer.
        assertEquals(GeoPoint(45.76, 4.84), Whereabouts.tripOn(day("2025-03-21")))
        assertNull(Whereabouts.on(day("2025-03-23")))
        assertEquals(listOf(day("2025-12-31")..day("2026-01-01")), Whereabouts.tripsIn(2026).map { it.days })
        // Three trips fall in 2025: Paris, Lyon in March and Lyon in December. That December trip
        // is also counted for 2026.
        assertEquals(3, Whereabouts.tripsIn(2025).size)

        val home = GeoPoint(51.5, -0.13)
        Whereabouts.live = LivePlace(home, day("2025-03-19"))
        // A live place dated 19 March answers for later days ahead of the trips, while tripOn
        // still reports Paris.
        assertEquals(home, Whereabouts.on(day("2025-03-22")))
        assertEquals(home, Whereabouts.on(day("2025-03-20")))
        assertEquals(parisPoint, Whereabouts.tripOn(day("2025-03-20")))
        Whereabouts.live = LivePlace(home, day("2025-03-08"))
        // With today at 10 March and a live place dated 8 March, 9 March gives null and 11 March
        // gives home.
        assertNull(Whereabouts.on(day("2025-03-09")))
        assertEquals(home, Whereabouts.on(day("2025-03-11")))

        val stored = mutableListOf(trip)
        Whereabouts.install { stored }
        assertEquals(1, Whereabouts.tripsIn(2025).size)
        stored += lyon
        // Adding to the stored list changes nothing until changed() is called.
        assertEquals(1, Whereabouts.tripsIn(2025).size)
        Whereabouts.changed()
        assertEquals(3, tripsAround(day("2026-01-05")).size)
        // A date far from every trip gets an empty list.
        assertEquals(emptyList(), tripsAround(day("2028-01-05")))
    }

    @Test
    fun `J22 travel events, their trips, and trip periods in the place's zone`() {
        assertTrue(trip.isTravelEvent())
        assertFalse(trip.copy(ownerId = "bob").isTravelEvent())
        // A travel event needs the user as owner and both coordinates.
        assertFalse(trip.copy(location = paris.copy(lat = null)).isTravelEvent())
        // A trip that overlaps the window's first day is included whole.
        assertEquals(listOf(Trip("Paris trip", parisPoint, day("2025-03-20")..day("2025-03-22"))), trip.tripsBetween(day("2025-03-22"), day("2025-03-31")))
        assertEquals(emptyList(), trip.tripsBetween(day("2025-03-23"), day("2025-03-31")))
        val trips = lyon.tripsBetween(day("2025-01-01"), day("2025-12-31")) + trip.tripsBetween(day("2025-01-01"), day("2025-12-31"))
        val paris = TimeZone.of("Europe/Paris")
        // A null zone drops the trip, so Lyon's December trip yields no period. The expected order
        // puts Paris before Lyon, although Lyon came first in the input.
        val periods = tripPeriods(trips) { if (it.eventId == "Lyon" && it.days.start.monthNumber == 12) null else paris }
        assertEquals(listOf("Paris trip", "Lyon"), periods.map { it.eventId })
        // Paris is at UTC+1 in March, so midnight at the start of 20 March is 23:00 UTC on the
        // 19th. The period ends at midnight after 22 March.
        assertEquals(Instant.parse("2025-03-19T23:00:00Z"), periods[0].start)
        assertEquals(Instant.parse("2025-03-22T23:00:00Z"), periods[0].end)
    }

    @Test
    fun `J22 a location's JSON form and its point`() {
        val json = Json.encodeToString(Location.serializer(), paris)
        assertEquals(paris, Json.decodeFromString(Location.serializer(), json))
        // Missing fields take their defaults.
        assertEquals(Location("Here"), Json.decodeFromString(Location.serializer(), """{"displayText":"Here"}"""))
        assertEquals(GeoLocation(48.85, 2.35), paris.geo)
        // Without both coordinates there is no point.
        assertNull(Location("Half", lat = 1.0).geo)
    }
}
