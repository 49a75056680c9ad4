package animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Animates a widget's layout weight. */
public final class WidthAnimation extends Animation implements InterpolatedAnimation {
	private LuaWidget widget;
	private int from;
	private int to;
	private Interpolator mInterpolator;
	private Interpolator mMappedInterpolator;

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
		widget.setWeight(from + (to - from) * interpolatedTime);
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
