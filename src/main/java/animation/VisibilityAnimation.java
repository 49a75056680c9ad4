/*
 * Applies a visibility change to the widget only on the final frame of its segment; earlier frames
 * change nothing.
 */
package animation;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Shows (1) or hides (0) a widget when its segment ends. */
public final class VisibilityAnimation extends MappedAnimation {
	private LuaWidget widget;
	private int visible;

	public VisibilityAnimation(LuaWidget widget, int visible) {
		this.widget = widget;
		this.visible = visible;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// An ended segment is not written again, so the fill state at the end of a run stays.
		if (hasEnded())
			return;
		// Frames before interpolated time 1 do nothing, so the widget switches once, when the
		// segment completes.
		if (interpolatedTime >= 1f)
			widget.setVisible(visible);
	}
}
