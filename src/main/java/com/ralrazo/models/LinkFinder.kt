package com.ralrazo.models

/** Every URL found on an event, normalised, deduplicated and classified. */
object LinkFinder {

    data class Found(val url: String, val kind: LinkKind, val source: LinkSource)

    private val SCHEME = Regex("^https?://", RegexOption.IGNORE_CASE)
    /**
     * Matching stops at whitespace, angle brackets and quotes, and trailing punctuation is left
     * for trimTrailing.
     */
    private val ADDRESS = Regex("https?://[^\\s<>\"'`]+", RegexOption.IGNORE_CASE)
    private val ZOOM_PATH = Regex("^/(j|my|w|s|wc/join)/")
    private val MEET_PATH = Regex("^/([a-z]{3}-[a-z]{4}-[a-z]{3}(/|$)|lookup/)")
    private const val TRAILING_PUNCTUATION = ".,;:!?'\"*>"

    /**
     * All links on the event, in priority order: conference links first, then
     * the url field, then the location, then anything in the description.
     * Absent fields are just skipped.
     */
    fun find(
        description: String? = null,
        location: String? = null,
        url: String? = null,
        conferenceUrls: List<String> = emptyList(),
    ): List<Found> {
        val candidates = conferenceUrls.map { it to LinkSource.CONFERENCE } +
            listOfNotNull(url?.let { it to LinkSource.URL }) +
            addressesIn(location).map { it to LinkSource.LOCATION } +
            addressesIn(description).map { it to LinkSource.DESCRIPTION }

        val seen = mutableSetOf<String>()
        return candidates.mapNotNull { (raw, source) ->
            val normalised = normalise(raw) ?: return@mapNotNull null
            // Candidates are already in priority order, so a repeat that differs only in case is
            // dropped and the earlier source wins.
            if (!seen.add(normalised.lowercase())) return@mapNotNull null
            Found(normalised, classify(normalised), source)
        }
    }

    /** Every http(s) URL in a block of text, with "&amp;" read as "&". */
    fun addressesIn(text: String?): List<String> {
        if (text.isNullOrBlank()) return emptyList()
        // "&amp;" is replaced before matching so that an HTML-escaped query string stays one
        // address.
        return ADDRESS.findAll(text.replace("&amp;", "&")).map { it.value }.toList()
    }

    /**
     * Validate and clean one raw candidate, or null when it is not an address
     * we can hand to a browser. A scheme is optional on input; "meet.google.com/..."
     * becomes "https://meet.google.com/...". The host must be a dotted name that
     * neither starts nor ends with a dot.
     */
    fun normalise(raw: String): String? {
        var url = raw.trim().replace("&amp;", "&")
        if (url.isEmpty() || url.any { it.isWhitespace() }) return null

        if (!SCHEME.containsMatchIn(url)) {
            // Text with some other scheme ("mailto:a@b.co") must not become a
            // bare host: reject "://" anywhere, or a colon whose preceding part
            // has no dot (the host of host:port always has one).
            if ("://" in url || ':' in url && '.' !in url.substringBefore(':')) return null
            url = "https://$url"
        }
        url = lowercaseScheme(url)
        url = trimTrailing(url)
        // The unwrapped target is normalised again, so it passes the same checks and a nested
        // safelink is unwrapped too.
        unwrapSafeLinks(url)?.let { return normalise(it) }

        val host = hostOf(url) ?: return null
        return if (host.contains('.') && !host.startsWith('.') && !host.endsWith('.')) url else null
    }

    /** What kind of meeting an already-normalised url points at. */
    fun classify(url: String): LinkKind {
        val host = hostOf(url) ?: return LinkKind.OTHER
        val path = pathOf(url)
        return when {
            host == "teams.microsoft.com" && path.startsWith("/l/meetup-join") -> LinkKind.TEAMS
            host == "teams.microsoft.com" && path.startsWith("/meet/") -> LinkKind.TEAMS
            host == "teams.live.com" && path.startsWith("/meet") -> LinkKind.TEAMS
            (host == "zoom.us" || host.endsWith(".zoom.us")) && ZOOM_PATH.containsMatchIn(path) -> LinkKind.ZOOM
            host == "meet.google.com" && MEET_PATH.containsMatchIn(path) -> LinkKind.MEET
            host == "g.co" && path.startsWith("/meet/") -> LinkKind.MEET
            else -> LinkKind.OTHER
        }
    }

    /** The default name for a link: the platform for a meeting, else the host. */
    fun defaultTitle(url: String, kind: LinkKind = classify(url)): String =
        kind.meetingName ?: hostOf(url)?.removePrefix("www.") ?: url

    /** Lowercase host of an already-normalised url, or null if it has none. */
    fun hostOf(url: String): String? {
        val afterScheme = url.substringAfter("://", missingDelimiterValue = "")
        if (afterScheme.isEmpty()) return null
        val authority = afterScheme.takeWhile { it != '/' && it != '?' && it != '#' }
        return authority.substringAfterLast('@').substringBefore(':').lowercase().ifEmpty { null }
    }

    private fun pathOf(url: String): String = url
        .substringAfter("://", missingDelimiterValue = "")
        .dropWhile { it != '/' && it != '?' && it != '#' }
        .takeWhile { it != '?' && it != '#' }
        .lowercase()

    fun lowercaseScheme(url: String): String {
        val match = SCHEME.find(url) ?: return url
        // SCHEME is anchored at the start, so only the prefix is lowercased and the rest keeps its
        // case.
        return match.value.lowercase() + url.substring(match.range.last + 1)
    }

    private fun trimTrailing(url: String): String {
        var end = url
        while (end.isNotEmpty()) {
            val last = end.last()
            val stray = last in TRAILING_PUNCTUATION ||
                (last == ')' && end.count { it == '(' } < end.count { it == ')' }) ||
                (last == ']' && end.count { it == '[' } < end.count { it == ']' })
            if (stray) end = end.dropLast(1) else break
        }
        return end
    }

    // Outlook wraps outside links in a safelink: return the url it points at, decoded.
    private fun unwrapSafeLinks(url: String): String? {
        val host = hostOf(url) ?: return null
        if (!host.endsWith("safelinks.protection.outlook.com")) return null
        val query = url.substringAfter('?', missingDelimiterValue = "")
        val target = query.split('&')
            .firstOrNull { it.startsWith("url=") }
            ?.removePrefix("url=") ?: return null
        return percentDecode(target)
    }

    private fun percentDecode(text: String): String {
        // Bytes are collected before decoding so that a multi-byte UTF-8 sequence such as "%C3%A9"
        // becomes one character.
        val bytes = ArrayList<Byte>()
        var i = 0
        while (i < text.length) {
            val char = text[i]
            if (char == '%' && i + 2 < text.length) {
                val code = text.substring(i + 1, i + 3).toIntOrNull(16)
                if (code != null) {
                    bytes.add(code.toByte())
                    i += 3
                    continue
                }
            }
            // A "+" is read as a space, and any other character is re-encoded as UTF-8 so it can
            // join the escaped bytes.
            bytes += (if (char == '+') " " else char.toString()).encodeToByteArray().toList()
            i++
        }
        return bytes.toByteArray().decodeToString()
    }
}
