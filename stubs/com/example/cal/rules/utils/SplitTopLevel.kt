// Stand-in for the rule engine com.example.cal, which no registry serves: only what this project calls.
package com.example.cal.rules.utils

/** The clauses of a rule: split at commas outside parentheses, trimmed, blanks dropped. */
@JvmName("splitTopLevelOf")
fun splitTopLevel(text: String): List<String> = text.splitTopLevel()

/** The clauses of this rule: split at commas outside parentheses, trimmed, blanks dropped. */
fun String.splitTopLevel(): List<String> {
    val parts = mutableListOf<String>()
    val current = StringBuilder()
    var depth = 0
    for (ch in this) {
        if (ch == '(') depth++
        if (ch == ')') depth--
        if (ch == ',' && depth == 0) {
            parts += current.toString()
            current.clear()
        } else {
            current.append(ch)
        }
    }
    parts += current.toString()
    return parts.map { it.trim() }.filter { it.isNotEmpty() }
}
