package com.ralrazo.models

/**
 * What several tags together say, with whatever they disagree on left for you to decide.
 *
 * See [TagDefaultConflict] for what a disagreement holds.
 */
data class CombinedTagDefaults(
    /** The defaults everything agreed on. */
    val agreed: TagDefaults,
    /** The fields the tags disagree on, each with its options. */
    val conflicts: List<TagDefaultConflict>,
    /** For each field, the tags stating it. */
    val sources: Map<TagDefaultField, List<EventTag>>,
    /** Which tags place alerts. */
    val alertSources: List<EventTag>,
) {
    /**
     * The value to apply now: everything agreed, and for each conflict either what was chosen
     * for it or, where nothing was, its first option.
     */
    fun resolve(choices: Map<TagDefaultField, Any?> = emptyMap<TagDefaultField, Any?>()): TagDefaults {
        // Conflicts apply in list order, starting from the agreed values. A choice mapped to null
        // also falls back to the first option. A conflict with no options makes first() throw.
        return conflicts.fold(agreed) { defaults, conflict ->
            val chosen = choices[conflict.field] ?: conflict.options.first().value
            defaults.with(conflict.field, chosen)
        }
    }
}
