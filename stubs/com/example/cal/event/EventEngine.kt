// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.event

import com.example.cal.CategoryDateProvider
import com.example.cal.RuleClock
import com.example.cal.RuleFactory
import com.example.cal.RuleOutput
import kotlinx.datetime.LocalDate

/**
 * The positions of one event's rule: every clause's positions, less what its `!` clauses take
 * away (a bare date takes the whole day, a date with a time only that time). Throws on a clause it
 * cannot read.
 */
class EventEngine(
    title: String,
    ruleDsls: List<String>,
    start: LocalDate,
    categoryDateProvider: CategoryDateProvider,
    ruleClock: RuleClock,
) {
    private val clauses = ruleDsls.map {
        requireNotNull(RuleFactory.clauseFor(it, start, categoryDateProvider, ruleClock)) {
            "Cannot read '$it' in the rule of $title"
        }
    }

    /** The positions from [from] through [to], sorted, each once. */
    fun positionsBetween(from: LocalDate, to: LocalDate): List<RuleOutput> {
        val (excluding, adding) = clauses.partition { it.excludes }
        val removed = excluding.flatMap { it.positionsBetween(from, to) }
        return adding.flatMap { it.positionsBetween(from, to) }
            .filterNot { out -> removed.any { it.date == out.date && (it.time == null || it.time == out.time) } }
            .distinct()
            .sortedWith(compareBy({ it.date }, { it.time }))
    }
}
