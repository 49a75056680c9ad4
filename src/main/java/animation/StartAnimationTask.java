/*
 * Drives a keyframe run. runAnimator returns an animator whose started state marks the run as
 * live; starting it posts this task after the delay. Each pass then runs set by set until
 * passEnded either posts a fresh task for the next pass or ends the animator and applies the fill
 * mode. Every step checks isStarted first, so ending the animator halts the chain.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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

	/**
	 * The animator of a run: started, it waits the delay and starts the first pass; it runs until
	 * the run ends. Cancelled, the run stops where it is.
	 */
	static Animator runAnimator(final WidgetAnimator animator, SparseArray animSets, final int delay) {
		final StartAnimationTask task = new StartAnimationTask(animator, animSets);
		ObjectAnimator run = new ObjectAnimator();
		run.setFloatValues(0f, 1f);
		// A duration of Long.MAX_VALUE keeps the animator started until end or cancel is called.
		run.setDuration(Long.MAX_VALUE);
		run.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator run) {
				animator.widgetView.postDelayed(task, delay);
			}

			@Override
			public void onAnimationEnd(Animator run) {
				// Drops a pass still waiting out its delay and removes the view animation that is
				// running.
				animator.widgetView.removeCallbacks(task);
				animator.widgetView.clearAnimation();
			}
		});
		return run;
	}

	@Override
	public void run() {
		// The run has ended or was cancelled.
		if (!animator.getAnimator().isStarted())
			return;
		// Fires on the first pass only; the callback is cleared once fired.
		WidgetAnimator.fireStartCallback(animator);
		// Direction 0 starts at index 0 going forward; any other value starts at the last index
		// going backward.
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
		// With iterationCount 2, the first pass leaves 1 and starts another pass; the second
		// leaves 0 and ends the run.
		animator.iterationCount--;
		WidgetAnimator.fireIterationCallback(animator);
		if (animator.iterationCount > 0) {
			// Posted so that the finished set is cleared from the view before it runs again.
			animator.widgetView.post(new StartAnimationTask(animator, animSets));
			return;
		}
		// Ending first clears the started state, so pending listeners and tasks stop before the
		// fill values are written.
		animator.getAnimator().end();
		if (animator.fillMode == 0) {
			animator.resetToOriginal();
		} else {
			WidgetAnimator.applyKeyframeValues(animator, animator.animationGroups, fwd ? 0 : 1);
			WidgetAnimator.resetIfOversized(animator);
		}
		WidgetAnimator.fireEndCallback(animator);
	}
}
