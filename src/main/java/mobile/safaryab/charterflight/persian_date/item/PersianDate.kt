/*
 * Stores a point in time as one millisecond count and reads calendar fields from it on demand.
 * Division gives the time of day and a day number, and fixed 1461-day cycles, whose third year is
 * the 366-day one, turn that day number into year, day of year, month and day. Setters and add
 * methods never store fields; they move the count by computed days or milliseconds, so every later
 * getter recomputes from it. The no-argument constructor, today, tomorrow and init work on a count
 * shifted by three and a half hours, while the Long and Date constructors store their value
 * unshifted.
 */
package mobile.safaryab.charterflight.persian_date.item

import java.util.Date

//Persian Date (yyyy/mm/dd) hh:mm:ss.zzz
class PersianDate {
    /**
     * The only state: every getter derives its value from this count and every setter or add
     * method rewrites it, so two instances with the same count are equal.
     */
    private var millisecondsSinceEpoch: Long = 0L

    //region =================================================================================
    //====================================== Constructors ==========================================
    constructor(millisecondsSinceEpoch: Long) {
        this.millisecondsSinceEpoch = millisecondsSinceEpoch
    }

    constructor(date: Date) {
        millisecondsSinceEpoch = date.time
    }

    constructor() {
        // 3.5 hours is 12,600,000 ms; the getters read the count as if it were local time, so this
        // instance's fields run three and a half hours ahead of new PersianDate(Date()) for the
        // same instant.
        millisecondsSinceEpoch = Date().time + (3.5 * 3600 * 1000).toLong()
    }

    constructor(persianDate: PersianDate) {
        millisecondsSinceEpoch = persianDate.millisecondsSinceEpoch
    }
    //endregion

    //region =============================================================================
    //====================================== AND Getters ==========================================
    fun getMillisecond(): Int {
        // Time fields come from plain division and remainder on the count; e.g. 90,061,001 ms
        // gives millisecond 1, second 1, minute 1, hour 1 and getDays 1.
        return (millisecondsSinceEpoch % MILLISECONDS_PER_SECOND).toInt()
    }

    fun getSecond(): Int {
        return ((millisecondsSinceEpoch / MILLISECONDS_PER_SECOND) % 60).toInt()
    }

    fun getMinute(): Int {
        return ((millisecondsSinceEpoch / MILLISECONDS_PER_MINUTE) % 60).toInt()
    }

    fun getHour(): Int {
        return ((millisecondsSinceEpoch / MILLISECONDS_PER_HOUR) % 24).toInt()
    }

    fun getDays(): Long {
        // Whole days since the count's zero; day 0 is read by getYear as 1348 and by getYearDay as
        // day index 286.
        return millisecondsSinceEpoch / MILLISECONDS_PER_DAY
    }

    fun getYearDay(): Int {
        val days = getDays()
        // The first 78 days are the tail of 1348, whose indexes start at 286; from day 78 on the
        // cycle arithmetic applies, e.g. day 79 gives (79 - 78 + 730) % 1461 = 731, then (731 -
        // 366) % 365 = 0, the first day of 1349.
        if (days < TO_YEAR_OFFSET) {
            return days.toInt() + FIRST_DATE_DAYS
        }

        // The leap year is the third of each four (1351, ..., 1403, 1407), as in init and isLeap, so
        // the count is moved on by its two common years (730 days): each 1461-day cycle then opens
        // with the 366-day year and then three of 365 days; e.g. a cycle offset of 400 gives
        // (400 - 366) % 365 = 34.
        var yearDay = (days - TO_YEAR_OFFSET + 730) % FOUR_YEARS_DAYS
        return if (yearDay < 366) {
            yearDay.toInt()
        } else {
            (yearDay.toInt() - 366) % 365
        }
    }

    fun getDay(): Int {
        val yearDay = getYearDay()
        // The first 186 day indexes are six 31-day months and the rest 30-day months; e.g. index
        // 200 gives (200 - 186) % 30 = 14, the fifteenth day.
        return if (yearDay < 186) {
            yearDay % 31
        } else {
            (yearDay - 186) % 30
        }
    }

    fun getHumanDay(): Int {
        return getDay() + 1
    }

    fun getMonth(): Int {
        val yearDay = getYearDay()
        return if (yearDay < 186) {
            yearDay / 31
        } else {
            // e.g. index 365 in a 366-day year gives 6 + 179 / 30 = 11, the last month, and getDay
            // gives 29.
            6 + ((yearDay - 186) / 30)
        }
    }

    fun getHumanMonth(): Int {
        return getMonth() + 1
    }

    fun getYear(): Int {
        // Moved on by 730 days and counted from FIRST_YEAR - 2, as in getYearDay, so the 366-day
        // year of each cycle is the third of the four (1351, ..., 1403, 1407).
        val days = getDays() + 730

        // Whole four-year cycles of the moved count add 4 years each.
        var year = FIRST_YEAR - 2 + ((days / FOUR_YEARS_DAYS) * 4)

        // e.g. day 0 moves to 730, the year starts at 1346, 730 - 78 = 652 passes the 366-day year
        // and leaves 286, under 365, so the result is 1348; day 79 gives 731 and so 1349.
        val yearDays = (days % FOUR_YEARS_DAYS) - TO_YEAR_OFFSET

        // The day lies before the cycle's first full year, so the year is the cycle's base year.
        if (yearDays < 0)
            return year.toInt()

        year++
        val moreDaysInYear = yearDays - 366
        if (moreDaysInYear < 0) {
            return year.toInt()
        } else {
            return (year + 1 + (moreDaysInYear / 365)).toInt()
        }
    }

    fun getWeekDay(): Int //Saturday=0
    {
        // Day 0 of the count gives 5, Thursday when Saturday is 0, and each later day adds one mod
        // 7.
        return ((getDays() + FIRST_WEEK_DAY_OF_TIME) % 7).toInt()
    }

    fun getMonthDays(): Int {
        return getMonthDays(getYear(), getMonth())
    }

    fun setMillisecond(milliseconds: Int) {
        // Only the sub-second part is replaced, so the count moves by less than a second and every
        // other field stays.
        if (milliseconds < 0 || milliseconds >= 1000)
            throw RuntimeException("bad milliseconds")
        this.millisecondsSinceEpoch =
            this.millisecondsSinceEpoch - this.millisecondsSinceEpoch % MILLISECONDS_PER_SECOND + milliseconds
    }

    fun setSecond(second: Int) {
        if (second < 0 || second >= 60)
            throw RuntimeException("bad second")
        // Moves by the difference from the current second, leaving larger fields alone; e.g. 50
        // set to 10 takes off 40,000 ms.
        millisecondsSinceEpoch += (second - getSecond()) * MILLISECONDS_PER_SECOND
    }

    fun setMinute(minute: Int) {
        if (minute < 0 || minute >= 60)
            throw RuntimeException("bad minute")
        millisecondsSinceEpoch += (minute - getMinute()) * MILLISECONDS_PER_MINUTE
    }

    fun setHour(hour: Int) {
        if (hour < 0 || hour >= 24)
            throw RuntimeException("bad hour")
        millisecondsSinceEpoch += (hour - getHour()) * MILLISECONDS_PER_HOUR
    }

    fun setDay(day: Int) {
        // The bound is the current month's length, so day 30 is rejected in months 6 to 10 and in
        // month 11 of a 365-day year.
        if (day < 0 || day >= getMonthDays())
            throw RuntimeException("bad day")
        millisecondsSinceEpoch += (day - getDay()) * MILLISECONDS_PER_DAY
    }

    fun setMonth(month: Int) {
        if (month < 0 || month >= 12)
            throw RuntimeException("bad month")
        val year = getYear()
        val monthDays = getMonthDays(year, month)
        // keep the day of month, clamped to the length of the target month
        val dayOffset = minOf(getDay(), monthDays - 1) + getYearDaysUntilMonth(year, month) - getYearDay()
        // e.g. day 30 of month 0 set to month 6: min(30, 29) + 186 - 30 = 185 days forward,
        // landing on day 29 of month 6.
        millisecondsSinceEpoch += dayOffset * MILLISECONDS_PER_DAY
    }

    fun setYear(year: Int) {
        // Same lower bound as init; the change goes through addYears, which keeps month and day.
        if (year < 1349)
            throw RuntimeException("bad year")
        addYears(year - getYear())
    }

    fun isLeap(): Boolean {
        return isLeap(getYear())
    }

    fun getMonthName(): String {
        // Indexed by the 0-based month.
        return monthNames[getMonth()]
    }

    fun getTime(): Long {
        // Includes the shift added by the no-argument constructor, so it is not always the plain
        // instant.
        return this.millisecondsSinceEpoch
    }

    //endregion

    //region ==============================================================================================================
    //===================================== Business =================================

    fun addMilliseconds(milliseconds: Long) {
        // Plain addition on the count; a negative argument moves back, and the getters recompute
        // the fields afterwards.
        this.millisecondsSinceEpoch = this.millisecondsSinceEpoch + milliseconds
    }

    fun addSeconds(seconds: Long) {
        this.millisecondsSinceEpoch = this.millisecondsSinceEpoch + seconds * MILLISECONDS_PER_SECOND
    }

    fun addMinutes(minutes: Long) {
        this.millisecondsSinceEpoch = this.millisecondsSinceEpoch + minutes * MILLISECONDS_PER_MINUTE
    }

    fun addHours(hours: Long) {
        this.millisecondsSinceEpoch = this.millisecondsSinceEpoch + hours * MILLISECONDS_PER_HOUR
    }

    fun addDays(days: Long) {
        this.millisecondsSinceEpoch = this.millisecondsSinceEpoch + days * MILLISECONDS_PER_DAY
    }

    fun addDay() {
        addDays(1)
    }
    fun addMonth() {
        addMonths(1)
    }

    fun addMonths(months: Int) {
        // Whole years go through addYears; the remaining months each add the length of the month
        // being left, or take off the length of the month entered when going back, which keeps the
        // day index.
        addYears(months / 12)
        // The remainder keeps the sign of months, so -14 gives addYears(-1) and then two steps
        // back.
        var months = months % 12
        // nextMonth and nextYear follow the month being stepped through, so getMonthDays gets each
        // month's length, that of the last month in a 365-day year included.
        var nextMonth = getMonth()
        var nextYear = getYear()
        val day = getDay()
        while (months > 0) {
            addDays(getMonthDays(nextYear, nextMonth).toLong())
            months--
            nextMonth = (nextMonth + 1) % 12
            if (nextMonth == 0) nextYear++
        }
        while (months < 0) {
            nextMonth = (nextMonth + 11) % 12
            if (nextMonth == 11) nextYear--
            addDays(-getMonthDays(nextYear, nextMonth).toLong())
            months++
        }
        // A day the target month lacks (31 Shahrivar, 30 Bahman) ran into the next month: back to
        // the target month's last day.
        if (getDay() != day) addDays(-(getDay() + 1).toLong())
    }

    fun addYears(years: Int) {
        var years = years

        //بعدی
        val nextYear = getYear() + years
        // Day 29 of month 11 exists only in a 366-day year; in a 365-day target that index would
        // spill into the next year, so one day comes off, giving day 28.
        val shouldSubInNextLeapYear = getMonth() == 11 && getDay() == 29

        years = nextYear - getYear()

        val subInNextLeap = (if (shouldSubInNextLeapYear && !isLeap(nextYear)) 1 else 0).toLong()
        // Four whole years are always 1461 days whatever the start; Kotlin's / truncates toward
        // zero, so -5 gives one cycle back and -1 left over.
        var offset = (years / 4) * FOUR_YEARS_MILLISECONDS - subInNextLeap * MILLISECONDS_PER_DAY

        // The years left over are counted from the end of the whole cycles: forward from the
        // year after it, back from the year before it.
        var year = getYear() + (years / 4) * 4 + (if (years > 0) 1 else -1)

        // Forward, each leftover year adds the length of the year being left; e.g. from 1350 with
        // 2 years, 1350 adds 365 and 1351 adds 366, 731 days.
        for (i in (years % 4) downTo 1) {
            offset += (if (isLeap(year - 1)) 366 else 365) * MILLISECONDS_PER_DAY
            year++
        }
        years %= 4

        // Backward, each step takes off the length of the year being entered, starting with the
        // year just before.
        while (years < 0) {
            offset -= (if (isLeap(year)) 366 else 365) * MILLISECONDS_PER_DAY
            year--
            years++
        }
        millisecondsSinceEpoch += offset
    }

    fun addYear() {
        addYears(1)
    }

    fun addMillisecond() {
        addMilliseconds(1)
    }

    fun addSecond() {
        addSeconds(1)
    }

    fun addMinute() {
        addMinutes(1)
    }

    fun addHour() {
        addHours(1)
    }

    fun startOfDay() {
        // This truncates to midnight of the shifted clock.
        this.millisecondsSinceEpoch =
            this.millisecondsSinceEpoch - this.millisecondsSinceEpoch % MILLISECONDS_PER_DAY
    }

    fun endOfDay() {
        startOfDay()
        // Ends on the day's last millisecond, 86,399,999 ms after its midnight.
        this.millisecondsSinceEpoch += MILLISECONDS_PER_DAY - 1
    }

    fun compareTo(persianDate: PersianDate): Int {
        // Not declared operator, so < and > don't use it; it orders by the count alone, in line
        // with equals and hashCode.
        return this.millisecondsSinceEpoch.compareTo(persianDate.millisecondsSinceEpoch)
    }

    override fun equals(other: Any?): Boolean {
        return other is PersianDate && other.millisecondsSinceEpoch == this.millisecondsSinceEpoch
    }

    override fun hashCode(): Int {
        return millisecondsSinceEpoch.hashCode()
    }
    //endregion

    fun isInPastDays(): Boolean {
        // today() is midnight of the shifted clock, so any smaller count, an unshifted one from
        // the Date constructor included, counts as past.
        return compareTo(today()) < 0
    }

    fun isInFutureDays(): Boolean {
        // True from tomorrow's midnight on, so the rest of today is neither past nor future.
        return compareTo(tomorrow()) >= 0
    }

    override fun toString(): String {
        // No zero padding, and month and day are 1-based, e.g. 1403/1/5 9:7:3.45.
        return "${getYear()}/${getHumanMonth()}/${getHumanDay()} ${getHour()}:${getMinute()}:${getSecond()}.${getMillisecond()}"
    }

    //region static
    companion object {
        private const val FIRST_WEEK_DAY_OF_TIME = 5// Thursday
        private const val FIRST_YEAR = 1348
        /**
         * This and TO_YEAR_OFFSET add up to 364, the last day index of 1348, so day 78 ends 1348
         * and day 79 opens 1349.
         */
        private const val FIRST_DATE_DAYS = 286
        private const val TO_YEAR_OFFSET = 78
        private const val FOUR_YEARS_DAYS = 1461L
        /**
         * 1461 days times 86,400,000 ms.
         */
        private const val FOUR_YEARS_MILLISECONDS = 126230400000L

        private const val MILLISECONDS_PER_SECOND = 1000L
        private const val MILLISECONDS_PER_MINUTE = 60000L
        private const val MILLISECONDS_PER_HOUR = 3600000L
        private const val MILLISECONDS_PER_DAY = 86400000L

        @JvmStatic
        fun today(): PersianDate {
            // Midnight of the current shifted day; tomorrow adds one more day to it.
            return PersianDate().apply { startOfDay() }
        }

        @JvmStatic
        fun tomorrow(): PersianDate {
            return PersianDate().apply { startOfDay(); addDay() }
        }

        @JvmStatic
        fun init(
            year: Int,
            month: Int,
            day: Int,
            hour: Int = 0,
            minute: Int = 0,
            second: Int = 0,
            millisecond: Int = 0
        ): PersianDate {
            // All fields but year are 0-based, and the day bound uses the month length of the
            // given year.
            if (year < 1349)
                throw RuntimeException("bad year")

            if (month < 0 || month >= 12)
                throw RuntimeException("bad month")

            if (day < 0 || day >= getMonthDays(year, month))
                throw RuntimeException("bad day")

            if (hour < 0 || hour >= 24)
                throw RuntimeException("bad hour")

            if (minute < 0 || minute >= 60)
                throw RuntimeException("bad minute")

            if (second < 0 || second >= 60)
                throw RuntimeException("bad second")

            if (millisecond < 0 || millisecond >= 1000)
                throw RuntimeException("bad millisecond")

            // 78 days plus one reaches day 79, the first day of 1349, before month and day are
            // added; e.g. init(1349, 0, 0) gives exactly 79 days.
            var ms = millisecond +
                    TO_YEAR_OFFSET * MILLISECONDS_PER_DAY +
                    second * MILLISECONDS_PER_SECOND +
                    minute * MILLISECONDS_PER_MINUTE +
                    hour * MILLISECONDS_PER_HOUR +
                    (day + 1) * MILLISECONDS_PER_DAY +
                    (MILLISECONDS_PER_DAY * getYearDaysUntilMonth(year, month))

            ms += ((year - (FIRST_YEAR + 1)) / 4) * FOUR_YEARS_MILLISECONDS

            // Leftover years are added one by one from the start of the last cycle; e.g. 1351 adds
            // 1349 and 1350, 730 days, for 809 in all, which getYear reads as 1351.
            for (i in (year - (year - (FIRST_YEAR + 1)) % 4) until year)
                ms += (if (isLeap(i)) 366 else 365) * MILLISECONDS_PER_DAY
            return PersianDate(ms)
        }

        private fun isLeap(year: Int): Boolean {
            // Years 1351, 1355 and so on, the third of each four counted from 1349.
            return year % 4 == 3
        }

        // Month of year: 0-11
        // Return days of month
        private fun getMonthDays(year: Int, month: Int): Int {
            // Six 31-day months, then 30-day months, with month 11 at 29 in a 365-day year.
            return if (month < 6) {
                31
            } else if (month == 11 && !isLeap(year)) {
                29
            } else {
                30
            }
        }

        // Month of year: 0-11
        // return days of year up to that month
        private fun getYearDaysUntilMonth(year: Int, month: Int): Int {
            // Month 6 gives 186 from either branch; month 12 gives the whole year's length, 365 or
            // 366.
            return if (month <= 6)
                (month * 31)
            else if (month == 12)
                365 + (if (isLeap(year)) 1 else 0)
            else
                186 + ((month - 6) * 30)
        }

        /**
         * The twelve month names in order, index 0 first, read by getMonthName.
         */
        private val monthNames =
            arrayOf(
                "فروردین",
                "اردیبهشت",
                "خرداد",
                "تیر",
                "مرداد",
                "شهریور",
                "مهر",
                "آبان",
                "آذر",
                "دی",
                "بهمن",
                "اسفند"
            )
    }

}
//endregion
