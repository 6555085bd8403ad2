package com.ralrazo.models

import com.ralrazo.data.location.Location
import com.ralrazo.data_classes.Duration
import kotlinx.datetime.LocalTime

/**
 * What several tags together say, with whatever they disagree on left for you to decide.
 *
 * See [TagDefaultConflict] for what a disagreement holds.
 */
data class CombinedTagDefaults(
    /** The defaults everything agreed on. */
    val agreed: TagDefaults,
    /** The fields the tags disagree on, each with its options. */
    val conflicts: List<TagDefaultConflict>,
    /** For each field, the tags stating it. */
    val sources: Map<TagDefaultField, List<EventTag>>,
    /** Which tags place alerts. */
    val alertSources: List<EventTag>,
) {
    /**
     * The value to apply now: everything agreed, and for each conflict either what was chosen
     * for it or, where nothing was, its first option.
     */
    fun resolve(choices: Map<TagDefaultField, Any?> = emptyMap()): TagDefaults {
        // Conflicts apply in list order, starting from the agreed values. A choice mapped to null
        // also falls back to the first option. A conflict with no options makes first() throw.
        return conflicts.fold(agreed) { defaults, conflict ->
            val chosen = choices[conflict.field] ?: conflict.options.first().value
            defaults.with(conflict.field, chosen)
        }
    }
}

/**
 * Combines the [TagDefaults] of several tags into one settings payload for a new event.
 *
 * Tags are not layered or overridden. Disjoint fields are applied once. Fields set to
 * different values by different tags are returned as a [TagDefaultConflict] and left blank.
 * List and map values such as alerts and default links merge instead of overriding.
 */
fun combineTagDefaults(tags: List<EventTag>): CombinedTagDefaults {
    val normalizedTags = tags.normalisedTags()

    val combined = TagDefaultField.entries.fold(
        initial = CombineTagDefaultsState(),
        operation = { state, field -> state.mergeField(field, normalizedTags) },
    )

    val alarms = normalizedTags.fold(
        initial = CombineTagDefaultsState(),
        operation = CombineTagDefaultsState::appendAlarmsFrom,
    )

    return CombinedTagDefaults(
        agreed = combined.merged.copy(
            alarmNotifications = alarms.alarms,
            excludedMembers = normalizedTags.excludedMembers(),
            defaultNotePaths = normalizedTags.defaultNotePaths(),
            defaultLinks = normalizedTags.defaultLinks(),
            defaultExternalCalendars = normalizedTags.defaultExternalCalendars(),
        ),
        conflicts = combined.conflicts,
        sources = combined.sources,
        alertSources = alarms.alarmSources,
    )
}

private fun List<EventTag>.excludedMembers(): Set<String> =
    flatMapTo(linkedSetOf()) { it.defaults.excludedMembers }

private fun List<EventTag>.defaultNotePaths(): List<String> = buildList {
    this@defaultNotePaths.forEach { tag ->
        tag.defaults.defaultNotePaths
            .filterNot(::contains)
            .forEach(::add)
    }
}

private fun List<EventTag>.defaultLinks(): List<EventLink> = buildList {
    this@defaultLinks.forEach { tag ->
        tag.defaults.defaultLinks
            .filterNot { link -> any { it.url == link.url } }
            .forEach(::add)
    }
}

private fun List<EventTag>.defaultExternalCalendars(): Map<String, String> {
    val byAccount = linkedMapOf<String, String>()
    forEach { tag ->
        tag.defaults.defaultExternalCalendars
            .forEach { (accountId, calendarId) ->
                if (accountId !in byAccount) {
                    byAccount[accountId] = calendarId
                }
            }
    }
    return byAccount
}

private fun TagDefaults.fieldValue(field: TagDefaultField): Any? = when (field) {
    TagDefaultField.AllDay -> isAllDay
    TagDefaultField.StartTime -> defaultStartTime
    TagDefaultField.Duration -> defaultDuration
    // A blank rule counts as unset, so it neither applies nor conflicts with a tag that has a real
    // rule.
    TagDefaultField.Rule -> defaultDslRule.takeUnless { it.isNullOrBlank() }
    TagDefaultField.Visibility -> visibility
    TagDefaultField.Location -> defaultLocation
}

/**
 * The value must have the type fieldValue returns for the same field, or the cast throws;
 * mergeField only passes non-null values.
 */
internal fun TagDefaults.with(field: TagDefaultField, value: Any?): TagDefaults = when (field) {
    TagDefaultField.AllDay -> copy(isAllDay = value as Boolean)
    TagDefaultField.StartTime -> copy(defaultStartTime = value as LocalTime)
    TagDefaultField.Duration -> copy(defaultDuration = value as Duration)
    TagDefaultField.Rule -> copy(defaultDslRule = value as String)
    TagDefaultField.Visibility -> copy(visibility = value as ViewVisibility)
    TagDefaultField.Location -> copy(defaultLocation = value as Location)
}

/**
 * Only these properties decide whether two alerts are duplicates.
 */
private fun EventAlert.sameAs(other: EventAlert): Boolean =
    type == other.type &&
        time == other.time &&
        triggerType == other.triggerType &&
        timeOffsetMinutes == other.timeOffsetMinutes &&
        displayStyle == other.displayStyle &&
        action == other.action &&
        rings == other.rings

private data class CombineTagDefaultsState(
    val merged: TagDefaults = TagDefaults(),
    val conflicts: List<TagDefaultConflict> = emptyList(),
    val sources: Map<TagDefaultField, List<EventTag>> = emptyMap(),
    val alarms: List<EventAlert> = emptyList(),
    val alarmSources: List<EventTag> = emptyList(),
)

private fun CombineTagDefaultsState.mergeField(
    field: TagDefaultField,
    tags: List<EventTag>,
): CombineTagDefaultsState {
    /**
     * Tags that set the same value share one option, so agreeing tags never count as a conflict;
     * grouping relies on the value's equality.
     */
    val options = tags.mapNotNull { tag ->
        val value = tag.defaults.fieldValue(field) ?: return@mapNotNull null
        value to tag
    }.groupBy(keySelector = { it.first }, valueTransform = { it.second })
        .map { (value, owners) -> TagDefaultOption(value, owners) }

    /**
     * With two or more distinct values the field keeps its TagDefaults() default and only the
     * conflict is recorded; it gets no sources entry.
     */
    return when (options.size) {
        0 -> this
        1 -> copy(
            merged = merged.with(field, options.single().value),
            sources = sources + (field to options.single().tags),
        )
        else -> copy(conflicts = conflicts + TagDefaultConflict(field, options))
    }
}

private fun CombineTagDefaultsState.appendAlarmsFrom(tag: EventTag): CombineTagDefaultsState {
    // Duplicates are checked only against alarms kept from earlier tags, so repeats within one tag
    // stay.
    val tagAlarms = tag.defaults.alarmNotifications
        .filterNot { alarm -> alarms.any(alarm::sameAs) }

    return copy(
        alarms = alarms + tagAlarms,
        alarmSources = if (tag.defaults.alarmNotifications.isEmpty()) {
            alarmSources
        } else {
            alarmSources + tag
        },
    )
}
