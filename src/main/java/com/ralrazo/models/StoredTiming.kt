/*
 * Pairs an all-day flag with a local start time and a Duration.
 */
package com.ralrazo.models

import com.ralrazo.data_classes.Duration

import kotlinx.datetime.LocalTime

data class StoredTiming(
    val allDay: Boolean,
    val startTime: LocalTime,
    val duration: Duration
)
