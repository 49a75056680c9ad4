/*
 * Fills a rounded rectangle with one paint colour. getPath builds the outline fresh from the
 * current bounds on every call, shrinking it by the stored insets only while the
 * container-background flag is set, and draw fills exactly that path. The setters store state and
 * request a redraw, while alpha and colour filter go straight to the paint.
 */
package animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A solid colour filling a rounded rectangle. As a container background its outline keeps inside
 * the insets, and the container clips its children to that outline.
 */
public final class PathDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private final Rect insets = new Rect();
    private boolean containerBackground;

    public PathDrawable(int color, float cornerRadius) {
        this.paint.setColor(color);
        this.cornerRadius = cornerRadius;
    }

    public void setContainerBackground(boolean containerBackground) {
        this.containerBackground = containerBackground;
        invalidateSelf();
    }

    public void setInsets(Rect insets) {
        // Rect.set copies the values, so later changes to the caller's Rect do not move the
        // outline.
        this.insets.set(insets);
        invalidateSelf();
    }

    public Path getPath() {
        Rect bounds = getBounds();
        RectF outline = new RectF(bounds);
        if (containerBackground) {
            // For bounds (0,0,200,100) and insets of 10 on each side, the outline is
            // (10,10,190,90).
            outline.set(bounds.left + insets.left, bounds.top + insets.top, bounds.right - insets.right, bounds.bottom - insets.bottom);
        }
        Path path = new Path();
        path.addRoundRect(outline, cornerRadius, cornerRadius, Path.Direction.CW);
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(getPath(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave pixels uncovered, so the drawable never reports itself opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
