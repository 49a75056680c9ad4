/*
 * A TranslateAnimation that also records an interpolator and a counterpart chosen from its type,
 * exposing both, its start offset and itself through InterpolatedAnimation.
 */
package animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/** Moves the drawn widget by a pixel offset, positive to the right and down. */
public final class ScrollOffsetAnimation extends TranslateAnimation implements InterpolatedAnimation {
	private Interpolator mInterpolator;
	private Interpolator mMappedInterpolator;

	public ScrollOffsetAnimation(int fromX, int toX, int fromY, int toY) {
		// The arguments arrive as fromX, toX, fromY, toY, the order of TranslateAnimation's
		// absolute-pixel constructor. PositionAnimation instead takes both from values first.
		super(fromX, toX, fromY, toY);
	}

	@Override
	public void resetStartOffset(long dur_time) {
		// The passed duration is ignored and the offset always becomes 0.
		setStartOffset(0);
	}

	public void mapInterpolator(Interpolator inp) {
		this.mInterpolator = inp;
		// Accelerate and decelerate swap, the two linear types swap, and ease-in-out becomes
		// SmoothInterpolator. Anything else, null included, maps to LinearInterpolatorCompat, the
		// same pairing MappedAnimation uses.
		this.mMappedInterpolator = ((mInterpolator instanceof LinearInterpolator) ? new LinearInterpolatorCompat()
				: ((mInterpolator instanceof AccelerateInterpolator) ? new DecelerateInterpolator()
						: ((mInterpolator instanceof DecelerateInterpolator) ? new AccelerateInterpolator()
								: ((mInterpolator instanceof LinearInterpolatorCompat) ? new LinearInterpolator()
										: ((mInterpolator instanceof AccelerateDecelerateInterpolator) ? new SmoothInterpolator()
												: new LinearInterpolatorCompat())))));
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
