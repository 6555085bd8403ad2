// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.enums

/** The months as rules write them, January first. */
enum class MonthCode {
    JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC;

    /** 1 for January through 12 for December. */
    val monthNumber: Int get() = ordinal + 1
}
