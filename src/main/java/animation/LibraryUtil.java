/*
 * Static helpers for script library bindings; neither helper keeps any state between calls.
 */
package animation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.util.HashMap;

/**
 * Helpers for script libraries: method indices by name, and script values converted to the Java
 * types a method expects.
 */
public final class LibraryUtil {
    /**
     * Private, so the class is never instantiated.
     */
    private LibraryUtil() {
    }

    /** Each name of the library's getMethods() to its Integer index, the index execute switches on. */
    public static HashMap getMethodIndexMap(final Library library) {
        final String[] names = library.getMethods();
        final HashMap<String, Integer> indices = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++) {
            // A repeated name keeps its last index, because put overwrites the earlier one.
            indices.put(names[i], Integer.valueOf(i));
        }
        return indices;
    }

    /**
     * Type 0 gives a Boolean, type 1 a Double; a number, or a string that reads as one of them, is
     * converted. Any other value raises the callers' "invalid type of arguments" error, 11001.
     */
    public static Object convertArgument(final Object value, final int type) {
        // Type 0 accepts only a Boolean or the text true or false in any letter case, so a number
        // such as 1 raises the error.
        if (type == 0 && value instanceof Boolean) {
            return value;
        }
        if (type == 1 && value instanceof Number) {
            // Any Number, Integer included, is widened to a Double.
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String) {
            // Whitespace is trimmed first: " 3.5 " gives 3.5, and Double.valueOf also accepts
            // forms such as "1e3" and "NaN".
            final String text = ((String) value).trim();
            if (type == 0 && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
                return Boolean.valueOf(text);
            }
            if (type == 1) {
                try {
                    return Double.valueOf(text);
                } catch (final NumberFormatException e) {
                    // falls through to the error below
                }
            }
        }
        // A type other than 0 or 1 always ends here, with a message that names a number.
        throw new LuaError("Invalid type of arguments: " + value + " can't be read as "
                + (type == 0 ? "a boolean" : "a number"), 11001);
    }
}
