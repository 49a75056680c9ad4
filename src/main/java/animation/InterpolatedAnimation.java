/*
 * A contract for keyframe segment animations: duration and start offset set the timing,
 * mapInterpolator stores an interpolator pair, and getAnimation exposes the Android Animation so
 * it can be grouped into sets.
 */
package animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * An Animation that keyframe runs can group by start delay and play forwards or backwards with
 * its original interpolator; the mapped one is its mirror.
 */
public interface InterpolatedAnimation {
	void setDuration(long duration);

	void setStartOffset(long offset);

	void mapInterpolator(Interpolator inp);

	void resetStartOffset(long dur_time);

	long getStartDelay();

	Animation getAnimation();

	Interpolator getMappedInterpolator();

	Interpolator getOriginalInterpolator();
}
