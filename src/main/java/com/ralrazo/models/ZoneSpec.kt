/*
 * Models a time zone either as a fixed UTC offset with an optional designation or as an IANA zone
 * whose offset depends on the instant. Both kinds give offsets and display labels, and each turns
 * into one string code: an IANA id, or "UTC±hh:mm" with an optional designation. parse tries the
 * fixed-offset pattern first, so codes made by getCode read back as the same kind.
 */
@file:JvmName("ZoneSpecKt")

package com.ralrazo.models

import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.MINUTES_IN_HOUR
import com.ralrazo.data_classes.SECONDS_IN_HOUR
import com.ralrazo.data_classes.SECONDS_IN_MINUTE
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.offsetAt
import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.time.Instant

@Serializable(with = ZoneSpecSerializer::class)
sealed interface ZoneSpec {
    fun offsetAt(instant: Instant): UtcOffset
    /**
     * Total offset seconds divided by seconds per hour, so offsets that are not whole hours come
     * out fractional.
     */
    fun decimalOffsetAt(instant: Instant): Double = offsetAt(instant).totalSeconds.toDouble() / SECONDS_IN_HOUR

    data class Fixed(val value: TimeOffset) : ZoneSpec {
        /**
         * The instant is ignored, because this offset never changes.
         */
        override fun offsetAt(instant: Instant): UtcOffset = value.offset
    }
    data class Iana(val zone: TimeZone) : ZoneSpec {
        override fun offsetAt(instant: Instant): UtcOffset = zone.offsetAt(instant)
        /**
         * Returns null when TimeDesignations has no entry for the zone, or has no name for the
         * offset in effect at this instant.
         */
        fun designationAt(instant: Instant): String? = TimeDesignations[zone]?.get(offsetAt(instant))
    }

    fun getCode(): String = when (this) {
        is Iana -> zone.id
        is Fixed -> "${fixedOffsetCode(value.offset)}${value.designation?.let { " $it" } ?: ""}"
    }

    companion object {
        fun parse(code: String): ZoneSpec =
            FixedCode.matchEntire(code.trim())?.destructured?.let { (signStr, hhStr, mmStr, designation) ->
                val sign = if (signStr == "-") -1 else 1
                val hh = hhStr.toInt()
                val mm = mmStr.toInt()
                // The sign applies to the whole total. Kotlin's truncating / and % then give hours
                // and minutes with the same sign, as UtcOffset requires.
                val minutes = sign * (hh * MINUTES_IN_HOUR + mm)
                Fixed(TimeOffset(UtcOffset(minutes / MINUTES_IN_HOUR, minutes % MINUTES_IN_HOUR), designation.ifBlank { null }))
            } ?: Iana(TimeZone.of(code.trim()))

        fun default(date: LocalDate): ZoneSpec =
            Iana(UserTimeZonePeriods.resolver.zoneAt(date))

        fun fromUTC(hours: Int, minutes: Int = 0): ZoneSpec =
            Fixed(TimeOffset(UtcOffset(hours, minutes)))

        fun fromDesignation(designation: String, offset: UtcOffset): ZoneSpec =
            Fixed(TimeOffset(offset, designation))

        fun fromLocation(location: Location): ZoneSpec? {
            val lat = location.lat ?: return null
            val lon = location.lon ?: return null
            // The boundary lookup takes longitude first. The result is null when a coordinate is
            // missing or no zone covers the point.
            val zoneId = TimeZoneBoundaries.zoneIdAt(lon, lat) ?: return null
            return Iana(TimeZone.of(zoneId))
        }
    }
}

internal fun fixedOffsetCode(offset: UtcOffset): String {
    // Seconds below a whole minute are dropped. The sign and the zero-padded absolute hours and
    // minutes then build the code.
    val totalMinutes = offset.totalSeconds / SECONDS_IN_MINUTE
    val sign = if (totalMinutes < 0) "-" else "+"
    val hh = (abs(totalMinutes) / MINUTES_IN_HOUR).toString().padStart(2, '0')
    val mm = (abs(totalMinutes) % MINUTES_IN_HOUR).toString().padStart(2, '0')
    return "UTC$sign$hh:$mm"
}

fun ZoneSpec.labelAt(instant: Instant): String = when (this) {
    is ZoneSpec.Iana -> designationAt(instant) ?: offsetAt(instant).toString()
    is ZoneSpec.Fixed -> value.designation ?: offsetAt(instant).toString()
}

// Fixed-offset code such as "UTC+05:30", optionally followed by a space and a designation
internal val FixedCode = Regex("""UTC([+-])(\d{2}):(\d{2})(?: (.+))?""")
