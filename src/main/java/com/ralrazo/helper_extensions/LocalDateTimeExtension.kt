@file:JvmName("LocalDateTimeExtensionKt")

package com.ralrazo.helper_extensions

import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Convenience property for getting the current local date time
 */
val currentLocalDateTime: LocalDateTime
    get() =  Clock.System.now().toLocalDateTime(
        TimeZone.currentSystemDefault()
    )
