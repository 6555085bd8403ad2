@file:JvmName("RingingAlertsKt")

package com.ralrazo.models

import com.example.cal.RuleOutput
import kotlin.time.Clock
import kotlin.time.Instant

/**
 * The alerts that ring on [device]: the [own] alerts and the [defaults] still
 * ringing after [switchedOff], each narrowed to [device].
 */
internal fun ringingAlerts(
    own: Iterable<EventAlert>,
    defaults: EventDefaultAlerts,
    switchedOff: Set<String>,
    device: String
): RingingAlerts =
    RingingAlerts(own.forDevice(device), defaults.ringing(switchedOff).forDevice(device))

/** [ringingAlerts] for [event], with the defaults that apply to it. */
internal fun AppEventDefaults.ringingAlerts(event: EventSeries, device: String): RingingAlerts =
    ringingAlerts(event.alerts, defaultsFor(event), event.disabledDefaultAlerts, device)

/** The next alert that rings on [device], counting only the alerts that ring there. */
internal fun EventSeries.nextNotificationOn(
    device: String,
    defaults: AppEventDefaults,
    now: Instant = Clock.System.now(),
    isHandled: (RuleOutput) -> Boolean = { false }
): ScheduledAlert? {
    // Both own and default alerts are narrowed to this device before the search.
    val ringing = defaults.ringingAlerts(this, device)
    // Rebuilds the own alerts as an alert set holding only the ones that ring on this device.
    val own = emptyAlertSet().apply { ringing.own.forEach { add(it) } }
    // Searches a copy carrying the filtered alerts. The filtered defaults are passed separately.
    return copy(alerts = own).nextNotification(ringing.defaults, now = now, isHandled = isHandled)
}
