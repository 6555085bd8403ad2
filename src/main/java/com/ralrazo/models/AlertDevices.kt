package com.ralrazo.models

// Device identifiers used as keys in per-device alert ring maps.
object AlertDevices {
  const val PHONE: String = "phone"

  /** The delivery type for this set of rings: the phone's mode wins when it isn't OFF, otherwise
   * the first other non-OFF mode is used. ALARM maps to an alarm, anything else to a notification. */
  fun typeFor(rings: Map<String, AlertMode>): EventAlertType {
    // An OFF phone entry counts as absent, so another device's mode decides.
    val phone = rings[PHONE]?.takeIf { it != AlertMode.OFF }
    // An empty map or all-OFF rings fall through to NOTIFICATION. Otherwise the first non-OFF
    // value in map iteration order wins.
    return when (phone ?: rings.values.firstOrNull { it != AlertMode.OFF }) {
      AlertMode.ALARM -> EventAlertType.ALARM
      else -> EventAlertType.NOTIFICATION
    }
  }

  /** Encode to a deterministic string sorted by device, leaving out OFF entries. */
  fun encode(rings: Map<String, AlertMode>?): String? =
    rings
      ?.filterValues { it != AlertMode.OFF }
      ?.entries
      ?.sortedBy { it.key }
      ?.joinToString(";") { "${it.key}=${it.value.name}" }

  /** Decode a string made by [encode]. Null stays null; entries without a device or a known mode are skipped. */
  fun decode(text: String?): Map<String, AlertMode>? =
    text
      ?.split(';')
      ?.filter { it.isNotBlank() }
      ?.mapNotNull {
        // A piece without '=' yields a blank key and is dropped.
        val device = it.substringBefore('=', "")
        if (device.isBlank()) return@mapNotNull null
        // The mode is everything after the first '='. "OFF" still decodes even though encode never
        // writes it.
        val mode = AlertMode.entries.firstOrNull { m -> m.name == it.substringAfter('=') }
          ?: return@mapNotNull null
        // With duplicate devices, toMap keeps the last entry.
        device to mode
      }
      ?.toMap()
}
