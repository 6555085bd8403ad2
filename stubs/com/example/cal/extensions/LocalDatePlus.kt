// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.extensions

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus as plusUnits

/** The day [days] days after this one; negative goes back. */
fun LocalDate.plus(days: Int): LocalDate = plusUnits(days, DateTimeUnit.DAY)
