package animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/** Fades between two opacities given in percent. */
public final class AlphaFadeAnimation extends Animation implements InterpolatedAnimation {
	public static int DIRECTION_Y = 1;

	private int from;
	private int to;
	private Interpolator mInterpolator;
	private Interpolator mMappedInterpolator;

	public AlphaFadeAnimation(int from, int to, int pivotX, int pivotY, int direction) {
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.setAlpha((from + (to - from) * interpolatedTime) / 100f);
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
