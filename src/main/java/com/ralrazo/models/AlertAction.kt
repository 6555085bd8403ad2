package com.ralrazo.models

sealed interface AlertAction {
  data class OpenLink(
    val url: String,
    val kind: LinkKind,
    val title: String = "",
  ) : AlertAction {
    fun isMeeting(): Boolean = kind.isMeeting
    /**
     * A blank or whitespace-only title falls back to the default title derived from the URL and
     * link kind.
     */
    val label: String
      get() = title.ifBlank { LinkFinder.defaultTitle(url, kind) }
    /**
     * Meetings read "Join …", everything else "Open …"; withVerb keeps a label that already starts
     * with the verb.
     */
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
