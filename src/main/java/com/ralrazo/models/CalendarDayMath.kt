package com.ralrazo.models

/** Days in a Gregorian month; 30 for a month number outside 1..12. */
fun calendarDaysInMonth(year: Int, month: Int): Int {
    // Century years are leap only when divisible by 400: 1900 no, 2000 yes.
    val leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
    return when (month) {
        1, 3, 5, 7, 8, 10, 12 -> 31
        4, 6, 9, 11 -> 30
        2 -> if (leap) 29 else 28
        else -> 30
    }
}
