/*
 * Anchor choices for an inner event: FixedDate, FromStart or FromEnd.
 */
package com.ralrazo.models

enum class InnerEventAnchor { FixedDate, FromStart, FromEnd }
