/*
 * Maps animation progress onto opacity: the percent value moves linearly from the start figure to
 * the end figure and is scaled to Android's 0–1 alpha.
 */
package animation;

import android.view.animation.Transformation;

/** Fades between two opacities given in percent. */
public final class AlphaFadeAnimation extends MappedAnimation {
	public static int DIRECTION_Y = 1;

	private int from;
	private int to;

	public AlphaFadeAnimation(int from, int to, int pivotX, int pivotY, int direction) {
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Worked number: from 20 to 80 at time 0.5 gives (20 + 60 × 0.5) / 100 = 0.5.
		t.setAlpha((from + (to - from) * interpolatedTime) / 100f);
	}
}
