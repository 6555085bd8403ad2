package com.ralrazo.models

import kotlinx.datetime.TimeZone

/**
 * Assigning resolver changes the zone for all code reading it afterwards.
 */
object UserTimeZonePeriods {
    /** Defaults to the device time zone. */
    var resolver: UserTimeZoneAt = UserTimeZoneAt { TimeZone.currentSystemDefault() }
}
