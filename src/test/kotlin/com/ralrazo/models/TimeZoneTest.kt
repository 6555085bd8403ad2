/*
 * Tests the time-zone model end to end: parsing, coding and labelling of zone specs, zone lookup
 * from a loaded boundary GeoJSON, the user's zone periods over time, wall-clock anchors carried to
 * new dates, and the sun's elevation and sunlight share. Two tests change global state in place:
 * `TimeZoneBoundaries.load` and `UserTimeZonePeriods.resolver`. Within a test the order matters,
 * so `fromLocation` is asserted null before the boundaries are loaded.
 */
package com.ralrazo.models

import com.ralrazo.London
import com.ralrazo.SharedStateTest
import com.ralrazo.data.location.Location
import com.ralrazo.day
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.serialization.json.Json
import kotlin.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class TimeZoneTest : SharedStateTest() {
    /**
     * Paris is on CEST at this instant and on CET at the winter one, which is why the label test
     * uses both.
     */
    private val summer = Instant.parse("2025-07-01T12:00:00Z")
    private val winter = Instant.parse("2025-01-15T12:00:00Z")
    /**
     * Coordinates are lon, lat. Berlin is the box 10–15°E, 50–55°N with a hole at 12–12.5°E,
     * 52–52.2°N. Paris is two boxes, and "Nowhere" is only a Point. The test expects two zones
     * parsed and no middle for "Nowhere", so the Point feature yields no boundary.
     */
    private val berlinBox = """
        {"type":"FeatureCollection","features":[
          {"type":"Feature","properties":{"tzid":"Europe/Berlin"},"geometry":{"type":"Polygon","coordinates":[
            [[10,50],[15,50],[15,55],[10,55],[10,50]],[[12,52],[12.5,52],[12.5,52.2],[12,52.2],[12,52]]]}},
          {"type":"Feature","properties":{"tzid":"Europe/Paris"},"geometry":{"type":"MultiPolygon","coordinates":[
            [[[0,44],[6,44],[6,49],[0,49],[0,44]]],[[[8,41],[10,41],[10,43],[8,43],[8,41]]]]}},
          {"type":"Feature","properties":{"tzid":"Nowhere"},"geometry":{"type":"Point","coordinates":[1,1]}}]}
    """

    @Test
    fun `J18 zone specs, their codes and labels`() {
        // Both offset parts are negative, so −5 h −30 min reads back as −5.5 hours.
        val fixed = ZoneSpec.parse("UTC-05:30 NST")
        assertEquals(ZoneSpec.Fixed(TimeOffset(UtcOffset(-5, -30), "NST")), fixed)
        assertEquals("UTC-05:30 NST", fixed.getCode())
        assertEquals(-5.5, fixed.decimalOffsetAt(summer))
        assertEquals("NST", fixed.labelAt(summer))
        // The surrounding spaces are trimmed before the IANA id is looked up.
        val paris = ZoneSpec.parse(" Europe/Paris ")
        assertEquals("Europe/Paris", paris.getCode())
        assertEquals(listOf("CEST", "CET"), listOf(paris.labelAt(summer), paris.labelAt(winter)))
        // For this zone the expected label is the offset itself rather than an abbreviation.
        assertEquals("+04:00", ZoneSpec.parse("Asia/Dubai").labelAt(summer))
        assertEquals("UTC+05:30", ZoneSpec.fromUTC(5, 30).getCode())
        assertEquals("+05:30", ZoneSpec.fromUTC(5, 30).labelAt(summer))
        assertEquals("UTC+03:00 MSK", ZoneSpec.fromDesignation("MSK", UtcOffset(hours = 3)).getCode())
        // London is expected here, while the J19 test installs a resolver that gives Tokyo. This
        // assertion therefore depends on the resolver state at run time.
        assertEquals(ZoneSpec.Iana(London), ZoneSpec.default(day("2025-03-10")))
        assertEquals("IST", TimeDesignations.getValue(TimeZone.of("Asia/Kolkata"))[UtcOffset(hours = 5, minutes = 30)])
        // A spec serializes as its code string and decodes back to an equal value.
        val json = Json.encodeToString(ZoneSpecSerializer, fixed)
        assertEquals("\"UTC-05:30 NST\"", json)
        assertEquals(fixed, Json.decodeFromString(ZoneSpecSerializer, json))
    }

    @Test
    fun `J18 zones from coordinates`() {
        // This point (13.4°E, 52.5°N) lies inside the Berlin box and outside its hole.
        val berlin = Location("Berlin", lat = 52.5, lon = 13.4)
        assertNull(ZoneSpec.fromLocation(berlin))
        TimeZoneBoundaries.load(berlinBox)
        assertEquals(ZoneSpec.Iana(TimeZone.of("Europe/Berlin")), ZoneSpec.fromLocation(berlin))
        assertNull(ZoneSpec.fromLocation(Location("Text only")))
        // 12.2°E, 52.1°N is in the hole, so no zone is found.
        assertNull(TimeZoneBoundaries.zoneIdAt(12.2, 52.1))
        // This point lies in the second Paris box (8–10°E, 41–43°N).
        assertEquals("Europe/Paris", TimeZoneBoundaries.zoneIdAt(9.0, 42.0))
        // 3.0, 46.5 is the centre of the first, larger Paris box, not of both boxes together
        // (which would be 5.0, 45.0).
        assertEquals(listOf(3.0, 46.5), TimeZoneBoundaries.middleOf("Europe/Paris")!!.toList())
        assertNull(TimeZoneBoundaries.middleOf("Nowhere"))
        assertEquals(2, parseZoneBoundaries(berlinBox).size)
    }

    @Test
    fun `J19 the user's zone over time`() {
        // An end instant is exclusive: 23:59:59 on 9 March is still London, and midnight is Tokyo.
        // The period with an unknown id overlaps Tokyo, but Tokyo is expected on 1 June.
        val periods = listOf(
            UserTimeZonePeriod("1", "Europe/London", Instant.parse("2025-01-01T00:00:00Z"), Instant.parse("2025-03-10T00:00:00Z")),
            UserTimeZonePeriod("2", "Asia/Tokyo", Instant.parse("2025-03-10T00:00:00Z"), null),
            UserTimeZonePeriod("3", "Not/AZone", Instant.parse("2025-05-01T00:00:00Z"), null),
        )
        val tokyo = TimeZone.of("Asia/Tokyo")
        assertEquals(London, periods.zoneAt(Instant.parse("2025-03-09T23:59:59Z")))
        assertEquals(tokyo, periods.zoneAt(Instant.parse("2025-03-10T00:00:00Z")))
        assertEquals(tokyo, periods.zoneAt(Instant.parse("2025-06-01T00:00:00Z")))
        assertNull(periods.zoneAt(Instant.parse("2024-12-31T00:00:00Z")))
        assertEquals(London, periods.zoneOn(day("2025-03-09")))
        assertEquals(tokyo, periods.zoneOn(day("2025-03-10")))
        assertNull(periods.zoneOn(day("2024-06-01")))
        // Replacing the global resolver makes `ZoneSpec.default` follow the periods, with UTC on
        // days no period covers.
        UserTimeZonePeriods.resolver = UserTimeZoneAt { periods.zoneOn(it) ?: TimeZone.UTC }
        assertEquals(ZoneSpec.Iana(tokyo), ZoneSpec.default(day("2025-04-01")))
    }

    @Test
    fun `J20 wall-clock anchors kept across zone changes, and their JSON form`() {
        // No input zone is given, so there is no override. The zone name is the last path part
        // with underscores as spaces, and an id without a slash is kept as written.
        val floating = DateTimeAnchor.floating(day("2025-03-10"), LocalTime(20, 0), "America/New_York")
        assertFalse(floating.hasOverride)
        assertEquals("New York", floating.userZoneName)
        assertEquals("Buenos Aires", floating.copy(userTimeZone = "America/Argentina/Buenos_Aires").userZoneName)
        assertEquals("PST", floating.copy(userTimeZone = "PST").userZoneName)
        // Retiming to the same time, or moving to the same date, returns the very same instance.
        assertSame(floating, floating.retimedTo(LocalTime(20, 0)))
        assertSame(floating, floating.movedTo(day("2025-03-10")))
        // A floating anchor keeps its 20:00 in New York and only changes date.
        assertEquals(DateTimeAnchor(day("2025-03-11"), LocalTime(20, 0), "America/New_York"), floating.carriedTo(day("2025-03-11"), London))

        // 15:00 in Tokyo is 06:00 in London in winter, 07:00 in summer.
        val said = DateTimeAnchor(
            day("2025-03-10"), LocalTime(6, 0), London.id, inputTime = LocalTime(15, 0), inputTimeZone = "Asia/Tokyo",
            inputTimeZoneSaid = "Tokyo time", originalUTC = Instant.parse("2025-03-10T06:00:00Z"),
        )
        // On 20 March London is still on GMT, so 15:00 Tokyo is still 06:00 London. Only the date
        // and `originalUTC` move.
        assertTrue(said.hasOverride)
        val carried = said.carriedTo(day("2025-03-20"), London)
        assertEquals(said.copy(date = day("2025-03-20"), originalUTC = Instant.parse("2025-03-20T06:00:00Z")), carried)
        // By 10 April London is on BST, where 15:00 Tokyo would be 07:00. The expected result
        // drops the override and keeps 06:00 London.
        assertEquals(DateTimeAnchor(day("2025-04-10"), LocalTime(6, 0), London.id), said.carriedTo(day("2025-04-10"), London))
        // Any explicit retime drops the input-zone override.
        assertEquals(DateTimeAnchor(day("2025-03-10"), LocalTime(8, 0), London.id), said.retimedTo(LocalTime(8, 0)))

        val json = Json.encodeToString(DateTimeAnchor.serializer(), said)
        assertTrue("\"originalUTC\":\"2025-03-10T06:00:00Z\"" in json, json)
        assertEquals(said, Json.decodeFromString(DateTimeAnchor.serializer(), json))
    }

    @Test
    fun `J21 sunlight and the sun's elevation`() {
        // This instant is near solar noon at London's longitude on the solstice: 90 − 51.5 + 23.4
        // ≈ 61.9°.
        val noon = Instant.parse("2025-06-21T12:02:00Z")
        val utc = ZoneSpec.fromUTC(0)
        assertTrue(sunlightPercentage(51.5, -0.13, noon, utc) > 99.5)
        assertEquals(0.0, sunlightPercentage(51.5, -0.13, Instant.parse("2025-06-21T00:00:00Z"), utc))
        val elevation = sunElevationDegrees(51.5, -0.13, noon, utc)
        assertTrue(elevation in 61.0..63.0, "$elevation")
        // The zone spec does not change the elevation for the same instant, within 0.5°.
        assertEquals(elevation, sunElevationDegrees(51.5, -0.13, noon, ZoneSpec.Iana(London)), 0.5)
        assertTrue(sunElevationDegrees(51.5, -0.13, Instant.parse("2025-06-21T00:00:00Z"), utc) < 0)
        // 17:00 UTC is 18:00 BST, when the sun is up but well below its peak.
        assertTrue(sunlightPercentage(51.5, -0.13, Instant.parse("2025-06-21T17:00:00Z"), ZoneSpec.Iana(London)) in 20.0..80.0)
    }
}
