/*
 * Computes cos((t+1)π)/2 + 0.5, so input 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
 */
package animation;

import android.view.animation.Interpolator;

/** Slow at both ends and fast in the middle: the mirror of AccelerateDecelerateInterpolator. */
public final class SmoothInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
	}
}
