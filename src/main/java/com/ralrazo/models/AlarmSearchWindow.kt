package com.ralrazo.models

/** How far back/ahead to look for alarms, in days. */
internal data class AlarmSearchWindow(val lookbackDays: Int, val lookaheadDays: Int)
