package com.ralrazo.models

import kotlinx.datetime.UtcOffset

/** A UTC offset with its optional short designation, such as "CET". */
data class TimeOffset(val offset: UtcOffset, val designation: String? = null)
