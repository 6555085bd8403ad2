/*
 * Checks the value types behind events: slugs and tags with their stored record forms, colours and
 * theme contrast, money, durations and clock times with day carry, calendar units, and the
 * comparator-ordered set. Each test builds values directly and asserts exact results, so the
 * expected numbers also serve as worked examples of the rounding, wrapping and carry rules. The
 * only shared state touched is J25's category provider, which SharedStateTest resets afterwards.
 */
package com.ralrazo

import com.example.cal.CategoryDateProvider
import com.example.cal.enums.MonthCode
import com.example.cal.enums.TimeUnit
import com.ralrazo.data.CoreRuleOccurrenceExpander
import com.ralrazo.data.EmptyCategoryDateProvider
import com.ralrazo.data_classes.Duration
import com.ralrazo.data_classes.TimeWithDays
import com.ralrazo.data_classes.asRequestString
import com.ralrazo.data_classes.days
import com.ralrazo.data_classes.hours
import com.ralrazo.data_classes.minutes
import com.ralrazo.data_classes.plus
import com.ralrazo.data_classes.plusDuration
import com.ralrazo.datatypes.Money
import com.ralrazo.datatypes.TreeSet
import com.ralrazo.datatypes.amountOrNull
import com.ralrazo.datatypes.format
import com.ralrazo.datatypes.isDecided
import com.ralrazo.datatypes.pence
import com.ralrazo.datatypes.pounds
import com.ralrazo.models.EventSlug
import com.ralrazo.models.EventSlugRecord
import com.ralrazo.models.EventTag
import com.ralrazo.models.EventTagRecord
import com.ralrazo.models.calendarDaysInMonth
import com.ralrazo.models.isRecyclable
import com.ralrazo.models.toDomain
import com.ralrazo.models.toEventTag
import com.ralrazo.models.toRecord
import com.ralrazo.models.toSlug
import com.ralrazo.models.units.Month
import com.ralrazo.models.units.Week
import com.ralrazo.models.units.Year
import com.ralrazo.ui.colours.Colour
import com.ralrazo.ui.colours.ColourLightDark
import com.ralrazo.ui.colours.Hsv
import com.ralrazo.ui.colours.ThemeColourTransformer
import com.ralrazo.ui.colours.ThemeColourTransformer.Theme
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlin.math.sqrt
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ValueTypesTest : SharedStateTest() {
    @Test
    fun `J25 slugs, and stored tag and slug records`() {
        // Surrounding spaces and the trailing "!" leave nothing behind, while the inner space and
        // hyphen each become one underscore, all in lower case.
        assertEquals("team_sync_up", "  Team Sync-Up! ".toSlug())
        // Text with no letters or digits falls back to "event" rather than an empty slug.
        assertEquals("event", "!!!".toSlug())
        val slug = EventSlug("active", Colour(1, 2, 3), day("2025-01-31"), listOf("old", "older"))
        assertEquals("ActiveDays", slug.dslCategory())
        // With a last occurrence of 31 January 2025, the slug is not yet recyclable on 31 March
        // but is on 1 April.
        assertTrue(slug.isRecyclable(day("2025-04-01")) && !slug.isRecyclable(day("2025-03-31")))
        // Without a last occurrence date, the slug is never recyclable, even years later.
        assertFalse(slug.copy(lastOccurrenceDate = null).isRecyclable(day("2030-01-01")))
        val record = slug.toRecord()
        // The record stores colours as #RRGGBBAA hex with alpha FF, the date as ISO text and the
        // former names as a JSON array string.
        assertEquals(EventSlugRecord("active", "#010203FF", "2025-01-31", "[\"old\",\"older\"]"), record)
        assertEquals(slug, record.toDomain())
        // An unreadable date turns into null, whereas an unreadable colour hex throws
        // IllegalArgumentException.
        assertNull(record.copy(lastOccurrenceDateStr = "soon").toDomain().lastOccurrenceDate)
        assertFailsWith<IllegalArgumentException> { record.copy(secondaryColourHex = "nope").toDomain() }

        val tag = EventTag("t", "Work", Colour(1, 2, 3), Colour(4, 5, 6))
        assertEquals(EventTagRecord("t", "Work", "#010203FF", "#040506FF"), tag.toRecord())
        assertEquals(tag, tag.toRecord().toEventTag())
        assertFailsWith<IllegalArgumentException> { tag.toRecord().copy(darkModeColourHex = "#12").toEventTag() }
        // The second colour serves the dark theme, and it is also the opposite choice when the
        // theme is light.
        assertEquals(Colour(4, 5, 6), tag.colourForTheme(Theme.DARK))
        assertEquals(Colour(4, 5, 6), tag.oppositeColourForTheme(Theme.LIGHT))
        assertEquals(EventTag.fixed("f", "F", Colour(7, 7, 7)).lightModeColour, Colour(7, 7, 7))
        assertEquals("no_tag", EventTag.none.id)

        // The rule is the slug's category name, "ActiveDays". Its dates therefore come only from
        // the provider installed below.
        val gym = series("Gym", slug.dslCategory(), start = "2025-03-01")
        CoreRuleOccurrenceExpander.categoryDateProvider = object : CategoryDateProvider by EmptyCategoryDateProvider {
            override fun getDatesForCategory(category: String) =
                if (category == "ActiveDays") listOf(day("2025-02-01"), day("2025-03-05")) else emptyList()
        }
        // The provider offers 1 February and 5 March. Only 5 March is kept, because the series
        // starts on 1 March.
        assertEquals(listOf(day("2025-03-05")), gym.datesBetween(day("2025-01-01"), day("2025-12-31")))
    }

    @Test
    fun `J26 colours, their spaces and readable theme colours`() {
        val orange = Colour(255, 84, 33)
        assertEquals(orange, Colour.fromHex("#FF5421"))
        // Eight hex digits without "#" are accepted, and the last pair is alpha: 0x80 is 128.
        assertEquals(128, Colour.fromHex("ff542180")!!.alpha)
        assertNull(Colour.fromHex("#GG0000"))
        // Non-hex characters and the three-digit short form both give null.
        assertNull(Colour.fromHex("#FFF"))
        assertEquals(orange, Colour.fromHex(0x1FF5421L))
        // hex always carries the alpha pair, while hexRgb drops it.
        assertEquals("#FF5421FF", orange.hex)
        assertEquals("#FF5421", orange.hexRgb)
        // A hue of -240 wraps to 120 degrees, which is pure green.
        assertEquals(Colour(0, 255, 0), Colour.fromHsv(-240.0, 1.0, 1.0))
        // With zero saturation the hue is ignored, giving grey: 0.5 × 255 = 127.5, which rounds to
        // 128.
        assertEquals(Colour(128, 128, 128), Colour.fromHsv(10.0, 0.0, 0.5))
        assertEquals(Hsv(240.0, 1.0, 1.0), Colour(0, 0, 255).hsv)
        assertEquals(330.0, Colour(255, 0, 127).hsv.hue, 0.5)
        val white = Colour(255, 255, 255)
        val black = Colour(0, 0, 0)
        assertEquals(100.0, white.lab.lightness, 0.1)
        assertEquals(0.0, white.lab.greenRed, 0.1)
        // RGB distance works on channels scaled to 0..1, so white to black is the cube's diagonal,
        // √3.
        assertEquals(sqrt(3.0), white.distanceRgb(black), 1e-9)
        // Lab distance from white to black is the whole lightness range, 100, with no colour-axis
        // difference.
        assertEquals(100.0, white.distanceLab(black), 0.1)
        assertTrue(Colour(0, 255, 0).isLight() && !Colour(255, 0, 0).isLight())
        // Halving truncates each channel: 255→127, 84→42, 33→16.5→16.
        assertEquals(Colour(127, 42, 16), orange.makeDarker(0.5))
        // Lightening by 0.5 moves each channel halfway to 255 and truncates: 84→169.5→169, 33→144.
        assertEquals(Colour(255, 169, 144), orange.makeLighter(0.5))
        // An integer alpha above 255 is clamped to 255.
        assertEquals(255, orange.withAlpha(300).alpha)
        // The expected 191 equals 255 × 0.75 with the fraction dropped.
        assertEquals(191, orange.withAlpha(0.25).alpha)

        val navy = Colour(20, 20, 120)
        // The given colour is kept as the light-mode colour, and a dark-mode colour is derived.
        // The assertion that follows requires the derived colour to reach a contrast ratio of at
        // least 4.5 on the dark background.
        val themed = ThemeColourTransformer.createThemeColour(navy, Theme.LIGHT)
        assertEquals(navy, themed.lightModeColour)
        assertTrue(ThemeColourTransformer.contrastRatio(themed.darkModeColour, ThemeColourTransformer.darkBackground) >= 4.5)
        assertEquals(themed.darkModeColour, ThemeColourTransformer.colourForTheme(themed, Theme.DARK))
        assertTrue(ThemeColourTransformer.contrastRatio(ThemeColourTransformer.withMinimumContrast(Colour(200, 200, 200), white, 4.5), white) >= 4.5)
        // Black on white is the largest contrast ratio, (1 + 0.05) / (0 + 0.05) = 21.
        assertEquals(21.0, ThemeColourTransformer.contrastRatio(black, white), 1e-9)
        val pair = ColourLightDark(navy, Theme.LIGHT)
        // Building the pair from one colour and a theme gives the same dark colour as the
        // transformer.
        assertEquals(ColourLightDark(navy, themed.darkModeColour), pair)
        val pale = Colour(250, 240, 200)
        // Starting from the dark side, the given colour stays the dark one and a readable light
        // colour is derived.
        val fromDark = ColourLightDark(pale, Theme.DARK)
        assertEquals(pale, fromDark.colourForTheme(Theme.DARK))
        assertTrue(ThemeColourTransformer.contrastRatio(fromDark.lightColour, ThemeColourTransformer.lightBackground) >= 4.5)
    }

    @Test
    fun `J27 money`() {
        assertEquals("£3.50", (3.pounds + 50.pence).format())
        // 100p − 250p = −150p, which is shown with the minus sign before the pound sign.
        assertEquals("-£1.50", (1.pounds - 250.pence).format())
        assertEquals("-£0.50", (-50).pence.format())
        assertEquals("Free", Money.FREE.format())
        // An undecided amount prints whatever placeholder text it is given.
        assertEquals("TBC", Money.Undecided.format("TBC"))
        assertEquals(6.pounds, 2.pounds * 3)
        assertTrue(1.pounds < 150.pence)
        // Amounts are held in pence. −150 splits as −1 pound and 50 pence, so the sign stays on
        // the pounds part only.
        assertEquals(-1 to 50, Money.Amount(-150).let { it.pounds to it.pence })
        assertTrue(Money.FREE.isDecided && !Money.UNDECIDED.isDecided)
        assertNull(Money.Undecided.amountOrNull)
    }

    @Test
    fun `J28 durations and clock times`() {
        val ninety = 90.minutes()
        // Ninety minutes normalise to 1 hour 30 minutes, so the two forms are equal and hash
        // alike.
        assertEquals(Duration(hours = 1, minutes = 30), ninety)
        assertEquals(ninety.hashCode(), Duration.fromMinutes(90).hashCode())
        // Zero parts are left out of the text, and a zero duration prints as "0m".
        assertEquals("1h 30m", ninety.toString())
        assertEquals("0m", Duration().toString())
        assertEquals("1d 2h", Duration(days = 1, hours = 2).toString())
        assertEquals(Duration(days = 1, hours = 2), Duration(days = 1, hours = 2, minutes = 30).copy(minutes = 0))
        assertEquals(ninety, 1.hours() + 30.minutes())
        assertEquals(1.hours(), ninety.minus(30.minutes()))
        assertTrue(ninety.compareTo(2.hours()) < 0)
        // 22:00 plus 3 hours crosses midnight into 01:00 on 11 March.
        assertEquals(LocalDateTime(2025, 3, 11, 1, 0), Duration(hours = 3) + LocalDateTime(2025, 3, 10, 22, 0))
        // Three hours from 22:00 spill one hour past midnight.
        assertEquals(1.hours(), Duration(hours = 3).leftOverNextDay(LocalTime(22, 0)))
        assertEquals(5400, ninety.toTotalSeconds())
        // Ninety seconds is whole minutes only: 1, with the 30 seconds dropped.
        assertEquals(1, Duration.fromSeconds(90).toTotalMinutes())
        assertEquals(3.days(), Duration.fromDays(3))
        assertEquals(Duration.fromHours(2), 2.hours())
        assertEquals(99, Duration.maxDuration().days)
        // A negative duration keeps the sign on both parts: −90 minutes is −1 hour and −30
        // minutes.
        assertEquals(-1 to -30, Duration(minutes = -90).let { it.getHours() to it.getMinutes() })
        // The request form always shows days, hours and minutes, including zeros.
        assertEquals("0d1h30m", ninety.asRequestString)
        // 23:30 + 90 minutes = 01:00 with a carry of one day.
        assertEquals(TimeWithDays(LocalTime(1, 0), 1), LocalTime(23, 30).plusDuration(ninety))
        // 00:30 − 1 hour = 23:30 on the previous day, a carry of −1.
        assertEquals(TimeWithDays(LocalTime(23, 30), -1), LocalTime(0, 30).plus(Duration(hours = -1)))
        // The day carry counts as whole days: 1 × 1440 + 90 = 1530 minutes.
        assertEquals(1530, TimeWithDays(LocalTime(1, 30), 1).toMinutes())
        // The day offset is compared before the clock time, so 00:00 of the next day is later than
        // 23:00.
        assertTrue(TimeWithDays(LocalTime(23, 0), 0) < TimeWithDays(LocalTime(0, 0), 1))
        val newYear = LocalDateTime(2025, 1, 1, 0, 0)
        assertEquals(LocalDateTime(2025, 1, 2, 0, 0), TimeWithDays(LocalTime(0, 0), 1).toLocalDateTime(newYear))
        // The carry is added to the base date: 1 January plus 2 days at 09:15 is 3 January.
        assertEquals(LocalDateTime(2025, 1, 3, 9, 15), TimeWithDays(LocalTime(9, 15), 2).toLocalDateTime(newYear))
        // 1900 is not a leap year but 2000 is. An out-of-range month such as 13 yields 30 rather
        // than failing.
        assertEquals(listOf(28, 29, 31, 30), listOf(calendarDaysInMonth(1900, 2), calendarDaysInMonth(2000, 2), calendarDaysInMonth(2025, 12), calendarDaysInMonth(2025, 13)))
    }

    @Test
    fun `J29 months, years and weeks`() {
        assertEquals(Month(1, 2026), Month(12, 2025).next())
        assertEquals(Month(12, 2024), Month(1, 2025).previous())
        assertEquals(LocalDate(2024, 2, 29), Month(MonthCode.FEB, 2024).lastDay())
        assertEquals(28, Month(2, Year(1900)).daysInMonth)
        assertTrue(Month(3, 2025) > Month(2, 2025) && Month(1, 2026) > Month(12, 2025))
        // Months compare only with months, and comparing with a Year throws
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { Month(3, 2025).compareTo(Year(2025)) }
        assertEquals("March 2025", Month(3, 2025).title())
        assertEquals(MonthCode.MAR, Month(3, 2025).monthCode)
        assertEquals("December", Month(12, 2025).monthName)
        assertEquals(TimeUnit.MONTH, Month(3, 2025).timeUnit)
        assertEquals(12, MONTH_NAMES.size)

        val year = Year(day("2025-06-15"))
        assertEquals("2026", year.next().toString())
        assertEquals(LocalDate(2024, 12, 31), year.previous().lastDay())
        assertEquals(LocalDate(2025, 1, 1), year.firstDay())
        assertTrue(year < Year(2026) && year.timeUnit == TimeUnit.YEAR)

        val week = Week(day("2025-03-12"))
        // Weeks run Monday to Sunday: Wednesday 12 March 2025 falls in the week 10–16 March.
        assertEquals(day("2025-03-10"), week.firstDay())
        assertEquals(day("2025-03-16"), week.lastDay())
        assertEquals(day("2025-03-17"), week.next().firstDay())
        assertEquals(day("2025-03-09"), week.previous().lastDay())
        // Any two days of the same week give equal weeks.
        assertEquals(0, week.compareTo(Week(day("2025-03-16"))))
        assertTrue(week < Week(day("2025-03-17")) && week > Week(day("2025-03-09")))
        // As with Month, comparing a week with a different unit throws.
        assertFailsWith<IllegalArgumentException> { week.compareTo(Month(3, 2025)) }
        assertEquals(TimeUnit.WEEK, week.timeUnit)
    }

    @Test
    fun `J30 the ordered set that holds alerts`() {
        // Elements that the comparator calls equal count as duplicates. Here that means the same
        // value modulo 100.
        val set = TreeSet<Int>(compareBy { it % 100 })
        assertTrue(set.isEmpty())
        assertTrue(set.add(5))
        set += 3
        // 105 is refused because 105 % 100 = 5 is already present.
        assertFalse(set.add(105))
        assertEquals(2, set.size)
        // Membership also goes by the comparator, so 205 is found through 5.
        assertTrue(205 in set && 4 !in set)
        // Iteration follows comparator order, not insertion order.
        assertEquals(listOf(3, 5), set.toList())
        val big = TreeSet<Int>(naturalOrder())
        (1000 downTo 1).forEach { big += it }
        (2001..3000).forEach { big += it }
        // Two thousand inserts, the first thousand in descending order, still come out fully
        // sorted with none lost.
        assertEquals((1..1000) + (2001..3000), big.toList())
        assertTrue((1..1000).all { it in big } && 1500 !in big)
    }
}
