/*
 * Pairs the date and time where anchoredPosition places an inner event.
 */
package com.ralrazo.models

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime

data class AnchoredPosition(val date: LocalDate, val time: LocalTime)
