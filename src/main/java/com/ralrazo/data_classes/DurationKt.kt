package com.ralrazo.data_classes

fun Int.hours(): Duration {
    return Duration(hours = this)
}

fun Int.minutes(): Duration {
    return Duration(minutes = this)
}

fun Int.days(): Duration {
    return Duration(days = this)
}

/**
 * There are no separators and zero parts are kept, so 90 minutes gives "0d1h30m".
 */
val Duration.asRequestString: String
    get() = "${days}d${getHours()}h${getMinutes()}m"
