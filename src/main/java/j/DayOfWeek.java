/*
 * Lists the seven days Monday first, numbers them 1 to 7 through getValue, and answers field
 * queries on that number. a.DAY_OF_WEEK is handled directly, other fields of type a are rejected,
 * and fields of any other type are asked to act on this day themselves. Both conversions use the
 * same numbering: q maps a number to a constant, and e writes the number into another temporal.
 */
package j$.time;

import j$.time.format.B;
import j$.time.format.DateTimeFormatterBuilder;
import j$.time.format.TextStyle;
import j$.time.temporal.a;
import j$.time.temporal.k;
import j$.time.temporal.l;
import j$.time.temporal.m;
import j$.time.temporal.p;
import j$.time.temporal.q;
import j$.time.temporal.s;
import j$.time.temporal.t;

import java.util.Locale;

// Filename: DayOfWeek.java
public enum DayOfWeek implements l, m {

    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    /**
     * Cached once, because values() returns a fresh array on every call.
     */
    public static final DayOfWeek[] VALUES = values();

    /**
     * Rejects values outside 1 to 7 before indexing. So q(3) returns VALUES[2], WEDNESDAY, and
     * q(0) throws DateTimeException rather than an array index error.
     */
    public static DayOfWeek q(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            throw new DateTimeException("Invalid value for DayOfWeek: " + dayOfWeek);
        }
        return VALUES[dayOfWeek - 1];
    }

    @Override
    public final long h(p field) {
        if (field == a.DAY_OF_WEEK) {
            return (long) getValue();
        }
        if (field instanceof a) {
            throw new s(b.a("Unsupported field: ", field));
        }
        return field.I(this);
    }

    public int getValue() {
        // Ordinals start at 0, so MONDAY is 1 and SUNDAY is 7.
        return ordinal() + 1;
    }

    @Override
    public final boolean g(p field) {
        if (field instanceof a) {
            return field == a.DAY_OF_WEEK;
        }
        // A null field gives false instead of an exception.
        return field != null && field.q(this);
    }

    @Override
    public final t i(p field) {
        if (field == a.DAY_OF_WEEK) {
            return field.D();
        }
        return l.super.i(field);
    }

    @Override
    public final int f(p field) {
        if (field == a.DAY_OF_WEEK) {
            return getValue();
        }
        return l.super.f(field);
    }

    @Override
    public final Object c(c query) {
        if (query == q.c) {
            return j$.time.temporal.b.DAYS;
        }
        return l.super.c(query);
    }

    @Override
    public final k e(k temporal) {
        return temporal.a((long) getValue(), a.DAY_OF_WEEK);
    }

    public String getDisplayName(TextStyle textStyle, Locale locale) {
        DateTimeFormatterBuilder dateTimeFormatterBuilder = new DateTimeFormatterBuilder();
        dateTimeFormatterBuilder.i(a.DAY_OF_WEEK, textStyle);
        return dateTimeFormatterBuilder.q(locale, B.SMART, null).a(this);
    }
}
