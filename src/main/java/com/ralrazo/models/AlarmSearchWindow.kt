package com.ralrazo.models

/** How far back/ahead to look for alarms, in days. */
private data class AlarmSearchWindow(val lookbackDays: Int, val lookaheadDays: Int)
