/*
 * Sets the widget's weight on every frame, between the segment's from and to values.
 */
package animation;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Animates a widget's layout weight. */
public final class WidthAnimation extends MappedAnimation {
	private LuaWidget widget;
	private int from;
	private int to;

	public WidthAnimation(LuaWidget widget, int from, int to) {
		this.widget = widget;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// An ended segment is not written again, so the fill state at the end of a run stays.
		if (hasEnded())
			return;
		// The weight is computed as a float, so going from 1 to 3 at interpolated time 0.5 gives
		// 2.0.
		widget.setWeight(from + (to - from) * interpolatedTime);
	}
}
