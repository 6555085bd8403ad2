package com.ralrazo.models

/** A tag with its default alerts. */
data class TagDefaultAlerts(
    val tag: EventTag,
    val alerts: List<EventAlert>,
)
