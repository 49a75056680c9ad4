/*
 * Turns a view about its vertical centre line while pushing it away from the camera. The
 * constructor fixes the centre and depth from the view's current size, initialize creates the
 * Camera, and applyTransformation uses both on every frame, so initialize must run before the
 * first frame.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class DepthRotateAnimation extends Animation {
	private int mFromDegrees;
	private int mToDegrees;
	private int mCenterX;
	private int mCenterY;
	private float mDepth;
	private Camera mCamera;

	public DepthRotateAnimation(View view, int from, int to) {
		mFromDegrees = from;
		mToDegrees = to;
		if (view != null) {
			mCenterX = (int) ((view.getWidth() / 2) + 0.5f);
			mCenterY = (int) ((view.getHeight() / 2) + 0.5f);
			mDepth = 310.0F;
		}
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final float mFrom = mFromDegrees;
		// Angle and depth both scale with interpolatedTime: from 0 to 90 at time 0.5 gives 45
		// degrees at depth 155. The centre uses integer halving, so width 101 gives 50, plus 0.5,
		// truncated back to 50.
		float degrees = mFrom + ((mToDegrees - mFrom) * interpolatedTime);
		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final float depth = mDepth * interpolatedTime;
		final Matrix matrix = transformation.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}
}
