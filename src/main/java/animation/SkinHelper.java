/*
 * Turns a script value into a skin, mapping both Java null and the script nil to null.
 */
package animation;

import com.solvavo.api.ui.jy;
import com.solvavo.vm.LuaNil;

public final class SkinHelper {
    /** The skin of a script skin value, or null when there is none. */
    public static jy createSkin(Object value) {
        return value == null || value == LuaNil.nil ? null : new jy(value);
    }
}
