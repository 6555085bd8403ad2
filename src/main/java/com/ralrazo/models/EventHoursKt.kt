package com.ralrazo.models

import kotlinx.datetime.LocalTime

/** Keep a declared field; an inherited one takes the derived [minutes], or stays inherited when there are none. */
internal fun Inheritable<LocalTime>.orDerived(minutes: Int?): Inheritable<LocalTime> =
    if (!isInherited) this
    else if (minutes == null) Inheritable.Inherit else Inheritable.Set(minutesToTime(minutes.wrapDay()))

/**
 * Seconds and nanoseconds are discarded.
 */
internal fun LocalTime.minutesOfDay(): Int = hour * 60 + minute

/**
 * Expects 0 to 1439, which every caller here gets through wrapDay.
 */
private fun minutesToTime(minutes: Int): LocalTime = LocalTime(minutes / 60, minutes % 60)

/** Wrap into the day. */
internal fun Int.wrapDay(): Int = ((this % MinutesInDay) + MinutesInDay) % MinutesInDay

/**
 * wrapDay adds this before the second modulo so that negatives land in range: −90 becomes 1350
 * (22:30).
 */
private const val MinutesInDay = 1440
