/*
 * Packs a number and its unit into one long, so layout params can hold dimensions as primitives.
 * parse turns script values into this form, and resolve turns it back into pixels, using a parent
 * size and the display density.
 */
package animation;

import android.content.res.Resources;

import com.solvavo.vm.LuaNil;

/**
 * A dimension is a long: the bits of a double with bits 28 and 29 holding the unit (0 none, then
 * dp, % and px). The bits of Double.NaN mean unset. A value without a unit takes the default unit
 * it is resolved with.
 */
public final class FlexDimensions {
    public static final long UNSET = 0x7FF8000000000000L;
    public static final long DP = 0x10000000L;
    public static final long PERCENT = 0x20000000L;
    public static final long PX = 0x30000000L;
    private static final long UNIT_MASK = 0x30000000L;
    public static final long DEFAULT = DP;

    public static long withUnit(Double value, long unit) {
        // Clears bits 28 and 29 of the double and writes the unit there: parse("50%") keeps all of
        // 50.0's bits except those two, which are set to PERCENT.
        return Double.doubleToRawLongBits(value.doubleValue()) & ~UNIT_MASK | unit & UNIT_MASK;
    }

    public static long fromNumber(double value) {
        return withUnit(Double.valueOf(value), 0L);
    }

    public static long unitOf(long value) {
        return value & UNIT_MASK;
    }

    /** A script value: a number, or text such as "50%", "10dp" or "20px". Anything else is unset. */
    public static long parse(Object value) {
        if (value instanceof Number) {
            return fromNumber(((Number) value).doubleValue());
        }
        if (value == null || value == LuaNil.nil) {
            return UNSET;
        }
        String text = value.toString().trim();
        // "dp" is tested before "px". Text with no known suffix keeps unit 0 and is parsed whole,
        // so "12" gives 12 and "abc" gives UNSET.
        long unit = text.endsWith("%") ? PERCENT : text.endsWith("dp") ? DP : text.endsWith("px") ? PX : 0L;
        try {
            // Cuts one character for "%", two for "dp" or "px", and none when there is no unit.
            return withUnit(Double.valueOf(text.substring(0, text.length() - (unit == PERCENT ? 1 : unit == 0L ? 0 : 2))), unit);
        } catch (NumberFormatException e) {
            return UNSET;
        }
    }

    /** The value in pixels: a percent is of parentSize. An unset value gives NaN. */
    public static double resolve(long value, long defaultUnit, int parentSize) {
        // UNSET gives NaN here. Its unit bits are zero, rounding NaN gives 0, and the comparison
        // with NaN is false, so NaN is kept.
        double number = Double.longBitsToDouble(value & ~UNIT_MASK);
        // The unit's bits lower the value by less than 2^30 units in its last place: a value
        // within that of one with three decimals is that value.
        double written = Math.round(number * 1000) / 1000.0;
        if (Math.abs(written - number) < Math.ulp(number) * (1 << 30)) {
            number = written;
        }
        // The value's own unit wins over the default; when both are 0 the number falls through as
        // plain pixels.
        long unit = unitOf(value) == 0L ? unitOf(defaultUnit) : unitOf(value);
        if (unit == PERCENT) {
            // Worked number: 50% of a parent 400 px wide resolves to 200.
            return number * parentSize / 100;
        }
        return unit == DP ? number * Resources.getSystem().getDisplayMetrics().density : number;
    }
}
