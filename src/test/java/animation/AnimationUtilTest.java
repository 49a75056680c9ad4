/*
 * Robolectric tests for AnimationUtil. createAnimation is checked by sampling each Animation it
 * builds halfway through, on a fixed 100 px view inside a 200 px parent. parseSteps is checked by
 * walking what it returns: a SparseArray of property groups, each group a TreeMap from step
 * percent to a SparseArray of AnimationKeyframe. A UKONNECT activity is built before each test.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {
	private UKONNECT activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(UKONNECT.class).setup().get();
	}

	/**
	 * Builds a LuaTable from alternating keys and values; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
	static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2)
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		return table;
	}

	/** The transformation half way through, for a 100 px view in a 200 px parent. */
	private static float[] halfWay(Animation anim) {
		// Fixed sizes make the expected translations exact, and setStartTime(0) lets the sample
		// time be worked out from the offset and the duration alone.
		anim.initialize(100, 100, 200, 200);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		anim.getTransformation(anim.getStartOffset() + anim.getDuration() / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// Matrix indices 2, 5 and 0 hold the x translation, the y translation and the x scale. A
		// scale of 0.5 with a 25 px shift means the pivot is at 50, the centre of the 100 px view:
		// (1 - 0.5) * 50 = 25.
		return new float[] { m[2], m[5], m[0], t.getAlpha() };
	}

	@Test
	public void createAnimationGivesTheNamedTransition() {
		// action: translate x, translate y, scale x, alpha, half way through
		float[][] expected = { null, { 0, -100, 1, 1 }, { 100, 0, 1, 1 }, { -100, 0, 1, 1 }, { 100, 0, 1, 1 },
				{ -100, 0, 1, 1 }, { 25, 25, .5f, .5f }, { 50, 0, .5f, .5f }, { 0, 100, 1, 1 },
				{ 0, 50, .5f, .5f }, null, null, null, { 25, 25, .5f, 1 } };
		for (int action = 1; action <= 13; action++) {
			Animation anim = AnimationUtil.createAnimation(action, false);
			// Actions 1 to 5 and 8 run for 800 ms; every other action runs for 400 ms.
			boolean slow = action <= 5 || action == 8;
			assertEquals("action " + action, slow ? 800 : 400, anim.getDuration());
			assertTrue(anim.getInterpolator() instanceof LinearInterpolator);
			if (expected[action] != null)
				assertTrue("action " + action + " " + Arrays.toString(halfWay(anim)),
						Arrays.equals(expected[action], halfWay(anim)));
		}
		// Action 10 is not sampled; the test only checks that its AnimationSet holds two
		// animations.
		assertEquals(2, ((AnimationSet) AnimationUtil.createAnimation(10, false)).getAnimations().size());
		for (int action = 11; action <= 12; action++) {
			AnimationSet flip = (AnimationSet) AnimationUtil.createAnimation(action, true);
			assertTrue(flip.getAnimations().get(0) instanceof ScaleAnimation);
			assertTrue(flip.getAnimations().get(1) instanceof Rotate3dAnimation);
			// Both flip sets put a ScaleAnimation first; action 12 starts 400 ms late and action
			// 11 starts at once.
			assertEquals(action == 12 ? 400 : 0, flip.getStartOffset());
		}
		// Codes 0 and 14 lie outside 1..13 and still get an AlphaAnimation whose alpha stays at 1.
		for (int other : new int[] { 0, 14 }) {
			Animation still = AnimationUtil.createAnimation(other, false);
			assertTrue(still instanceof AlphaAnimation);
			assertEquals(1f, halfWay(still)[3], 0);
		}
	}

	@Test
	public void parseStepsGivesThePropertyGroups() {
		// Only step 0 has a stepConfig, so only its keyframes get timing function 3; the keyframe
		// at step 50 reads 0.
		LuaTable steps = table(
				"0", table("height", 10.0, "width", "20%", "visibility", true, "stepConfig", table("timingFunction", 3.0)),
				"50", table("height", 30.0, "width", 30.0, "visibility", true),
				"100", table("height", 50.0, "width", 40.0, "visibility", false, "top", 5.0, "backgroundColor", "ff0000"));
		SparseArray groups = (SparseArray) AnimationUtil.parseSteps(steps);
		// Eighteen groups come back although only five properties are given: group 2 exists and
		// has no keyframes.
		assertEquals(18, groups.size());
		TreeMap height = (TreeMap) groups.get(0);
		assertEquals(Arrays.asList(0f, 50f, 100f), Arrays.asList(height.keySet().toArray()));
		AnimationKeyframe first = (AnimationKeyframe) ((SparseArray) height.get(0f)).get(0);
		assertEquals(10f, first.value, 0);
		assertEquals(0, first.propertyName);
		assertEquals(3, first.interpolatorType);
		assertEquals(0, ((AnimationKeyframe) ((SparseArray) height.get(50f)).get(0)).interpolatorType);
		// Width "20%" keeps only its number, 20, in value.
		assertEquals(20f, ((AnimationKeyframe) ((SparseArray) ((TreeMap) groups.get(1)).get(0f)).get(1)).value, 0);
		// Visibility false becomes 0 and true becomes 1 in group 20.
		assertEquals(0f, ((AnimationKeyframe) ((SparseArray) ((TreeMap) groups.get(20)).get(100f)).get(20)).value, 0);
		assertEquals(1f, ((AnimationKeyframe) ((SparseArray) ((TreeMap) groups.get(20)).get(0f)).get(20)).value, 0);
		assertEquals(5f, ((AnimationKeyframe) ((SparseArray) ((TreeMap) groups.get(3)).get(100f)).get(3)).value, 0);
		// The hex string ff0000 is stored as the number 0xff0000.
		assertEquals(0xff0000, ((AnimationKeyframe) ((SparseArray) ((TreeMap) groups.get(29)).get(100f)).get(29)).value, 0);
		assertEquals(0, ((TreeMap) groups.get(2)).size());

		// A nil argument gives null rather than an error. Steps that lack "100" raise LuaError
		// with code 101.
		assertNull(AnimationUtil.parseSteps(LuaNil.nil));
		try {
			AnimationUtil.parseSteps(table("0", table("height", 10.0), "50", table("height", 20.0)));
			fail("no step 100");
		} catch (LuaError e) {
			assertEquals(101, e.code);
		}
	}
}
