package com.ralrazo.models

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
