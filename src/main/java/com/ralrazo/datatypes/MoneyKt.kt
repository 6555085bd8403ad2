@file:JvmName("MoneyKt")

package com.ralrazo.datatypes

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
