// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.rules.utils

/** The clauses a person adds by hand (single ISO dates and `!` exclusions) apart from the rule's pattern. */
object ManualDates {
    private val IsoDate = Regex("""\d{4}-\d{2}-\d{2}(T[\d:]+)?""")

    /** A rule cut in two: its [pattern] clauses, joined, and its [manualClauses]. */
    class Split(val pattern: String, val manualClauses: List<String>)

    fun split(dsl: String): Split {
        val (manual, pattern) = dsl.splitTopLevel().partition { it.startsWith("!") || IsoDate.matches(it) }
        return Split(pattern.joinToString(", "), manual)
    }

    /** The pattern and the manual clauses as one rule; either may be blank. */
    fun join(pattern: String, manual: String): String =
        listOf(pattern.trim(), manual.trim()).filter { it.isNotEmpty() }.joinToString(", ")

    /** [dsl] with [clause] added after its other clauses. */
    fun plusManual(dsl: String, clause: String): String = join(dsl, clause)
}
