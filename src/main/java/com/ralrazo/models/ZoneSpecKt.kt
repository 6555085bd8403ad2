@file:JvmName("ZoneSpecKt")

package com.ralrazo.models

import kotlin.math.abs
import kotlin.time.Instant
import kotlinx.datetime.UtcOffset

internal fun fixedOffsetCode(offset: UtcOffset): String {
    // Seconds below a whole minute are dropped. The sign comes from the total, so -330 minutes
    // gives "UTC-05:30", the form FixedCode matches.
    val totalMinutes = offset.totalSeconds / 60
    val sign = if (totalMinutes < 0) "-" else "+"
    val hh = (abs(totalMinutes) / 60).toString().padStart(2, '0')
    val mm = (abs(totalMinutes) % 60).toString().padStart(2, '0')
    return "UTC$sign$hh:$mm"
}

fun ZoneSpec.labelAt(instant: Instant): String =
    if (this is ZoneSpec.Iana) {
        // Falls back to the offset's own text when no designation is known.
        designationAt(instant) ?: offsetAt(instant).toString()
    } else {
        (this as ZoneSpec.Fixed).value.designation ?: offsetAt(instant).toString()
    }

// Fixed-offset code such as "UTC+05:30", optionally followed by a space and a designation
internal val FixedCode = Regex("""UTC([+-])(\d{2}):(\d{2})(?: (.+))?""")
