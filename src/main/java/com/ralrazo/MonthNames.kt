package com.ralrazo

/**
 * The twelve month names, January first.
 */
public val MONTH_NAMES: List<String> = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December"
)
