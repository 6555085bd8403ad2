package com.ralrazo.models

/** A scheduled alert trigger: the event + alert to fire + trigger time. */
data class ScheduledAlert(
    val eventId: String,
    val eventTitle: String,
    val eventAlert: EventAlert,
    val triggerAtMillis: Long,
    val eventInstance: EventInstance? = null,
)
