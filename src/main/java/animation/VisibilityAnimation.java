package animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Shows (1) or hides (0) a widget when its segment ends. */
public final class VisibilityAnimation extends Animation implements InterpolatedAnimation {
	private LuaWidget widget;
	private int visible;
	private Interpolator mInterpolator;
	private Interpolator mMappedInterpolator;

	public VisibilityAnimation(LuaWidget widget, int visible) {
		this.widget = widget;
		this.visible = visible;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// An ended segment is not written again, so the fill state at the end of a run stays.
		if (hasEnded())
			return;
		if (interpolatedTime >= 1f)
			widget.setVisible(visible);
	}

	@Override
	public void resetStartOffset(long dur_time) {
		setStartOffset(0);
	}

	public void mapInterpolator(Interpolator inp) {
		this.mInterpolator = inp;
		Interpolator dA = ((mInterpolator instanceof LinearInterpolator) ? new LinearInterpolatorCompat()
				: ((mInterpolator instanceof AccelerateInterpolator) ? new DecelerateInterpolator()
						: ((mInterpolator instanceof DecelerateInterpolator) ? new AccelerateInterpolator()
								: ((mInterpolator instanceof LinearInterpolatorCompat) ? new LinearInterpolator()
										: ((mInterpolator instanceof AccelerateDecelerateInterpolator) ? new SmoothInterpolator()
												: new LinearInterpolatorCompat())))));
		this.mMappedInterpolator = dA;
	}

	@Override
	public Interpolator getOriginalInterpolator() {
		return this.mInterpolator;
	}

	@Override
	public Interpolator getMappedInterpolator() {
		return this.mMappedInterpolator;
	}

	@Override
	public long getStartDelay() {
		return getStartOffset();
	}

	@Override
	public Animation getAnimation() {
		return this;
	}
}
