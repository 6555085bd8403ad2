package com.ralrazo.models

import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.TimeWithDays

/**
 * A single alert on an event.
 *
 * Exactly one of [time] / [triggerType] is set: that is the invariant, and it is
 * enforced here.
 *  - [time] set  → an **absolute** alert, anchored to the clock.
 *  - [triggerType] set → a **relative** alert, offset by [timeOffsetMinutes] from
 *    the trigger's resolved time.
 *
 * @property action What happens when it rings; may be null.
 */
class EventAlert(
    val id: String,
    val title: String = "",
    /**
     * The requested ringing mechanism. What a device actually gets follows from
     * [modeOn] (see [forDevice]).
     */
    val type: EventAlertType,
    /** Absolute pin: the local date/time(+days) the alert fires. Null for trigger-based alerts. */
    val time: TimeWithDays? = null,
    /** Trigger anchor this alert is pinned to. Only without an absolute [time]. */
    val triggerType: NotificationTriggerType? = null,
    /**
     * Signed offset from the trigger's resolved time. Required when [triggerType]
     * is set; null for absolute alerts ([time] set).
     */
    val timeOffsetMinutes: Duration? = null,
    /** What it opens/does. */
    val action: AlertAction? = null,
    /** Chrome suffix; see [AlertDisplayStyle]. Independent of [action]. */
    val displayStyle: AlertDisplayStyle = AlertDisplayStyle.STANDARD,
    /**
     * Where this alert rings, keyed by device. `null` means nothing has been
     * decided yet, which resolves from [type].
     */
    val rings: Map<String, AlertMode>? = null,
    /**
     * Whether the alert fires at all. A disabled alert rings on no device
     * (see [forDevice]).
     */
    val enabled: Boolean = true,
) {
    /**
     * Together the checks allow two shapes only: time alone, or triggerType with an offset. An
     * offset with neither, or with time, is rejected.
     */
    init {
        // An absolute alert carries no trigger fields, so a copy made by forDevice passes this
        // check unchanged.
        require(time == null || (triggerType == null && timeOffsetMinutes == null)) {
            "Exact-time alert cannot have triggerType or timeOffsetMinutes"
        }
        require(triggerType == null || timeOffsetMinutes != null) {
            "Relative alert must include timeOffsetMinutes when triggerType is set"
        }
        // Rejects an alert with neither anchor, which would have nothing to fire from.
        require(time != null || triggerType != null) {
            "Alert must provide either time (exact) or triggerType (relative)"
        }
    }

    /** Narrow helper to avoid UI switching on the sealed hierarchy. */
    val launchApp: LaunchApp?
        get() = (action as? AlertAction.OpenApp)?.app

    /** Call-specific action for UI fallbacks. */
    val call: AlertAction.Call?
        get() = action as? AlertAction.Call

    /** OpenLink-specific action for UI fallbacks. */
    val link: AlertAction.OpenLink?
        get() = action as? AlertAction.OpenLink

    /**
     * What this alert does on the device asking. An unset [rings] follows [type];
     * a device missing from [rings] is off.
     */
    fun modeOn(device: String): AlertMode {
        val chosen = rings
        if (chosen == null) {
            // Only ALARM maps to ALARM; every other type rings as a notification.
            return if (type == EventAlertType.ALARM) AlertMode.ALARM else AlertMode.NOTIFICATION
        }
        // A set but empty map turns the alert off on every device, unlike null.
        return chosen[device] ?: AlertMode.OFF
    }

    /**
     * This alert as it rings on [device], or null when it does not ring there
     * (disabled, or [modeOn] is OFF). The returned alert's [type] matches the
     * device's mode; when it already does, this instance is returned.
     */
    fun forDevice(device: String): EventAlert? {
        // A disabled alert rings nowhere.
        if (!enabled) return null
        val mode = modeOn(device)
        // A copy is only ever needed when rings is set: with rings null the mode already follows
        // type, so the current instance is returned.
        if (mode == AlertMode.OFF) return null
        val deviceType = if (mode == AlertMode.ALARM) EventAlertType.ALARM else EventAlertType.NOTIFICATION
        // The copy keeps rings, so calling modeOn on it returns this same mode.
        return if (deviceType == type) this
        else EventAlert(id, title, deviceType, time, triggerType, timeOffsetMinutes, action, displayStyle, rings, enabled)
    }
}

/** Each alert as it rings on [device], dropping those that do not ring there. */
fun Iterable<EventAlert>.forDevice(device: String): List<EventAlert> =
    mapNotNull { it.forDevice(device) }
