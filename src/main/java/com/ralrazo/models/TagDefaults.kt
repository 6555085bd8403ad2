@file:JvmName("TagDefaultsKt")

package com.ralrazo.models

import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.Duration
import kotlinx.datetime.LocalTime

/**
 * Tag-driven defaults that layer under an event. Every field is optional.
 */
data class TagDefaults(
    val isAllDay: Boolean? = null,
    val defaultStartTime: LocalTime? = null,
    val defaultDuration: Duration? = null,
    val defaultDslRule: String? = null,
    /** Default reminders the event inherits. */
    val alarmNotifications: List<EventAlert> = emptyList(),
    /** Overall alert groups disabled by the tag. */
    val disabledOverallAlerts: Set<String> = emptySet(),
    val visibility: ViewVisibility? = null,
    val defaultLocation: Location? = null,
    val excludedMembers: Set<String> = emptySet(),
    /** Reference-note paths the event inherits. */
    val defaultNotePaths: List<String> = emptyList(),
    /** Links the event inherits. */
    val defaultLinks: List<EventLink> = emptyList(),
    val defaultExternalCalendars: Map<String, String> = emptyMap(),
)

/** All members excluded by the union of [tags]. */
fun excludedByTags(tags: List<EventTag>): Set<String> =
    buildSet { tags.forEach { addAll(it.defaults.excludedMembers) } }
