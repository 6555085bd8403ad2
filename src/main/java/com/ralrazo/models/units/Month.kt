package com.ralrazo.models.units

import com.ralrazo.MONTH_NAMES
import com.example.cal.enums.MonthCode
import com.example.cal.enums.TimeUnit

import kotlinx.datetime.LocalDate

/**
 * month is expected in 1..12. firstDay and lastDay throw otherwise, because LocalDate rejects the
 * month.
 */
data class Month(val month: Int, val year: Int) : BaseCalendarUnit {

    constructor(month: Int, year: Year) : this(month, year.toInt())

    /**
     * Creates a [Month] from a [MonthCode] enum value for type-safe month selection.
     */
    constructor(month: MonthCode, year: Year) : this(month.monthNumber, year.toInt())

    /**
     * Creates a [Month] from a [MonthCode] with an integer year.
     */
    constructor(month: MonthCode, year: Int) : this(month.monthNumber, year)

    override operator fun compareTo(other: BaseCalendarUnit): Int {
        // Orders by year first, then by month. For example, December of one year sorts before
        // January of the next.
        require(other is Month) { "Cannot compare Month with ${other::class.simpleName}" }
        return if (year != other.year) year - other.year
        else if (month != other.month) month - other.month
        else 0
    }

    fun isAfter(other: Month): Boolean = this > other

    /**
     * January wraps to December of the previous year. For example, Month(1, y) becomes Month(12, y
     * - 1).
     */
    override fun previous(): Month = if (month == 1) Month(12, year - 1) else Month(month - 1, year)

    override fun firstDay(): LocalDate = LocalDate(year, month, 1)

    val yearObject: Year
        get() = Year(year)

    /**
     * December wraps to January of the following year.
     */
    override fun next(): Month = if (month == 12) Month(1, year + 1) else Month(month + 1, year)

    /**
     * The last day comes from calendarDaysInMonth, so February follows the leap-year rule.
     */
    override fun lastDay(): LocalDate = LocalDate(year, month, calendarDaysInMonth())

    override val timeUnit: TimeUnit
        get() = TimeUnit.MONTH

    fun title(): String = "${MONTH_NAMES[month - 1]} $year"

    /** Returns the month number (1-12). */
    val monthNumber: Int get() = month

    /**
     * Gets the month name.
     */
    val monthName: String get() = MONTH_NAMES[month - 1]

    /** Returns the [MonthCode] enum for this month, or null if month number is invalid. */
    val monthCode: MonthCode? get() = MonthCode.entries.find { it.monthNumber == month }

    /**
     * Number of days in this month (handles leap years for February).
     */
    fun calendarDaysInMonth(): Int {
        // Gregorian rule: divisible by 4, except centuries, which must be divisible by 400. So
        // 1900 has 28 February days and 2000 has 29.
        val isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
        return when (month) {
            1, 3, 5, 7, 8, 10, 12 -> 31
            4, 6, 9, 11 -> 30
            2 -> if (isLeapYear) 29 else 28
            else -> 30
        }
    }

    /** Alias for [calendarDaysInMonth]. */
    val daysInMonth: Int get() = calendarDaysInMonth()
}
