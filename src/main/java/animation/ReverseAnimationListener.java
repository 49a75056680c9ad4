/*
 * Chains the sets of a backward pass. Each listener holds its set's index and, when that set ends,
 * starts the set just before it; after index 0 it hands over to StartAnimationTask.passEnded.
 */
package animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/** Runs the sets of a backward pass from last to first. */
final class ReverseAnimationListener implements Animation.AnimationListener {
	private final WidgetAnimator animator;
	private final int iterator;
	private final View view;
	private final SparseArray animSets;
	private final boolean fwd;

	ReverseAnimationListener(WidgetAnimator animator, int iterator, View view, SparseArray animSets, boolean fwd) {
		this.animator = animator;
		this.iterator = iterator;
		this.view = view;
		this.animSets = animSets;
		this.fwd = fwd;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A run that has been ended or cancelled stops the chain here.
		if (!animator.getAnimator().isStarted())
			return;
		// With three sets, the pass runs indexes 2, 1 and 0, and then ends.
		if (iterator - 1 >= 0)
			animator.startAnimationSet(view, animSets, iterator - 1, fwd);
		else
			StartAnimationTask.passEnded(animator, animSets, fwd);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
