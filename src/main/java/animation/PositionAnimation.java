/*
 * Translates the drawn widget by replacing the transformation matrix with a straight-line move
 * from (fromX, fromY) to (toX, toY), scaled by the interpolated time.
 */
package animation;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Moves a widget's drawn content by an offset, positive to the right and down, through the
 * transformation's matrix as ScrollOffsetAnimation does, so that the next segment starts where it
 * ends.
 */
public final class PositionAnimation extends MappedAnimation {
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;

	public PositionAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With fromX 0, toX 100 and interpolated time 0.25, the x shift is 25. setTranslate
		// overwrites the matrix rather than adding to it.
		t.getMatrix().setTranslate(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime);
	}
}
