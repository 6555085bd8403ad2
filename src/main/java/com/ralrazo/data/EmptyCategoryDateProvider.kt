/*
 * Stands in as a category date provider that finds nothing: every lookup, by category, member,
 * tag, event or feed, returns an empty list whatever its arguments, including any date window.
 */
package com.ralrazo.data

import com.example.cal.CategoryDateProvider
import kotlinx.datetime.LocalDate

/**
 * A [com.example.cal.CategoryDateProvider] that never finds anything.
 */
public object EmptyCategoryDateProvider : CategoryDateProvider {
    override fun getDatesForCategory(category: String): List<LocalDate> = emptyList()
    override fun getDatesForMember(category: String, member: String): List<LocalDate> = emptyList()
    /**
     * Lacks override, so it and getDatesForEvent are not interface members and can only be called
     * through this object's own type.
     */
    public fun getDatesForTag(
        tag: String, windowStart: LocalDate, windowEnd: LocalDate
    ): List<LocalDate> = emptyList()
    public fun getDatesForEvent(
        event: String, windowStart: LocalDate, windowEnd: LocalDate
    ): List<LocalDate> = emptyList()
    override fun getDatesForFeed(feed: String): List<LocalDate> = emptyList()
}
