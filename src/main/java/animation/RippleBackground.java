/*
 * Builds a flex container's ripple. create reads the colour and skin from the config table once,
 * and each createBackground call returns a new RippleDrawable over the content's drawable.
 */
package animation;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import com.solvavo.api.ui.jy;

import java.util.Map;

/**
 * The touch ripple of a flex container (LOLLIPOP and later), from its rippleBackground table:
 * rippleColor is the ripple's colour ("RRGGBB") and skin the background under it.
 */
public final class RippleBackground implements BackgroundProvider {
    private final int colour;
    private final jy content;

    private RippleBackground(int colour, jy content) {
        this.colour = colour;
        this.content = content;
    }

    public static RippleBackground create(Map config, FlexContainer2 owner) {
        Object colour = config.get("rippleColor");
        // A missing rippleColor gives light grey. Otherwise '#' is prefixed, so 'FF0000' parses as
        // red, and text that Color.parseColor cannot read throws IllegalArgumentException.
        return new RippleBackground(colour == null ? Color.LTGRAY : Color.parseColor("#" + colour), owner.getSkin(config.get("skin")));
    }

    @Override
    public Drawable createBackground() {
        Drawable background = content == null ? null : content.toDrawable();
        // Without content, the opaque white mask keeps the ripple within the drawable's bounds;
        // with content, the content itself masks it.
        return new RippleDrawable(ColorStateList.valueOf(colour), background, background == null ? new ColorDrawable(Color.WHITE) : null);
    }
}
