/*
 * Stores a span as one whole-second count, built from unit parts or factories and split back into
 * days, hours and minutes by division and remainder. Adding it to a LocalDateTime uses
 * LocalTime.plusDuration, whose day offset moves the date.
 */
package com.ralrazo.data_classes

import com.example.cal.extensions.plus

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime

class Duration private constructor(private val totalSeconds: Int) {
    /**
     * Parts are converted and summed: hours = 1, minutes = 30 holds 5400 seconds.
     */
    constructor(
        hours: Int = 0,
        minutes: Int = 0,
        days: Int = 0
    ) : this(
        totalSeconds = days * SECONDS_IN_DAY + hours * SECONDS_IN_HOUR + minutes * SECONDS_IN_MINUTE
    )

    /**
     * Leftover seconds are dropped: fromSeconds(90).copy() holds 60 seconds.
     */
    fun copy(
        hours: Int = getHours(),
        minutes: Int = getMinutes(),
        days: Int = this.days
    ): Duration =
        Duration(hours, minutes, days)

    val days: Int
        get() = totalSeconds / SECONDS_IN_DAY

    /**
     * Whole days are removed first: 90000 seconds leaves 3600, so 1 hour.
     */
    fun getHours(): Int = (totalSeconds % SECONDS_IN_DAY) / SECONDS_IN_HOUR

    fun getMinutes(): Int =
        (totalSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE

    operator fun plus(other: Duration): Duration =
        Duration(totalSeconds + other.totalSeconds)

    operator fun plus(datetime: LocalDateTime): LocalDateTime {
        // plusDuration counts whole minutes, so leftover seconds are not applied.
        val endTime = datetime.time.plusDuration(this)
        return LocalDateTime(datetime.date.plus(endTime.daysOffset), endTime.time)
    }

    fun compareTo(other: Duration): Int {
        return totalSeconds.compareTo(other.totalSeconds)
    }

    fun minus(other: Duration): Duration = Duration(totalSeconds - other.totalSeconds)

    fun leftOverNextDay(time: LocalTime): Duration {
        val startSeconds = time.hour * SECONDS_IN_HOUR + time.minute * SECONDS_IN_MINUTE
        // Position of the end within its day: 22:00 plus 3h is 90000 seconds, leaving 3600, so 1h.
        val leftOverSeconds = floorMod(startSeconds + totalSeconds, SECONDS_IN_DAY)
        return Duration(leftOverSeconds)
    }

    fun toTotalSeconds(): Int {
        return totalSeconds
    }

    fun toTotalMinutes(): Int {
        return totalSeconds / SECONDS_IN_MINUTE
    }

    companion object {
        fun fromMinutes(minutes: Int): Duration {
            return Duration(minutes * SECONDS_IN_MINUTE)
        }

        fun fromHours(hours: Int): Duration {
            return Duration(hours * SECONDS_IN_HOUR)
        }

        fun fromDays(days: Int): Duration {
            return Duration(days * SECONDS_IN_DAY)
        }

        fun fromSeconds(seconds: Int): Duration {
            return Duration(seconds)
        }

        // 99 days
        fun maxDuration(): Duration {
            return Duration(99 * SECONDS_IN_DAY)
        }
    }

    /**
     * Zero parts are skipped; minutes are added when nothing else was, so a zero span prints "0m".
     * Seconds never appear.
     */
    override fun toString(): String {
        val list = mutableListOf<String>()
        if (days != 0) {
            list.add("${days}d")
        }

        if (getHours() != 0) {
            list.add("${getHours()}h")
        }
        if (getMinutes() != 0 || list.isEmpty()) {
            list.add("${getMinutes()}m")
        }

        return list.joinToString(" ")
    }

    override fun equals(other: Any?): Boolean =
        other is Duration && totalSeconds == other.totalSeconds


    override fun hashCode(): Int {
        return totalSeconds.hashCode()
    }

    /**
     * Kotlin % keeps the dividend's sign, so the divisor is added and reduced again: -3600 gives
     * 82800.
     */
    private fun floorMod(x: Int, other: Int): Int {
        return ((x % other) + other) % other
    }
}

fun Int.hours(): Duration {
    return Duration(hours = this)
}

fun Int.minutes(): Duration {
    return Duration(minutes = this)
}

fun Int.days(): Duration {
    return Duration(days = this)
}

/**
 * Joined without separators, zeros included: 1 day 5 minutes gives "1d0h5m".
 */
val Duration.asRequestString: String
    get() = "${days}d${getHours()}h${getMinutes()}m"
