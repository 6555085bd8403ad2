package com.ralrazo.models

/**
 * A URL associated with an event. A link is *found* unless the user added it;
 * links can be dismissed.
 */
data class EventLink(
    val id: String,
    val url: String,
    val kind: LinkKind,
    val title: String,
    val source: LinkSource = LinkSource.USER,
    /** Where the link came from, e.g. [ICS_FILE_ORIGIN]. */
    val origin: String? = null,
    val dismissed: Boolean = false,
) {
    /**
     * Compare origin against this constant rather than repeating the literal.
     */
    companion object {
        const val ICS_FILE_ORIGIN = "ics_file"
    }

    /** Whether this link was not added by the user. */
    val isFound: Boolean get() = source != LinkSource.USER
}

/** Every link that has not been dismissed. */
val List<EventLink>.visible: List<EventLink> get() = filterNot { it.dismissed }
