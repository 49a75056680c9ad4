package animation;

import android.view.View;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Moves a widget's content by scrolling its view to the negated offset, as applyKeyframeValues
 * does; an axis that goes from 0 to 0 keeps its scroll.
 */
public final class PositionAnimation extends MappedAnimation {
	private LuaWidget widget;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;

	public PositionAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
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
		View view = widget.getWidget();
		int x = (fromX != 0 || toX != 0) ? -(int) (fromX + (toX - fromX) * interpolatedTime) : view.getScrollX();
		int y = (fromY != 0 || toY != 0) ? -(int) (fromY + (toY - fromY) * interpolatedTime) : view.getScrollY();
		view.scrollTo(x, y);
	}
}
