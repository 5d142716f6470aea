/*
 * Models a time span as a Long count tagged by its unit subclass, with unit conversion, arithmetic
 * and ordering. Converting to a coarser unit truncates toward zero by integer division, and
 * converting to a finer unit multiplies. Arithmetic first lifts both operands to the finer of
 * their two units, and comparison subtracts the same way and reads the sign. Equality is per
 * subclass, so equal spans in different units compare as 0 but are not equal.
 */
package com.solroria.common.time

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Sealed, so every when over the five units is exhaustive without an else branch.
 */
sealed class ReTime(internal val value: Long) : Comparable<ReTime> {

    companion object {
        private const val SIXTY: Long = 60
        private const val THOUSAND: Long = 1000
        private const val MILLION: Long = THOUSAND * THOUSAND

        /**
         * Adding this zero to a time keeps that time's unit, except that Hours or Minutes come
         * back as Seconds.
         */
        val ZERO_TIME = Seconds(0)
    }

    fun asHours(): Long = convertToHours().value

    fun asMinutes(): Long = convertToMinutes().value

    fun asSeconds(): Long = convertToSeconds().value

    fun asMilliSeconds() = convertToMilliSeconds().value

    fun asMicroSeconds(): Long = convertToMicroSeconds().value

    /**
     * Example: Minutes(150) gives Hours(2) and Seconds(-90) gives Hours(0), since division
     * truncates toward zero.
     */
    fun convertToHours(): ReTime =
        when (this) {
            is Hours -> this
            is Minutes -> Hours(safeDivide(value, SIXTY))
            is Seconds -> Hours(safeDivide(value, SIXTY * SIXTY))
            is MilliSeconds -> Hours(safeDivide(value, THOUSAND * SIXTY * SIXTY))
            is Microseconds -> Hours(safeDivide(value, MILLION * SIXTY * SIXTY))
        }

    fun convertToMinutes(): ReTime =
        when (this) {
            is Hours -> Minutes(value * SIXTY)
            is Minutes -> this
            is Seconds -> Minutes(safeDivide(value, SIXTY))
            is MilliSeconds -> Minutes(safeDivide(value, THOUSAND * SIXTY))
            is Microseconds -> Minutes(safeDivide(value, MILLION * SIXTY))
        }

    fun convertToSeconds(): ReTime =
        when (this) {
            is Hours -> Seconds(value * SIXTY * SIXTY)
            is Minutes -> Seconds(value * SIXTY)
            is Seconds -> this
            is MilliSeconds -> Seconds(safeDivide(value, THOUSAND))
            is Microseconds -> Seconds(safeDivide(value, MILLION))
        }

    /**
     * Unlike convertToSeconds, keeps up to three decimals for sub-second units, so
     * MilliSeconds(1234) gives 1.234f.
     */
    fun convertToDecimalSeconds(): Float =
        when (this) {
            is Hours -> (value * SIXTY * SIXTY).toFloat()
            is Minutes -> (value * SIXTY).toFloat()
            is Seconds -> value.toFloat()
            is MilliSeconds -> toSecondsAsFloat(value, THOUSAND)
            is Microseconds -> toSecondsAsFloat(value, MILLION)
        }

    fun convertToMilliSeconds(): MilliSeconds =
        when (this) {
            is Hours -> MilliSeconds(value * SIXTY * SIXTY * THOUSAND)
            is Minutes -> MilliSeconds(value * SIXTY * THOUSAND)
            is Seconds -> MilliSeconds(value * THOUSAND)
            is MilliSeconds -> this
            is Microseconds -> MilliSeconds(safeDivide(value, THOUSAND))
        }

    /**
     * Returns 0 when integer division throws, as with a zero divisor, so dividing by a zero time
     * yields zero instead of an exception.
     */
    private fun safeDivide(dividend: Long, other: Long): Long {
        return try {
            dividend.div(other)
        } catch (t: Throwable) {
            0
        }
    }

    /**
     * Divides exactly at scale 3 with RoundingMode.DOWN before narrowing to Float, so
     * Microseconds(1234567) gives 1.234 and Microseconds(-1500) gives -0.001.
     */
    private fun toSecondsAsFloat(value: Long, divisor: Long): Float {
        return try {
            BigDecimal.valueOf(value)
                .divide(BigDecimal.valueOf(divisor), 3, RoundingMode.DOWN)
                .toFloat()
        } catch (t: Throwable) {
            0f
        }
    }

    fun convertToMicroSeconds(): Microseconds =
        when (this) {
            is Hours -> Microseconds(value * SIXTY * SIXTY * MILLION)
            is Minutes -> Microseconds(value * SIXTY * MILLION)
            is Seconds -> Microseconds(value * MILLION)
            is MilliSeconds -> Microseconds(value * THOUSAND)
            is Microseconds -> this
        }

    /**
     * Example: Seconds(2) + MilliSeconds(500) gives MilliSeconds(2500), and Hours(1) + Minutes(30)
     * gives Minutes(90).
     */
    operator fun plus(other: ReTime) = mathOperator(other) { l, r -> l + r }

    operator fun minus(other: ReTime) = mathOperator(other) { l, r -> l - r }

    operator fun times(other: ReTime) = mathOperator(other) { l, r -> l * r }

    /**
     * Divides the two counts in their common unit and tags the quotient with that unit, so
     * Minutes(10) / Seconds(30) gives Seconds(20).
     */
    operator fun div(other: ReTime) = mathOperator(other) { l, r -> safeDivide(l, r) }

    operator fun rem(other: ReTime) = mathOperator(other) { l, r -> l % r }

    // Operates in the finest unit of the two operands
    private fun mathOperator(other: ReTime, method: (Long, Long) -> Long): ReTime =
        when {
            // Checked from finest to coarsest, so the finest unit held by either operand sets the
            // result type.
            this is Microseconds || other is Microseconds -> Microseconds(
                method(
                    asMicroSeconds(),
                    other.asMicroSeconds()
                )
            )
            this is MilliSeconds || other is MilliSeconds -> MilliSeconds(
                method(
                    asMilliSeconds(),
                    other.asMilliSeconds()
                )
            )
            this is Seconds || other is Seconds -> Seconds(
                method(
                    asSeconds(),
                    other.asSeconds()
                )
            )
            this is Minutes || other is Minutes -> Minutes(
                method(
                    asMinutes(),
                    other.asMinutes()
                )
            )
            else -> Hours(method(asHours(), other.asHours()))
        }

    /**
     * Passes this and other to TimeRange in that order.
     */
    operator fun rangeTo(other: ReTime): TimeRange = TimeRange(this, other)

    /**
     * Example: Seconds(1) against MilliSeconds(1500) subtracts to MilliSeconds(-500), so the
     * result is -1.
     */
    override fun compareTo(other: ReTime): Int {
        val difference = this - other
        return difference.value.compareTo(0L)
    }

}
