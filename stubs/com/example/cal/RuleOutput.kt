// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime

/** One position a rule gives: a day, and a time when the rule names one. Prints as the rule text for it. */
data class RuleOutput(val date: LocalDate, val time: LocalTime? = null) {
    override fun toString(): String = if (time == null) "$date" else "${date}T$time"
}

/** This day as a position without a time. */
fun LocalDate.toRuleOutput(): RuleOutput = RuleOutput(this)
