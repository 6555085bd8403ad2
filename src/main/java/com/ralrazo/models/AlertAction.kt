/*
 * Models the actions an alert can offer (opening a link, calling a number or launching an app) as
 * a closed set; the link and call variants fall back to generated or raw text when their title or
 * name is blank.
 */
@file:JvmName("AlertActionKt")

package com.ralrazo.models

sealed interface AlertAction {
  data class OpenLink(
    val url: String,
    val kind: LinkKind,
    val title: String = "",
  ) : AlertAction {
    fun isMeeting(): Boolean = kind.isMeeting
    val label: String
      get() = title.ifBlank { LinkFinder.defaultTitle(url, kind) }
    val verbLabel: String
      get() = withVerb(if (isMeeting()) "Join" else "Open", label)

    companion object {
      fun of(link: EventLink): OpenLink =
        OpenLink(url = link.url, kind = link.kind, title = link.title)
    }
  }

  data class Call(
    val number: String,
    val name: String = "",
  ) : AlertAction {
    val displayName: String
      get() = name.ifBlank { number }
  }

  data class OpenApp(val app: LaunchApp) : AlertAction
}

internal fun withVerb(verb: String, name: String): String {
  val trimmed = name.trimStart()
  // The verb counts only as a whole leading word, ignoring case: "join call" is returned trimmed,
  // while "Joiner" becomes "Join Joiner" with the original spacing kept.
  val startsWithVerb =
    trimmed.startsWith(verb, ignoreCase = true) &&
      (trimmed.length == verb.length || !trimmed[verb.length].isLetterOrDigit())
  return if (startsWithVerb) trimmed else "$verb $name"
}
