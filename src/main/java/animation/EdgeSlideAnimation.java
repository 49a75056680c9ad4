/*
 * Resizes the widget on each animation frame: the stored width and height pairs are interpolated
 * linearly and written through the LuaWidget setters.
 */
package animation;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Animates a widget's width (the X pair) and height (the Y pair) in pixels; a pair that is 0 to 0
 * leaves its axis alone.
 */
public final class EdgeSlideAnimation extends MappedAnimation {
	private LuaWidget widget;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;

	public EdgeSlideAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
		this.widget = widget;
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// An ended segment is not written again, so the fill state at the end of a run stays.
		if (hasEnded())
			return;
		if (fromX != 0 || toX != 0)
			widget.setWidth((int) (fromX + (toX - fromX) * interpolatedTime));
		if (fromY != 0 || toY != 0)
			widget.setHeight((int) (fromY + (toY - fromY) * interpolatedTime));
	}
}
