/*
 * Models a calendar week as the Monday on or before a given date; every other member derives from
 * that Monday, so Weeks built from any two days of the same Monday-to-Sunday span compare as 0 and
 * share first and last days.
 */
package com.ralrazo.models.units

import com.example.cal.enums.TimeUnit

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * The Monday-to-Sunday week holding [date].
 */
class Week(date: LocalDate) : BaseCalendarUnit {
    /**
     * isoDayNumber runs from 1 for Monday to 7 for Sunday, so a Thursday (4) steps back 3 days and
     * a Monday steps back 0.
     */
    private val monday: LocalDate = date.minus(date.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY)

    override fun compareTo(other: BaseCalendarUnit): Int {
        require(other is Week) { "Cannot compare Week with ${other::class.simpleName}" }
        return monday.compareTo(other.monday)
    }

    override fun next(): BaseCalendarUnit {
        return Week(monday.plus(7, DateTimeUnit.DAY))
    }

    override fun previous(): BaseCalendarUnit {
        return Week(monday.minus(7, DateTimeUnit.DAY))
    }

    override fun firstDay(): LocalDate {
        return monday
    }

    override fun lastDay(): LocalDate {
        return monday.plus(6, DateTimeUnit.DAY)
    }

    override val timeUnit: TimeUnit
        get() = TimeUnit.WEEK

}
