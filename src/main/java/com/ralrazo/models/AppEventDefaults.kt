package com.ralrazo.models

import com.ralrazo.data_classes.Duration

/**
 * By default this holds one enabled countdown for timed events, fired 15 minutes before the start.
 */
data class AppEventDefaults(val alerts: List<DefaultAlert> = listOf(builtInCountdown())) {
    companion object {
        const val DEFAULT_COUNTDOWN_LEAD_MINUTES: Int = 15
        /**
         * builtInCountdown always uses this fixed id, whatever its lead or enabled state.
         */
        const val COUNTDOWN_ALERT_ID = "app-default-countdown"

        fun builtInCountdown(
            leadMinutes: Int = DEFAULT_COUNTDOWN_LEAD_MINUTES,
            enabled: Boolean = true
        ) = DefaultAlert(
            alert = EventAlert(
                id = COUNTDOWN_ALERT_ID,
                "",
                type = EventAlertType.NOTIFICATION,
                triggerType = NotificationTriggerType.BEFORE_EVENT,
                timeOffsetMinutes = Duration(minutes = leadMinutes),
                displayStyle = AlertDisplayStyle.COUNTDOWN,
                enabled = enabled
            ),
            scope = DefaultAlertScope.TimedEvents
        )

        /** Builds defaults holding only the built-in countdown alert. */
        fun fromCountdown(enabled: Boolean, leadMinutes: Int) = AppEventDefaults(
            alerts = listOf(builtInCountdown(leadMinutes, enabled))
        )
    }
}

fun AppEventDefaults.alertsFor(event: EventSeries): List<EventAlert> =
    defaultsFor(event).ringing(event.disabledDefaultAlerts)

/**
 * Any set ownerId counts as someone else's event, so the event's tags are ignored.
 */
fun AppEventDefaults.defaultsFor(event: EventSeries): EventDefaultAlerts =
    defaultsFor(
        kind = event.kind,
        allDay = event.allDay,
        tags = event.tags,
        relation = event.relation,
        othersEvent = event.ownerId != null,
    )

/**
 * What new events start with: every enabled default that applies, plus the reminders each of
 * [tags] switches on — but only for events that get defaults at all ([getsDefaults]), and
 * [tags] are ignored on an event owned by someone else.
 */
fun AppEventDefaults.defaultsFor(
    kind: CalendarItemKind,
    allDay: Boolean,
    tags: List<EventTag>,
    relation: EventRelation = EventRelation.Standalone,
    othersEvent: Boolean = false,
): EventDefaultAlerts {
    // Reminders, deadlines, time periods and inner events get empty defaults, with no tag
    // reminders either.
    if (!getsDefaults(kind, relation)) return EventDefaultAlerts()
    val relevant = if (othersEvent) emptyList() else tags
    // applicableTo ignores each default's own toggle, so switched-off defaults are dropped here.
    val switched =
        applicableTo(kind, allDay, relation).map { it.alert }.filter { it.enabled }
    // offByTag covers only enabled defaults; when several tags switch one off, the first tag wins.
    return EventDefaultAlerts(
        byTag = tagDefaultAlerts(relevant),
        overall = switched,
        // The tag switching each enabled default off, by the default's ID.
        offByTag = switched.mapNotNull { a -> relevant.tagSwitchingOff(a.id)?.let { a.id to it } }.toMap(),
    )
}

/** Whether events of this kind and relation start with default reminders: only Events that are
 *  not inner events do. */
private fun getsDefaults(kind: CalendarItemKind, relation: EventRelation): Boolean =
    kind == CalendarItemKind.Event && relation != EventRelation.InnerEvent

/** The enabled alerts each of [tags] switches on, tags kept in order; tags with none are left out. */
private fun tagDefaultAlerts(tags: List<EventTag>): List<TagDefaultAlerts> {
    // An alert is filed under the first tag carrying it, so two tags sharing one don't list it twice.
    val seen = mutableSetOf<String>()
    // Disabled alerts never enter seen, so a later tag carrying the same ID enabled still lists
    // it.
    return tags.mapNotNull { tag ->
        tag.defaults.alarmNotifications
            .filter { it.enabled && seen.add(it.id) }
            .takeIf { it.isNotEmpty() }
            ?.let { TagDefaultAlerts(tag, it) }
    }
}

/** The first tag whose defaults switch off the reminder with this id, or null. */
fun List<EventTag>.tagSwitchingOff(id: String): EventTag? =
    firstOrNull { id in it.defaults.disabledOverallAlerts }

/** The defaults whose scope covers an event of this duration, whatever their own toggle says;
 *  none for kinds or relations that get no defaults. */
fun AppEventDefaults.applicableTo(
    kind: CalendarItemKind,
    allDay: Boolean,
    relation: EventRelation = EventRelation.Standalone,
): List<DefaultAlert> {
    if (!getsDefaults(kind, relation)) return emptyList()
    return alerts.filter { it.scope.covers(allDay) }
}

/** Whether any enabled default could ring for an event of this kind and duration. */
fun AppEventDefaults.appliesTo(
    kind: CalendarItemKind,
    allDay: Boolean,
    relation: EventRelation = EventRelation.Standalone,
): Boolean = applicableTo(kind, allDay, relation).any { it.alert.enabled }

/**
 * An unknown ID leaves the list unchanged; every entry with the ID is toggled.
 */
fun AppEventDefaults.withEnabled(id: String, enabled: Boolean): AppEventDefaults =
    copy(alerts.map { if (it.alert.id == id) it.copy(alert = it.alert.withEnabled(enabled)) else it })

fun AppEventDefaults.withSaved(saved: DefaultAlert): AppEventDefaults {
    // A match replaces every entry with that ID in place, keeping order; otherwise the default is
    // appended last.
    val hasMatch = alerts.any { it.alert.id == saved.alert.id }
    return copy(if (hasMatch) alerts.map { if (it.alert.id == saved.alert.id) saved else it } else alerts + saved)
}

fun AppEventDefaults.without(id: String): AppEventDefaults =
    copy(alerts.filterNot { it.alert.id == id })

/**
 * Returns the same instance when nothing changes; otherwise every other field carries over.
 */
fun EventAlert.withEnabled(enabled: Boolean): EventAlert =
    if (enabled == this.enabled) this
    else EventAlert(id, title, type, time, triggerType, timeOffsetMinutes, action, displayStyle, rings, enabled)
