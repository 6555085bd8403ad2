/*
 * Wraps a plain year number as a calendar unit spanning 1 January to 31 December, with stepping
 * and comparison done by integer arithmetic on that number.
 */
package com.ralrazo.models.units

import com.example.cal.enums.TimeUnit

import kotlinx.datetime.LocalDate

class Year(var year: Int) : BaseCalendarUnit {

    constructor(date: LocalDate) : this(date.year)

    override fun toString(): String = this.year.toString()

    fun toInt(): Int = year

    override operator fun compareTo(other: BaseCalendarUnit): Int {
        require(other is Year) { "Cannot compare Year with ${other::class.simpleName}" }
        // Returns the signed difference in years rather than just -1, 0 or 1; for example, 2024
        // against 2021 gives 3.
        return this.year - other.year
    }

    override fun previous(): Year = Year(year - 1)

    override fun firstDay(): LocalDate = LocalDate(this.year, 1, 1)

    override fun next(): Year = Year(year + 1)

    override fun lastDay(): LocalDate = LocalDate(this.year, 12, 31)

    override val timeUnit: TimeUnit
        get() = TimeUnit.YEAR

}
