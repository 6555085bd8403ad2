/*
 * Time-unit conversion constants, with per-day and per-hour totals derived by multiplying the base
 * units.
 */
package com.ralrazo.data_classes

const val MINUTES_IN_HOUR = 60
const val HOURS_IN_DAY = 24
const val MINUTES_IN_DAY = MINUTES_IN_HOUR * HOURS_IN_DAY
const val SECONDS_IN_MINUTE = 60
const val SECONDS_IN_DAY = SECONDS_IN_MINUTE * MINUTES_IN_HOUR * HOURS_IN_DAY
const val SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR
