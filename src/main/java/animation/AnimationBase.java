/*
 * Holds what every widget animation shares: the target widget, an optional property animator, and
 * the mapping from a keyframe step's timing code to an Android interpolator. Subclasses implement
 * startAnimations to play a keyframe table.
 */
package animation;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;

/**
 * Base of the widget animations: the animated widget, the keyframe run and, where a subclass
 * drives a property animator, that animator (started and cancelled by AnimationUtil).
 */
public abstract class AnimationBase {
	protected LuaWidget widget;
	/**
	 * Stays null unless a subclass sets it, and getAnimator returns it as it is.
	 */
	protected Animator animator;

	public abstract void startAnimations(SparseArray animGroups, boolean animate, Object animationConfig, Object callbacks);

	/**
	 * The interpolator of a step's timing function: 1 ease-in, 2 ease-out, 3 ease-in-out, anything
	 * else (0 when the step has none) linear.
	 */
	Interpolator getInterpolator(int type) {
		// A fresh interpolator is made on every call, so no two segments share one instance.
		switch (type) {
		case 1:
			return new AccelerateInterpolator();
		case 2:
			return new DecelerateInterpolator();
		case 3:
			return new AccelerateDecelerateInterpolator();
		default:
			return new LinearInterpolator();
		}
	}

	public Animator getAnimator() {
		return animator;
	}
}
