/*
 * Checks that a widget's keyframe animation produces the right geometry, visibility and callbacks
 * as the main looper's clock moves on under Robolectric. Each test builds a fresh WidgetAnimator
 * through run, which parses a step table with AnimationUtil.parseSteps and starts it with a config
 * table and three Count callbacks. idle then plays the frames. The asserts read the view's layout
 * params, visibility, scroll and current animation transform, and the Count fields, which record
 * how often and with what each callback fired.
 */
package animation;

import static animation.AnimationUtilTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetAnimatorTest {
	private View view;
	private LuaWidget widget;
	/**
	 * JUnit makes a new instance for each test, so the counts start at zero every time; run passes
	 * them as animationStart, animationIterationEnd and animationEnd.
	 */
	private final Count start = new Count(), iteration = new Count(), end = new Count();

	/**
	 * Script function that counts its calls and keeps the first argument of the latest one; it
	 * needs at least one argument, as an empty args array throws at args[0].
	 */
	static class Count extends Function {
		int calls;
		Object arg;

		@Override
		public Object[] execute(Object[] args) {
			calls++;
			arg = args[0];
			return null;
		}
	}

	/** A 100 x 100 widget in a laid-out 400 x 800 parent. */
	@Before
	public void layOut() {
		UKONNECT activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
		FrameLayout parentView = new FrameLayout(activity);
		view = new View(activity);
		parentView.addView(view, new FrameLayout.LayoutParams(100, 100));
		activity.setContentView(parentView, new ViewGroup.LayoutParams(400, 800));
		// Draining the looper lets the layout pass run, so the parent really measures 400 x 800
		// before any percentage is resolved against it.
		shadowOf(Looper.getMainLooper()).idle();
		LuaWidget parent = new LuaWidget();
		parent.Mo = parentView;
		widget = new LuaWidget();
		widget.Mo = view;
		widget.ahv = parent;
	}

	/** Runs the main looper for ms of its clock; each animation frame moves the clock on. */
	private static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop ends on the looper's clock rather than wall time, so a run plays the same on
		// any machine.
		long target = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < target) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			// A next time of zero means nothing is queued; then, or when the next task lies past
			// the target, the clock jumps straight to the target, otherwise the due task runs
			// alone so the frames it posts are seen in turn.
			if (next == 0 || next > target)
				looper.idleFor(Duration.ofMillis(target - SystemClock.uptimeMillis()));
			else
				looper.runOneTask();
		}
	}

	/** Height 10%, 20%, 50% and width 10%, 20%, 50% of the parent; hidden at the last step. */
	private WidgetAnimator run(Object config) {
		// Against the 400 x 800 parent this gives heights of 80, 160 and 400 px and widths of 40,
		// 80 and 200 px.
		return run(table("0", table("height", 10.0, "width", 10.0, "visibility", true),
				"50", table("height", 20.0, "width", 20.0, "visibility", true),
				"100", table("height", 50.0, "width", 50.0, "visibility", false)), config);
	}

	private WidgetAnimator run(LuaTable steps, Object config) {
		WidgetAnimator animator = new WidgetAnimator(widget);
		animator.startAnimations((SparseArray) AnimationUtil.parseSteps(steps), true, config,
				table("animationStart", start, "animationIterationEnd", iteration, "animationEnd", end));
		return animator;
	}

	private int height() {
		return view.getLayoutParams().height;
	}

	@Test
	public void runsTheSetsInOrderAfterTheDelayAndKeepsTheEndValues() {
		// Worked timing: a 500 ms delay plus two 1000 ms iterations end at 2500 ms. At 400 ms
		// nothing has started; at 800 ms the run is 300 ms in, inside the first set; at 1100 ms it
		// is 600 ms in, inside the second. fillMode 1 keeps the last step: 400 px high, 200 px
		// wide and hidden.
		WidgetAnimator animator = run(table("duration", 1000.0, "delay", 500.0, "fillMode", 1.0, "iterationCount", 2.0));
		idle(400);
		assertEquals(0, start.calls);
		idle(400);
		assertEquals(1, start.calls);
		assertTrue("first set: 80 to 160 px, was " + height(), height() > 80 && height() < 160);
		idle(300);
		assertTrue("second set: 160 to 400 px, was " + height(), height() > 160 && height() < 400);
		idle(3000);
		assertEquals(1, start.calls);
		assertEquals(2, iteration.calls);
		assertEquals(1, end.calls);
		assertSame(animator, end.arg);
		assertEquals(400, height());
		assertEquals(200, view.getLayoutParams().width);
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void defaultFillModeBringsTheOriginalGeometryBack() {
		// Without fillMode the asserts expect the 100 x 100 params back once the single 600 ms
		// iteration ends.
		run(table("duration", 600.0));
		idle(300);
		assertTrue(height() > 80);
		idle(2000);
		assertEquals(1, end.calls);
		assertEquals(1, iteration.calls);
		assertEquals(100, height());
		assertEquals(100, view.getLayoutParams().width);
	}

	@Test
	public void iterationCountZeroRunsWithoutEnd() {
		// Over 3000 ms, seven 400 ms cycles, the asserts expect one start callback, no iteration
		// or end callback, and the animation still attached.
		run(table("duration", 400.0, "iterationCount", 0.0));
		idle(3000);
		assertEquals(1, start.calls);
		assertEquals(0, iteration.calls);
		assertEquals(0, end.calls);
		assertNotNull(view.getAnimation());
	}

	@Test
	public void otherDirectionRunsTheSetsFromLastToFirst() {
		// Direction 1 plays the sets backwards, so fillMode 1 finally keeps step 0: 80 px high and
		// visible.
		run(table("duration", 1000.0, "direction", 1.0, "fillMode", 1.0));
		idle(250);
		assertTrue("last set first: 160 to 400 px, was " + height(), height() > 160 && height() < 400);
		idle(500);
		assertTrue("then the first: 80 to 160 px, was " + height(), height() > 80 && height() < 160);
		idle(2000);
		assertEquals(1, end.calls);
		assertEquals(80, height());
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	/** Where the widget's content is drawn: its animation's translation less its scroll; NaN before it is drawn. */
	private float drawnY() {
		if (view.getAnimation() == null || !view.getAnimation().isInitialized())
			return Float.NaN;
		Transformation t = new Transformation();
		view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// Subtracting the scroll lets a move made by scrolling count as well.
		return m[Matrix.MTRANS_Y] - view.getScrollY();
	}

	@Test
	public void aLaterFirstStepLeadsInFromTheCurrentPositionAndHandsOverWithoutAJump() {
		// Bottom 10% and 20% of 800 less the 100 px height: from -100 to -20 by the first step, then to 60.
		run(table("50", table("bottom", 10.0), "100", table("bottom", 20.0)), table("duration", 1000.0));
		idle(20);
		float last = drawnY();
		assertTrue("lead-in from the widget's place, was " + last, last < -90);
		// 55 frames of 17 ms cover 935 ms; each drawn frame must lie under 8 px from the last
		// drawn one, which catches a jump where the lead-in hands over to the first step.
		for (int frame = 0; frame < 55; frame++) {
			idle(17);
			float y = drawnY();
			assertTrue("from " + last + " to " + y, Float.isNaN(y) || Math.abs(y - last) < 8);
			last = Float.isNaN(y) ? last : y;
		}
		assertTrue("on to 60, was " + last, last > 40);
		idle(2000);
		assertEquals(1, end.calls);
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void aStepPlaysTheTimingItNames() {
		// Height 100 to 300 px; a quarter of the way through.
		for (double timing : new double[] { 1.0, 2.0 }) {
			run(table("0", table("height", 12.5, "stepConfig", table("timingFunction", timing)), "100", table("height", 37.5)),
					table("duration", 1000.0));
			idle(250);
			// A linear run would be at 150 px after 250 ms; timing 1 must stay under 125 px and
			// timing 2 pass 175 px.
			assertTrue("timing " + timing + ", was " + height(), timing == 1.0 ? height() < 125 : height() > 175);
			// Each run finishes before the next starts, so the two animators on the one widget
			// never overlap.
			idle(2000);
		}
	}

	@Test
	public void cancelAnimatorsStopsARunWhereItIsAndStartAnimatorsRunsItAgain() {
		WidgetAnimator animator = run(table("duration", 1000.0, "fillMode", 1.0, "iterationCount", 2.0));
		idle(300);
		AnimationUtil.cancelAnimators(animator);
		int stopped = height();
		assertTrue(stopped > 80 && stopped < 160);
		idle(3000);
		assertEquals(stopped, height());
		assertEquals(0, iteration.calls);
		assertEquals(0, end.calls);
		// Restarting the same animator plays both iterations to the end, so fillMode 1 leaves 400
		// px.
		AnimationUtil.startAnimators(animator);
		idle(3000);
		assertEquals(2, iteration.calls);
		assertEquals(1, end.calls);
		assertEquals(400, height());
	}

	@Test
	public void noKeyframesStartNothing() {
		new WidgetAnimator(widget).startAnimations(new SparseArray(), true, LuaNil.nil, table("animationStart", start));
		idle(3000);
		assertEquals(0, start.calls);
		assertEquals(100, height());
	}
}
