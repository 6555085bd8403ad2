@file:JvmName("InheritableKt")

package com.ralrazo.models

import com.ralrazo.data_classes.Duration
import kotlinx.datetime.LocalTime

/**
 * A detail that is either set here or inherited.
 */
sealed interface Inheritable<out T> {
    /** No value here; the detail is inherited. */
    data object Inherit : Inheritable<Nothing>
    /** A value set here. */
    data class Set<T>(val value: T) : Inheritable<T>

    /**
     * Through of, a null value always becomes Inherit, never a Set.
     */
    companion object {
        /** Null means [Inherit]. */
        fun <T> of(value: T?): Inheritable<T> =
            if (value == null) Inherit else Set(value)
    }
}

/** The set detail, or null when inheriting. */
val <T> Inheritable<out T>.valueOrNull: T?
    get() = (this as? Inheritable.Set)?.value

/** The set detail, or [fallback] when inheriting. */
fun <T> Inheritable<out T>.orElse(fallback: T): T = valueOrNull ?: fallback

val Inheritable<*>.isInherited: Boolean
    get() = this is Inheritable.Inherit

/** Column values that stand for [Inheritable.Inherit]. */
private const val INHERIT_MARK: String = "{{{inherit}}}"
/**
 * A set duration of exactly -1 minutes reads back as Inherit.
 */
private const val INHERIT_MINUTES: Int = -1

/**
 * Any stored string other than the mark goes to LocalTime.parse, which throws on text it cannot
 * read.
 */
fun Inheritable<LocalTime>.toColumn(): String = valueOrNull?.toString() ?: INHERIT_MARK

fun String.toInheritableTime(): Inheritable<LocalTime> =
    if (this == INHERIT_MARK) Inheritable.Inherit else Inheritable.Set(LocalTime.parse(this))

/**
 * A set duration is stored as its total minutes, and inheriting is stored as -1.
 */
fun Inheritable<Duration>.toColumnMinutes(): Int =
    valueOrNull?.toTotalMinutes() ?: INHERIT_MINUTES

fun Int.toInheritableDuration(): Inheritable<Duration> =
    if (this == INHERIT_MINUTES) Inheritable.Inherit else Inheritable.Set(Duration(minutes = this))
