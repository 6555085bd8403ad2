// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.enums

/** The calendar units a view steps through. */
enum class TimeUnit { WEEK, MONTH, YEAR }
