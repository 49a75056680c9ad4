/*
 * Rotates a view in 3D about one axis by interpolating between two angles, around the view's
 * centre or an explicit pivot. Through InterpolatedAnimation, mapInterpolator stores the
 * interpolator it is given together with a counterpart chosen by type, and the getters return both
 * along with the start offset as the start delay.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

///////////////////////////////////////////////////////////////////////////////
//	Rotate3dAnimation
///////////////////////////////////////////////////////////////////////////////

public final class Rotate3dAnimation extends Animation implements InterpolatedAnimation {
	public static int DIRECTION_X = 0;
	public static int DIRECTION_Y = 1;
	private static int DIRECTION_Z = 2;

	// adjusted as per indicated direction.
	private int direction = DIRECTION_Y;

	// X and Y axis remain constant.
	private int pivotX = -1;
	/**
	 * Both pivots at -1 mean rotate about the computed centre; the six-argument constructor
	 * replaces them with the values it is given.
	 */
	private int pivotY = -1;

	private int mFromDegrees;
	private int mToDegrees;
	private int centerY;
	private int centerX;
	private Interpolator mInterpolator;
	private Interpolator mMappedInterpolator;

	public Rotate3dAnimation(int from, int to) {
		mFromDegrees = from;
		mToDegrees = to;
		// The centre is half of ae() and af() on the activity context; without a context it stays
		// at 0,0.
		KonyMain oApp = KonyMain.getActContext();
		if (oApp != null) {
			centerX = oApp.ae() / 2;
			centerY = oApp.af() / 2;
		}
	}

	public Rotate3dAnimation(View view, int from, int to) {
		mFromDegrees = from;
		mToDegrees = to;
		if (view != null) {
			// The centre comes from the measured size, not the laid-out size, so the view needs
			// measuring first; an unmeasured view gives a 0,0 centre.
			centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5f);
			centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5f);
		}
	}

	public Rotate3dAnimation(View view, int from, int to, int pX, int pY,
			int direction) {
		mFromDegrees = from;
		mToDegrees = to;
		if (view != null) {
			centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5f);
			centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5f);
		}
		this.direction = direction;
		this.pivotX = pX;
		this.pivotY = pY;
	}

	@Override
	public void resetStartOffset(long dur_time) {
		// The argument is ignored; the offset always drops to 0.
		setStartOffset(0);
	}

	public void mapInterpolator(Interpolator inp) {
		this.mInterpolator = inp;
		// Mapping by type: linear and LinearInterpolatorCompat swap, accelerate and decelerate
		// swap, accelerate-decelerate maps to SmoothInterpolator, and anything else, null
		// included, maps to LinearInterpolatorCompat.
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
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final float mFrom = mFromDegrees;
		float degrees = mFrom + ((mToDegrees - mFrom) * interpolatedTime);
		// A new Camera every frame means nothing carries over between frames. DIRECTION_Z is
		// private, so a Z turn needs direction 2 passed to the constructor; any other value leaves
		// the matrix unrotated.
		final Camera camera = new Camera();
		final Matrix matrix = transformation.getMatrix();

		camera.save();
		if (direction == DIRECTION_Y)
			camera.rotateY(degrees);
		else if (direction == DIRECTION_X)
			camera.rotateX(degrees);
		else if (direction == DIRECTION_Z)
			camera.rotateZ(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Now correct all relative-location values.
		float xpos;
		float ypos;
		// The centre is used only when both pivots are -1; if just one is -1, the pair is used as
		// given and -1 becomes a real coordinate.
		if (this.pivotX == -1 && this.pivotY == -1) {
			matrix.preTranslate(-centerX, -centerY);
			xpos = centerX;
			ypos = centerY;
		} else {
			matrix.preTranslate(-this.pivotX, -this.pivotY);
			xpos = this.pivotX;
			ypos = this.pivotY;

		}

		matrix.postTranslate(xpos, ypos);
	}

	@Override
	public Animation getAnimation() {
		return this;
	}
}
