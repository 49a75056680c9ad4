/*
 * Checks, under Robolectric, the matrices built by Rotate3dAnimation, DepthRotateAnimation and
 * ScaleInterpolatedAnimation, and how each InterpolatedAnimation subclass pairs a given
 * interpolator with its mirror. Robolectric's Camera gives no 3D matrix, so the ProjectingCamera
 * shadow supplies a flat projection: a turn about one axis squeezes the other by the cosine of its
 * angle, and a z translation shrinks both by 576/(576+z). Every case goes through map, which runs
 * the animation linearly over 1000 ms and pushes one point through the resulting matrix, so
 * expected positions can be worked by hand.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterpolatedAnimationTest.ProjectingCamera.class)
public class InterpolatedAnimationTest {
	/** Where the point (x, y) of a 100 x 100 view is drawn at the given fraction of the animation. */
	private static float[] map(Animation anim, float fraction, float x, float y) {
		// Sets a 100 x 100 view inside a 200 x 200 parent, the size the expected points below are
		// worked against.
		anim.initialize(100, 100, 200, 200);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		// With start 0 and duration 1000, fraction 0.5 becomes time 500, which the linear
		// interpolator turns back into exactly 0.5.
		anim.getTransformation((long) (fraction * 1000), t);
		float[] point = { x, y };
		// mapPoints rewrites the array in place, so the returned array holds the drawn position.
		t.getMatrix().mapPoints(point);
		return point;
	}

	private static View view() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		return view;
	}

	/** Robolectric draws no 3D camera: this one projects a turn as a cosine squeeze and depth as a shrink. */
	@Implements(Camera.class)
	public static class ProjectingCamera {
		/**
		 * turn[0] and turn[1] sum degrees turned about X and Y and turn[2] sums z; x and y moves
		 * are dropped because only the squeeze and the shrink are projected.
		 */
		private float[] turn = new float[3];
		private float[] saved;

		@Implementation
		protected void save() {
			// Cloned so later turns leave the saved angles as they were.
			saved = turn.clone();
		}

		@Implementation
		protected void restore() {
			turn = saved;
		}

		@Implementation
		protected void rotateX(float degrees) {
			turn[0] += degrees;
		}

		@Implementation
		protected void rotateY(float degrees) {
			turn[1] += degrees;
		}

		@Implementation
		protected void translate(float x, float y, float z) {
			turn[2] += z;
		}

		@Implementation
		protected void getMatrix(Matrix matrix) {
			// At z = 0 depth is 1; pushed back 310 it is 576/886, about 0.65. A Y turn narrows x
			// and an X turn narrows y, e.g. 45° multiplies by 0.7071.
			float depth = 576f / (576f + turn[2]);
			matrix.setScale((float) Math.cos(Math.toRadians(turn[1])) * depth,
					(float) Math.cos(Math.toRadians(turn[0])) * depth);
		}
	}

	@Test
	public void rotationsTurnAboutTheViewCentre() {
		// Pivots of -1 turn about the centre (50, 50): halfway the turn is 45°, so x = 100 lands
		// on 50 + 50 × 0.7071 = 85.36, and at 90° every x collapses onto 50.
		Animation aboutY = new Rotate3dAnimation(view(), 0, 90, -1, -1, Rotate3dAnimation.DIRECTION_Y);
		assertEquals(100f, map(aboutY, 0, 100, 50)[0], 0.01);
		assertEquals(85.36f, map(aboutY, 0.5f, 100, 50)[0], 0.01);
		assertEquals(50f, map(aboutY, 1, 100, 50)[0], 0.01);
		assertEquals(50f, map(aboutY, 1, 50, 50)[0], 0.01);
		Animation aboutX = new Rotate3dAnimation(view(), 0, 90, -1, -1, Rotate3dAnimation.DIRECTION_X);
		float[] point = map(aboutX, 1, 100, 100);
		assertEquals(100f, point[0], 0.01);
		assertEquals(50f, point[1], 0.01);
		// A given pivot is turned about instead of the centre.
		assertEquals(0f, map(new Rotate3dAnimation(view(), 0, 90, 0, 0, Rotate3dAnimation.DIRECTION_Y), 1, 100, 50)[0], 0.01);

		// Pushed back 310 units at the end, turned from its from to its to.
		Animation depth = new DepthRotateAnimation(view(), 45, 0);
		// Turned 45° at the start with no depth, so it matches the halfway Y turn; at the end the
		// turn is 0 and only the depth shrink remains.
		assertEquals(85.36f, map(depth, 0, 100, 50)[0], 0.01);
		assertEquals(50f + 50f * 576f / 886f, map(depth, 1, 100, 50)[0], 0.01);
		assertEquals(50f, map(new DepthRotateAnimation(view(), 0, 90), 1, 100, 50)[0], 0.01);
	}

	@Test
	public void scaleGrowsAboutItsPivot() {
		// Halfway the x scale is 2 and the y scale 1.5, so about pivot (10, 10) the point (20, 20)
		// goes to 10 + 10 × 2 = 30 and 10 + 10 × 1.5 = 25.
		float[] point = map(new ScaleInterpolatedAnimation(1, 3, 1, 2, 10, 10), 0.5f, 20, 20);
		assertEquals(30f, point[0], 0.01);
		assertEquals(25f, point[1], 0.01);
	}

	@Test
	public void mapInterpolatorPairsEachCurveWithItsMirror() {
		// given[i] must map to an instance of mapped[i]: accelerate and decelerate swap, the two
		// linear classes swap, accelerate-decelerate becomes SmoothInterpolator and bounce falls
		// back to LinearInterpolatorCompat.
		Interpolator[] given = { new LinearInterpolator(), new AccelerateInterpolator(), new DecelerateInterpolator(),
				new LinearInterpolatorCompat(), new AccelerateDecelerateInterpolator(), new BounceInterpolator() };
		Class<?>[] mapped = { LinearInterpolatorCompat.class, DecelerateInterpolator.class, AccelerateInterpolator.class,
				LinearInterpolator.class, SmoothInterpolator.class, LinearInterpolatorCompat.class };
		for (int i = 0; i < given.length; i++) {
			// A Rotate3dAnimation built with a null view is included, so mapping has to work with
			// no view and no run of the animation.
			for (InterpolatedAnimation anim : new InterpolatedAnimation[] { new Rotate3dAnimation(null, 0, 1),
					new ScaleInterpolatedAnimation(1, 1, 1, 1, 0, 0), new ScrollOffsetAnimation(0, 1, 0, 1) }) {
				anim.mapInterpolator(given[i]);
				assertSame(given[i], anim.getOriginalInterpolator());
				assertSame(mapped[i], anim.getMappedInterpolator().getClass());
			}
		}
		assertEquals(0.3f, new LinearInterpolatorCompat().getInterpolation(0.3f), 0);
		Interpolator smooth = new SmoothInterpolator();
		assertEquals(0.5f, smooth.getInterpolation(0.5f), 1e-6);
		// SmoothInterpolator keeps 0.5 fixed yet lags at 0.2 and leads at 0.8, so between those
		// points it climbs faster than linear.
		assertTrue(smooth.getInterpolation(0.2f) < 0.2f && smooth.getInterpolation(0.8f) > 0.8f);
	}
}
