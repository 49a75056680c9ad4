/*
 * Lets a container's background drawable come from outside its skin handling.
 */
package animation;

import android.graphics.drawable.Drawable;

/**
 * Makes a container's background; null leaves the skins in charge.
 */
public interface BackgroundProvider {
    Drawable createBackground();
}
