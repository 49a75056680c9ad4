/*
 * Each set of a pass gets one of these listeners, holding the set's index. When the set ends, the
 * listener starts the next set through WidgetAnimator, and after the last set it hands over to
 * StartAnimationTask.passEnded.
 */
package animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/** Runs the sets of a forward pass one after another. */
final class ChainedAnimationListener implements Animation.AnimationListener {
	private final WidgetAnimator animator;
	private final int iterator;
	private final SparseArray animSets;
	private final View view;
	private final boolean fwd;

	ChainedAnimationListener(WidgetAnimator animator, int iterator, SparseArray animSets, View view, boolean fwd) {
		this.animator = animator;
		this.iterator = iterator;
		this.animSets = animSets;
		this.view = view;
		this.fwd = fwd;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A property animator that is no longer started means the run was stopped, so no further
		// sets begin.
		if (!animator.getAnimator().isStarted())
			return;
		// With three sets, the listener of set 2 finds 3 < 3 false and ends the pass.
		if (iterator + 1 < animSets.size())
			animator.startAnimationSet(view, animSets, iterator + 1, fwd);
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
