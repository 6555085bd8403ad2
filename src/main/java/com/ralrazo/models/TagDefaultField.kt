package com.ralrazo.models

/** The scalar fields the tag-default resolver can overlap. */
enum class TagDefaultField {
    /**
     * One entry per nullable scalar field of TagDefaults.
     */
    AllDay,
    StartTime,
    Duration,
    Rule,
    Visibility,
    Location,
}
