/*
 * Reduces a keyframe step to three fields: its value as a float, its property code and its timing
 * code. Both constructors end in the first one.
 */
package animation;

/**
 * One property's value at one step of a keyframe table. The value is a number, in percent for
 * sizes and positions; strings such as "50%" give their number, colours are read as hex.
 */
public final class AnimationKeyframe {
	float value;
	int propertyName;
	int interpolatorType;

	public AnimationKeyframe(int propertyName, Object value, Object timingFunction, float stepTime) {
		this.propertyName = propertyName;
		this.value = toFloat(value);
		// A timing function that is not a number becomes 0, which getInterpolator treats as
		// linear.
		this.interpolatorType = timingFunction instanceof Number ? ((Number) timingFunction).intValue() : 0;
	}

	public AnimationKeyframe(int propertyName, Object colour, Object timingFunction, float stepTime, byte flag) {
		// A colour string is read in base 16, so text that is not hex raises
		// NumberFormatException; a colour that is not a string passes through unchanged.
		this(propertyName, colour instanceof String ? Long.valueOf((String) colour, 16) : colour,
				timingFunction, stepTime);
	}

	private static float toFloat(Object value) {
		if (value instanceof Number)
			return ((Number) value).floatValue();
		if (value instanceof String) {
			// Everything but digits, dots and signs is dropped: "50%" gives 50 and "abc" gives an
			// empty string and so 0, while "1.2.3" still fails in parseFloat.
			String number = ((String) value).replaceAll("[^0-9.+\\-]", "");
			return number.length() == 0 ? 0 : Float.parseFloat(number);
		}
		return 0;
	}
}
