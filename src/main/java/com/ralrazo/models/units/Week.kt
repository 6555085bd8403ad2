package com.ralrazo.models.units

import com.example.cal.enums.TimeUnit

import kotlinx.datetime.LocalDate

class Week : BaseCalendarUnit {
    override fun compareTo(other: BaseCalendarUnit): Int {
        TODO("Not yet implemented")
    }

    override fun next(): BaseCalendarUnit {
        TODO("Not yet implemented")
    }

    override fun previous(): BaseCalendarUnit {
        TODO("Not yet implemented")
    }

    override fun firstDay(): LocalDate {
        TODO("Not yet implemented")
    }

    override fun lastDay(): LocalDate {
        TODO("Not yet implemented")
    }

    override val timeUnit: TimeUnit
        get() = TODO("Not yet implemented")

}
