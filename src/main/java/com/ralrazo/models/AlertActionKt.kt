@file:JvmName("AlertActionKt")

package com.ralrazo.models

internal fun withVerb(verb: String, name: String): String {
  val trimmed = name.trimStart()
  // The verb counts only as a whole word: withVerb("Join", "Join call") gives "Join call", but
  // withVerb("Join", "Joiner") gives "Join Joiner".
  val startsWithVerb =
    trimmed.startsWith(verb, ignoreCase = true) &&
      (trimmed.length == verb.length || !trimmed[verb.length].isLetterOrDigit())
  return if (startsWithVerb) trimmed else "$verb $name"
}
