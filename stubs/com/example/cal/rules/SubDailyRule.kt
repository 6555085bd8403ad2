// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.rules

import com.example.cal.rules.utils.splitTopLevel

/** Clauses such as `3h`: every N hours from the event's time until the day ends. */
object SubDailyRule {
    internal val Pattern = Regex("""(\d+)h""")

    /** Whether any clause of [dsl] repeats within the day. */
    fun appearsIn(dsl: String): Boolean = dsl.splitTopLevel().any { Pattern.matches(it) }
}
