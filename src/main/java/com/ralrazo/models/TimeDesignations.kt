/*
 * Builds a fixed table from IANA time zones to the short name each one uses at a given UTC offset,
 * so a caller holding a zone and its current offset can read a label. For example, Europe/London
 * at +01:00 gives "BST" and at +00:00 gives "GMT". Zones with a summer offset carry two entries,
 * standard and summer; the others carry one. A zone not in the table, or an offset not listed for
 * a zone, yields null from the lookups. All TimeZone.of calls run when this property is
 * initialized, so an id the zone data cannot resolve makes that initialization throw.
 */
package com.ralrazo.models

import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset

/**
 * Each put uses a distinct zone key, because buildMap keeps only the last value put for a key.
 */
val TimeDesignations: Map<TimeZone, Map<UtcOffset, String>> = buildMap {
    // These read-only maps back several zones below, so CET/CEST and EET/EEST are written once and
    // reused as the same instances.
    val cet = mapOf(UtcOffset(hours = 1) to "CET", UtcOffset(hours = 2) to "CEST")
    val eet = mapOf(UtcOffset(hours = 2) to "EET", UtcOffset(hours = 3) to "EEST")
    put(
        TimeZone.of("Europe/London"),
        mapOf(UtcOffset(hours = 0) to "GMT", UtcOffset(hours = 1) to "BST")
    )
    put(
        TimeZone.of("Europe/Dublin"),
        mapOf(UtcOffset(hours = 0) to "GMT", UtcOffset(hours = 1) to "IST")
    )
    put(
        TimeZone.of("Europe/Lisbon"),
        mapOf(UtcOffset(hours = 0) to "WET", UtcOffset(hours = 1) to "WEST")
    )
    put(TimeZone.of("Europe/Paris"), cet)
    put(TimeZone.of("Europe/Berlin"), cet)
    put(TimeZone.of("Europe/Madrid"), cet)
    put(TimeZone.of("Europe/Rome"), cet)
    put(TimeZone.of("Europe/Amsterdam"), cet)
    put(TimeZone.of("Europe/Athens"), eet)
    put(TimeZone.of("Europe/Helsinki"), eet)
    put(TimeZone.of("Europe/Bucharest"), eet)
    put(TimeZone.of("Europe/Kiev"), eet)
    put(TimeZone.of("Europe/Moscow"), mapOf(UtcOffset(hours = 3) to "MSK"))
    put(
        TimeZone.of("America/New_York"),
        mapOf(UtcOffset(hours = -5) to "EST", UtcOffset(hours = -4) to "EDT")
    )
    put(
        TimeZone.of("America/Chicago"),
        mapOf(UtcOffset(hours = -6) to "CST", UtcOffset(hours = -5) to "CDT")
    )
    put(
        TimeZone.of("America/Denver"),
        mapOf(UtcOffset(hours = -7) to "MST", UtcOffset(hours = -6) to "MDT")
    )
    put(
        TimeZone.of("America/Los_Angeles"),
        mapOf(UtcOffset(hours = -8) to "PST", UtcOffset(hours = -7) to "PDT")
    )
    put(
        TimeZone.of("America/Anchorage"),
        mapOf(UtcOffset(hours = -9) to "AKST", UtcOffset(hours = -8) to "AKDT")
    )
    put(
        TimeZone.of("America/Halifax"),
        mapOf(UtcOffset(hours = -4) to "AST", UtcOffset(hours = -3) to "ADT")
    )
    // Both components are negative, giving −03:30. UtcOffset requires hours and minutes to share a
    // sign, so a positive minutes value here would be rejected.
    put(
        TimeZone.of("America/St_Johns"),
        mapOf(UtcOffset(hours = -3, minutes = -30) to "NST", UtcOffset(hours = -2, minutes = -30) to "NDT")
    )
    // Only −06:00 is listed, so a −05:00 reading for this zone finds no designation and yields
    // null.
    put(
        TimeZone.of("America/Mexico_City"),
        mapOf(UtcOffset(hours = -6) to "CST")
    )
    put(
        TimeZone.of("Pacific/Honolulu"),
        mapOf(UtcOffset(hours = -10) to "HST")
    )
    put(
        TimeZone.of("Asia/Kolkata"),
        mapOf(UtcOffset(hours = 5, minutes = 30) to "IST")
    )
    // "IST" also appears under Dublin and Kolkata, and "CST" under three zones. A designation
    // alone does not identify a zone, which is why lookups go through the zone first.
    put(
        TimeZone.of("Asia/Jerusalem"),
        mapOf(UtcOffset(hours = 2) to "IST", UtcOffset(hours = 3) to "IDT")
    )
    put(
        TimeZone.of("Asia/Shanghai"),
        mapOf(UtcOffset(hours = 8) to "CST")
    )
    put(
        TimeZone.of("Asia/Tokyo"),
        mapOf(UtcOffset(hours = 9) to "JST")
    )
    put(
        TimeZone.of("Asia/Seoul"),
        mapOf(UtcOffset(hours = 9) to "KST")
    )
    put(
        TimeZone.of("Asia/Hong_Kong"),
        mapOf(UtcOffset(hours = 8) to "HKT")
    )
    put(
        TimeZone.of("Asia/Karachi"),
        mapOf(UtcOffset(hours = 5) to "PKT")
    )
    put(
        TimeZone.of("Australia/Sydney"),
        mapOf(UtcOffset(hours = 10) to "AEST", UtcOffset(hours = 11) to "AEDT")
    )
    put(
        TimeZone.of("Australia/Brisbane"),
        mapOf(UtcOffset(hours = 10) to "AEST")
    )
    put(
        TimeZone.of("Australia/Adelaide"),
        mapOf(UtcOffset(hours = 9, minutes = 30) to "ACST", UtcOffset(hours = 10, minutes = 30) to "ACDT")
    )
    put(
        TimeZone.of("Australia/Perth"),
        mapOf(UtcOffset(hours = 8) to "AWST")
    )
    put(
        TimeZone.of("Pacific/Auckland"),
        mapOf(UtcOffset(hours = 12) to "NZST", UtcOffset(hours = 13) to "NZDT")
    )
    // This reuses the eet map, so +03:00 in Cairo reads "EEST".
    put(TimeZone.of("Africa/Cairo"), eet)
    put(
        TimeZone.of("Africa/Johannesburg"),
        mapOf(UtcOffset(hours = 2) to "SAST")
    )
    put(
        TimeZone.of("Africa/Lagos"),
        mapOf(UtcOffset(hours = 1) to "WAT")
    )
    put(
        TimeZone.of("Africa/Nairobi"),
        mapOf(UtcOffset(hours = 3) to "EAT")
    )
}
