package com.ralrazo.models

/** One overlap found when layering several tags' [TagDefaults]. */
data class TagDefaultConflict(
    val field: TagDefaultField,
    /** The competing settings, each with the tag(s) backing it. */
    val options: List<TagDefaultOption>,
)
