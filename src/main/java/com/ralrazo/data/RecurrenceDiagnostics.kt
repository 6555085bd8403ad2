package com.ralrazo.data

/**
 * A replaceable sink for recurrence warnings. Silent by default.
 */
public object RecurrenceDiagnostics {
    /**
     * Assigning here affects every caller at once; the default drops warnings.
     */
    public var warn: (String) -> Unit = {}
}
