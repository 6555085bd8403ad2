package com.ralrazo.categories

/**
 * Turns display text (an event title, a slug, a tag name) into a name a selector
 * can match: split on word separators, drop anything that isn't a letter or
 * digit, and upper-camel the remaining words.
 */
public fun String.toSelectorName(): String =
    split(' ', '_', '-')
        .filter { it.isNotBlank() }
        .joinToString("") { word ->
            var seen = false
            // A word with no letters or digits adds nothing to the result.
            buildString {
                word.forEach { ch ->
                    if (!ch.isLetterOrDigit()) return@forEach
                    // Only the first kept character is uppercased, so "new-year's eve" becomes
                    // "NewYearsEve".
                    append(if (seen) ch else ch.uppercaseChar())
                    seen = true
                }
            }
        }
