package com.ralrazo.models

/**
 * The merging, editing and removing that keeps the links you added yourself apart from the ones the
 * app found in the description.
 *
 * A reconcile that rewrites the app's finds leaves everything you added alone. Finds are matched by
 * address, not by position, and a find you dismissed stays dismissed.
 */
object EventLinks {
    /**
     * The event's links brought into line with what was just found in the description.
     *
     * Everything not found from [origin] is kept as it stands. The finds from [origin] are matched to
     * what was seen this time by address: found again, the find takes the new kind and source; gone
     * from the description, the find is dropped; dismissed earlier, it is left dismissed. A find that
     * is already listed, whether added by hand or found from another origin, is not added a second
     * time.
     */
    @Suppress("ReturnCount")
    fun mergeFound(
        current: List<EventLink>,
        found: List<LinkFinder.Found>,
        origin: String,
        newId: () -> String,
    ): List<EventLink> {
        // Matching ignores case, so a find whose address differs only in case counts as found
        // again. If two finds share an address, whatever its case, the later one is used and is
        // added once.
        val foundByUrl = found.associateBy { it.url.lowercase() }
        // These are addresses listed by hand or found from another origin. A find from this origin
        // that matches one is never added.
        val ownedByOthers =
            current
                .filterNot { it.isFound && it.origin == origin }
                .mapTo(HashSet()) { it.url.lowercase() }

        val updated =
            current.mapNotNull { link ->
                if (!link.isFound || link.origin != origin) {
                    link
                } else if (link.dismissed) {
                    // Already struck through by the user — don't resurrect it, just let it show.
                    link
                } else {
                    // A find missing from this pass is dropped, along with its user title.
                    val stillHere = foundByUrl[link.url.lowercase()] ?: return@mapNotNull null
                    // Keep id, user title and dismissed flag; just sync kind/source from the parser.
                    link.copy(kind = stillHere.kind, source = stillHere.source)
                }
            }
        // Dismissed finds are counted here too, so they block their address from being added back.
        val alreadyListed = updated.mapTo(HashSet()) { it.url.lowercase() }
        val added =
            foundByUrl.values
                .filter { it.url.lowercase() !in alreadyListed && it.url.lowercase() !in ownedByOthers }
                .map {
                    // A new find gets a fresh id and the default title, and is tagged with this
                    // origin.
                    EventLink(newId(), it.url, it.kind, LinkFinder.defaultTitle(it.url, it.kind), it.source, origin)
                }
        // Kept links stay in their order; new finds follow in the order they were found.
        return updated + added
    }

    /** The link the user added by typing, or null when what they typed is not something we can follow. */
    fun typed(
        url: String,
        title: String,
        id: String,
    ): EventLink? {
        val address = LinkFinder.normalise(url) ?: return null
        val kind = LinkFinder.classify(address)
        val name = title.trim()
        // A title that is blank or only spaces falls back to the default title.
        return EventLink(id, address, kind, name.ifEmpty { LinkFinder.defaultTitle(address, kind) })
    }

    /**
     * Takes a link off the event. A link the user typed is dropped, but a found link is struck
     * through instead, so that a reconcile won't add it back.
     */
    fun remove(
        links: List<EventLink>,
        id: String,
    ): List<EventLink> =
        links.mapNotNull { link ->
            if (link.id != id) {
                link
            } else if (link.isFound) {
                // Staying listed as dismissed is what stops mergeFound from adding it again.
                link.copy(dismissed = true)
            } else {
                // An id that isn't in the list leaves the list unchanged.
                null
            }
        }
}
