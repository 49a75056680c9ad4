package animation;

import android.util.SparseArray;

/**
 * Starts one pass of a keyframe run: the sets in key order, or from last to first when the
 * direction is not the default (0).
 */
final class StartAnimationTask implements Runnable {
	private final WidgetAnimator animator;
	private final SparseArray animSets;

	StartAnimationTask(WidgetAnimator animator, SparseArray animSets) {
		this.animator = animator;
		this.animSets = animSets;
	}

	@Override
	public void run() {
		// Fires on the first pass only; the callback is cleared once fired.
		WidgetAnimator.fireStartCallback(animator);
		if (animator.direction == 0)
			animator.startAnimationSet(animator.widgetView, animSets, 0, true);
		else
			animator.startAnimationSet(animator.widgetView, animSets, animSets.size() - 1, false);
	}

	/**
	 * After the last set of a pass: counts the pass and starts the next one, or ends the run with
	 * the fill mode (0 brings the original geometry back, any other keeps the last values reached).
	 */
	static void passEnded(WidgetAnimator animator, SparseArray animSets, boolean fwd) {
		animator.iterationCount--;
		WidgetAnimator.fireIterationCallback(animator);
		if (animator.iterationCount > 0) {
			// Posted so that the finished set is cleared from the view before it runs again.
			animator.widgetView.post(new StartAnimationTask(animator, animSets));
			return;
		}
		if (animator.fillMode == 0) {
			animator.resetToOriginal();
		} else {
			WidgetAnimator.applyKeyframeValues(animator, animator.animationGroups, fwd ? 0 : 1);
			WidgetAnimator.resetIfOversized(animator);
		}
		WidgetAnimator.fireEndCallback(animator);
	}
}
