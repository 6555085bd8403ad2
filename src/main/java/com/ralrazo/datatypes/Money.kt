package com.ralrazo.datatypes

/**
 * Two-state price model:
 *
 *  - [Undecided] — no information (shown as "Not yet decided" by default)
 *  - [Amount]    — a priced amount; a zero amount is shown as "Free"
 *
 * Arithmetic is defined only on [Amount].
 */
sealed interface Money {

    data object Undecided : Money

    data class Amount(val totalPence: Int) : Money {
        /**
         * Integer division truncates toward zero, so -150 pence gives pounds -1 and pence 50,
         * while -50 gives pounds 0.
         */
        val pounds: Int get() = totalPence / 100
        // Always non-negative; the sign is carried by [pounds] or the formatter
        val pence:  Int get() = if (totalPence % 100 < 0) -(totalPence % 100) else totalPence % 100

        operator fun plus(other: Amount) = Amount(totalPence + other.totalPence)
        operator fun minus(other: Amount) = Amount(totalPence - other.totalPence)
        operator fun times(factor: Int) = Amount(totalPence * factor)
        /**
         * Only Amount is comparable; Undecided must be resolved before using < or >.
         */
        operator fun compareTo(other: Amount) = totalPence.compareTo(other.totalPence)
    }

    companion object {
        /**
         * A zero Amount, which format shows as "Free".
         */
        val FREE: Money = Amount(0)          // £0.00
        val UNDECIDED: Money = Undecided
    }
}
