package animation;

import android.view.animation.Interpolator;

/** Linear timing, kept apart from LinearInterpolator so that mapInterpolator can tell the two. */
public final class LinearInterpolatorCompat implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return input;
	}
}
