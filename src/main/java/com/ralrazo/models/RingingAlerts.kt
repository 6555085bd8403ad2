package com.ralrazo.models

/**
 * A device's ringing alerts, split by which side they came from.
 *
 * [own] is what the user has set on the event. [defaults] is what it inherits.
 */
internal data class RingingAlerts(
    val own: List<EventAlert>,
    val defaults: List<EventAlert>
) {
    /**
     * Own alerts come first, and an alert on both sides appears twice.
     */
    val all get() = own + defaults

    val size get() = own.size + defaults.size
}
