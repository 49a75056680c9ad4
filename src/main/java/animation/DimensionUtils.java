/*
 * Looks up fallback sizes by name in a fixed table, built once when the class loads, and returns
 * them in the FlexDimensions encoding.
 */
package animation;

import java.util.HashMap;
import java.util.Map;

/**
 * Named default sizes, as encoded dimensions. An unknown name is unset.
 */
public final class DimensionUtils {
    private static final Map<String, Long> DEFAULTS = new HashMap<String, Long>();

    static {
        DEFAULTS.put("FlexContainerWidth", FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT));
        DEFAULTS.put("FlexContainerHeight", FlexDimensions.withUnit(50.0, FlexDimensions.DP));
        DEFAULTS.put("SegUITemplateHeight", FlexDimensions.withUnit(50.0, FlexDimensions.DP));
        DEFAULTS.put("SegUIHeight", FlexDimensions.withUnit(50.0, FlexDimensions.DP));
        DEFAULTS.put("SegUIWidth", FlexDimensions.withUnit(100.0, FlexDimensions.PERCENT));
    }

    public static long getDefault(String name) {
        Long value = DEFAULTS.get(name);
        // An unknown name gives FlexDimensions.UNSET, never null; "SegUIWidth" gives 100 encoded
        // as percent.
        return value == null ? FlexDimensions.UNSET : value.longValue();
    }

    public static long getDimension(String name) {
        // Gives the same answer as getDefault.
        return getDefault(name);
    }
}
