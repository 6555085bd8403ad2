@file:JvmName("MoneyKt")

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

/**
 * Example: 3.pounds is Amount(300).
 */
val Int.pounds: Money.Amount
    get() = Money.Amount(this * 100)

val Int.pence: Money.Amount
    get() = Money.Amount(this)

fun Money.format(undecided: String = "Not yet decided"): String =
    when (this) {
        is Money.Undecided -> undecided
        is Money.Amount -> when {
            // Zero is checked before the sign, so Amount(0) always reads "Free", never "£0.00".
            totalPence == 0 -> "Free"
            // Negative pounds already carry a sign, so the doubled one is collapsed
            totalPence < 0  -> "-£${pounds}.${twoDigits(pence)}"
                .replace("-£-", "-£")
            else            -> "£${pounds}.${twoDigits(pence)}"
        }
    }

val Money.isDecided: Boolean
    get() = this is Money.Amount

val Money.amountOrNull: Money.Amount?
    get() = this as? Money.Amount

/**
 * Pads single digits, so 5 becomes "05".
 */
private fun twoDigits(n: Int) =
    if (n < 10) "0$n" else "$n"
