/*
 * Turns per-property keyframe tables from Lua into Android view animations for one widget and
 * plays them. startAnimations captures the widget's and parent's measured sizes and reads
 * duration, delay, fill mode, direction, iteration count and callbacks.
 * buildInterpolatedAnimations then makes one animation per segment between consecutive keyframe
 * times. These animations are grouped into AnimationSets by start delay and handed to
 * StartAnimationTask. startAnimationSet plays one set at a time and attaches a forward or reverse
 * listener that gets the set index. Static helpers apply keyframe values directly, restore the
 * captured geometry and invoke the Lua start, iteration and end callbacks.
 */
package animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class WidgetAnimator extends AnimationBase {
	/**
	 * Number of runs: 1 by default, Integer.MAX_VALUE when the configured count is 0.
	 */
	int iterationCount;
	/**
	 * Total run time in milliseconds, 2000 unless configured; keyframe times are percentages of
	 * it.
	 */
	private int animationDuration;
	View widgetView;
	/**
	 * Measured size of the parent widget, captured in startAnimations; the percentage values of
	 * the slide and scroll properties are scaled by these.
	 */
	int parentWidth = 0;
	int mParentHeight = 0;
	/**
	 * Milliseconds before the first animation set, passed to StartAnimationTask.runAnimator.
	 */
	private int delay;
	/**
	 * The widget's measured size when animations start; used for the scale pivot, as an offset for
	 * properties 5 and 6, and by resetToOriginal.
	 */
	int originalHeight;
	int originalWidth;
	private float originalWeight;
	/**
	 * Set from the animation config, 0 by default.
	 */
	int fillMode;
	int direction;
	
	/**
	 * Lua callback values; each may be null or LuaNil.nil, and the fire helpers skip both.
	 */
	Object iterationCallback;
	Object startCallback;
	Object endCallback;

	/**
	 * Maps a property id to a TreeMap that maps each keyframe time (a Float percentage) to a
	 * SparseArray of AnimationKeyframe, as passed to startAnimations.
	 */
	SparseArray animationGroups;
	
	/**
	 * Scratch offset, reset to 0 before each animation is built; buildAnimations sets it from the
	 * view's current scroll for the scroll-based properties.
	 */
	private int scrollOffset = 0;
	
	public WidgetAnimator(LuaWidget mWidget) {
		this.widget = mWidget;
	}

	/**
	 * Builds lead-in animations that start at offset 0 and run from the widget's current state to
	 * a keyframe's value. Each uses a linear interpolator and lasts for that keyframe's share of
	 * animationDuration. The loop covers each key except the last, so a map with one key yields
	 * nothing. animationStart is the property id, and unknown ids are skipped.
	 */
	private void buildAnimations(TreeMap animations, int animationStart, ArrayList<AnimationEntry> animationEntries) {
		Object[] mKeys = animations.keySet().toArray();
		AnimationEntry mAnimEntry;
		for (int i = 0; i < mKeys.length-1; ++i) {
			float time = (Float)mKeys[i];
			SparseArray mAnimClips = (SparseArray)animations.get(time);
			for(int j=0;j < mAnimClips.size();++j){
				float endValue = ((AnimationKeyframe) mAnimClips.get(mAnimClips.keyAt(j))).value;
				mAnimEntry = new AnimationEntry();
				Interpolator interpolator = new LinearInterpolator();
				scrollOffset = 0;
				// Time is a percentage: at 25 with animationDuration 2000, this gives
				// (25/100)*2000 = 500 ms.
				int intDuration = (int) ((time/100) * animationDuration);
				InterpolatedAnimation mInterpolatedAnimation = null;
				if (animationStart == 0) {
					// Property 0 starts from the view's current height and ends at endValue
					// percent of the parent height; for example, 50 of 800 gives 400.
					final int y = widgetView.getHeight();
					final int toValue = (int) ((endValue/100) * mParentHeight);
					mInterpolatedAnimation = new EdgeSlideAnimation(widget, 0 , y, 0, toValue);
					mInterpolatedAnimation.setDuration(intDuration);
					mInterpolatedAnimation.setStartOffset(0);
					mInterpolatedAnimation.mapInterpolator(interpolator);
				} else if (animationStart == 1) {
					final int x = widgetView.getWidth();
					final int toValue = (int) ((endValue/100) * parentWidth);
					mInterpolatedAnimation = new EdgeSlideAnimation(widget, x , 0, toValue, 0);
					mInterpolatedAnimation.setDuration(intDuration);
					mInterpolatedAnimation.setStartOffset(0);
					mInterpolatedAnimation.mapInterpolator(interpolator);
				} else if (animationStart == 2){
					// The weight ends at endValue percent of the current weight, truncated: 50 on
					// weight 2 gives 1. The start truncates too, so a weight of 0.5 starts at 0.
					int toValue = (int) ((endValue/100) * widget.getWeight());
					int fromValue = (int) (widget.getWeight());
					WidthAnimation mWidthAnimation = new WidthAnimation(widget, fromValue, toValue);
					mWidthAnimation.setDuration(intDuration);
					mWidthAnimation.setStartOffset(0);
					mWidthAnimation.mapInterpolator(interpolator);
					mInterpolatedAnimation = mWidthAnimation;
				}else if (animationStart == 3 || animationStart == 10) {
					// The start is the negated current vertical scroll; the end is a plain
					// percentage of the parent height and is not added to the start.
					scrollOffset = - widgetView.getScrollY();
					final int toValue = (int) ((endValue/100) * mParentHeight);
					final int scrollStartOffset = scrollOffset;
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(0, 0, scrollStartOffset, toValue);
					so.setDuration(intDuration);
					so.setStartOffset(0);
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (animationStart == 4 || animationStart == 9) {
					scrollOffset = - widgetView.getScrollX();
					final int scrollStartOffset = scrollOffset;
					// Unlike the vertical case, the horizontal end is the start offset plus the
					// percentage of the parent width.
					final int scrollFinalOffset = scrollOffset + (int) ((endValue/100) * parentWidth);
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(scrollStartOffset, scrollFinalOffset, 0, 0);
					so.setDuration(intDuration);
					so.setStartOffset(0);					
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (animationStart == 5) {
					scrollOffset = - widgetView.getScrollY();
					// Both ends are shifted by the original height: with height 100, parent 800
					// and value 50, the end is 400 - 100 = 300.
					final int scrollFinalOffset = (int) ((endValue/100) * mParentHeight - originalHeight);
					final int scrollStartOffset = scrollOffset - originalHeight;
					PositionAnimation spo = new PositionAnimation(widget, 0 , scrollStartOffset, 0, scrollFinalOffset);
					spo.setDuration(intDuration);
					spo.setStartOffset(0);
					spo.mapInterpolator(interpolator);
					mInterpolatedAnimation = spo;
				} else if (animationStart == 6) {
					scrollOffset = - widgetView.getScrollX();
					final int scrollStartOffset = scrollOffset - originalWidth;
					final int scrollFinalOffset = scrollOffset + (int) ((endValue/100) * parentWidth) - originalWidth;
					PositionAnimation spo = new PositionAnimation(widget, scrollStartOffset , 0, scrollFinalOffset, 0);
					spo.setDuration(intDuration);
					spo.setStartOffset(0);
					spo.mapInterpolator(interpolator);
					mInterpolatedAnimation = spo;
				} else if (animationStart == 15) {
					Rotate3dAnimation r = new Rotate3dAnimation(widgetView, 0,(int)(endValue), -1, -1, Rotate3dAnimation.DIRECTION_X);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (animationStart == 16) {
					Rotate3dAnimation r = new Rotate3dAnimation(widgetView, 0,(int)(endValue), -1, -1, Rotate3dAnimation.DIRECTION_Y);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (animationStart == 18) {
					AlphaFadeAnimation r = new AlphaFadeAnimation(0,(int)(endValue),-1, -1, 0);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (animationStart == 19) {
					AlphaFadeAnimation r = new AlphaFadeAnimation(0,(int)(endValue),-1, -1, AlphaFadeAnimation.DIRECTION_Y);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(animationStart == 12) {
					// originalWidth / 2 is integer division before widening, so a width of 101
					// gives a pivot of 50.0.
					float px = originalWidth / 2;
					float py = originalHeight /2;
					ScaleInterpolatedAnimation r = new ScaleInterpolatedAnimation(0, (int)(endValue), 1, 1, px, py);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(animationStart == 13) {
					float px = originalWidth / 2;
					float py = originalHeight /2;
					ScaleInterpolatedAnimation r = new ScaleInterpolatedAnimation(1, 1, 0, (int)(endValue), px, py);
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(animationStart == 20) {
					VisibilityAnimation r = new VisibilityAnimation(widget, (int)(endValue));
					r.setDuration(intDuration);
					r.setStartOffset(0);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else
					continue;
				// Reached only for a recognised property id, so the animation is set here.
				mAnimEntry.animation = mInterpolatedAnimation;
				animationEntries.add(mAnimEntry);
			}
		}
	}

	/**
	 * Builds one animation per property for each pair of consecutive keyframe times. Each runs
	 * from the start time's value to the next time's value and begins at the start time's share of
	 * animationDuration. A map with a single time is also handed to buildAnimations.
	 */
	private void buildInterpolatedAnimations(TreeMap animations, int animationStart, ArrayList<AnimationEntry> animationEntries, ArrayList<AnimationEntry> mAnimationEntryArray) {
		if(animations.size() == 1)
			buildAnimations(animations, animationStart, mAnimationEntryArray);
		Object[] mKeys = animations.keySet().toArray();
		AnimationEntry mAnimEntry;
		int mItr;
		for (int i = 0; i < mKeys.length-1; ++i) {
			float startTime = (Float)mKeys[i];
			float endTime = (Float)mKeys[i+1];
			SparseArray mStartAnimClips = (SparseArray)animations.get(startTime);
			SparseArray mEndAnimClips = (SparseArray)animations.get(endTime);
			for(mItr=0;mItr < mStartAnimClips.size();++mItr){
				mAnimEntry = new AnimationEntry();
				AnimationKeyframe startAnimClip = (AnimationKeyframe)mStartAnimClips.get(mStartAnimClips.keyAt(mItr));
				// The end clip is looked up by the start clip's property id, so the next time must
				// hold a keyframe for the same property.
				AnimationKeyframe endAnimClip = (AnimationKeyframe)mEndAnimClips.get(startAnimClip.propertyName);
				float startValue = startAnimClip.value;
				float endValue = endAnimClip.value;
				// For keys 50 and 100 with duration 2000: the duration is (100-50)/100*2000 = 1000
				// ms and the start offset is 50/100*2000 = 1000 ms.
				int intDuration = (int)(animationDuration * ((endTime - startTime)/100));
				int intStartTime = (int)(animationDuration * (startTime/100));
				// Interpolator is taken from the starting keyframe
				Interpolator interpolator = getInterpolator(startAnimClip.interpolatorType);
				scrollOffset = 0;
				final int value = startAnimClip.propertyName;
				// When the earliest keyframe is after 0%, buildAnimations adds lead-ins to the
				// keyframes. It runs inside the first segment's clip loop and can leave
				// scrollOffset set from the view's scroll, and the offsets below then add that
				// value.
				if (startTime != 0 && i==0) {
					buildAnimations(animations, value, mAnimationEntryArray);
				}
				InterpolatedAnimation mInterpolatedAnimation = null;
				if (value == 0) {
					// Both ends are percentages of the parent height: 20 and 60 of 800 give 160 to
					// 480.
					final int fromValue = (int) ((startValue/100) * mParentHeight);
					final int toValue = (int) ((endValue/100) * mParentHeight);
					mInterpolatedAnimation = new EdgeSlideAnimation(widget, 0 , fromValue, 0, toValue);
					mInterpolatedAnimation.setDuration(intDuration);
					mInterpolatedAnimation.setStartOffset(intStartTime);
					mInterpolatedAnimation.mapInterpolator(interpolator);
				} else if (value == 1) {
					final int fromValue = (int) ((startValue/100) * parentWidth);
					final int toValue = (int) ((endValue/100) * parentWidth);
					mInterpolatedAnimation = new EdgeSlideAnimation(widget, fromValue , 0, toValue, 0);
					mInterpolatedAnimation.setDuration(intDuration);
					mInterpolatedAnimation.setStartOffset(intStartTime);
					mInterpolatedAnimation.mapInterpolator(interpolator);

				} else if (value == 2){
					// Both weight ends scale the current weight and truncate to int.
					final int fromValue = (int) ((startValue/100) * widget.getWeight());
					final int toValue = (int) ((endValue/100) * widget.getWeight());
					mInterpolatedAnimation = new WidthAnimation(widget, fromValue, toValue);
					mInterpolatedAnimation.setDuration(intDuration);
					mInterpolatedAnimation.setStartOffset(intStartTime);
					mInterpolatedAnimation.mapInterpolator(interpolator);
					
				} else if (value == 3) {
					final int scrollStartOffset = (int) ((startValue/100) * mParentHeight) + scrollOffset;
					final int scrollFinalOffset = (int) ((endValue/100) * mParentHeight) + scrollOffset;
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(0, 0, scrollStartOffset, scrollFinalOffset);
					so.setDuration(intDuration);
					so.setStartOffset(intStartTime);
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (value == 4) {
					final int scrollStartOffset = (int) ((startValue/100) * parentWidth) + scrollOffset;
					final int scrollFinalOffset = (int) ((endValue/100) * parentWidth) + scrollOffset;
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(scrollStartOffset, scrollFinalOffset, 0, 0);
					so.setDuration(intDuration);
					so.setStartOffset(intStartTime);					
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (value == 5) {
					// Unlike in buildAnimations, properties 5 and 6 here use ScrollOffsetAnimation
					// and subtract the original size from both ends.
					final int scrollStartOffset = (int) ((startValue/100) * mParentHeight) + scrollOffset - originalHeight;
					final int scrollFinalOffset = (int) ((endValue/100) * mParentHeight) + scrollOffset - originalHeight;
					ScrollOffsetAnimation mScrollOffsetAnimation = new ScrollOffsetAnimation(0, 0, scrollStartOffset, scrollFinalOffset);
					mScrollOffsetAnimation.setDuration(intDuration);
					mScrollOffsetAnimation.setStartOffset(intStartTime);
					mScrollOffsetAnimation.mapInterpolator(interpolator);
					mInterpolatedAnimation = mScrollOffsetAnimation;
				} else if (value == 6) {
					final int scrollStartOffset = (int) ((startValue/100) * parentWidth) + scrollOffset - originalWidth;
					final int scrollFinalOffset = (int) ((endValue/100) * parentWidth) + scrollOffset - originalWidth;
					ScrollOffsetAnimation mScrollOffsetAnimation = new ScrollOffsetAnimation(scrollStartOffset, scrollFinalOffset, 0, 0);
					mScrollOffsetAnimation.setDuration(intDuration);
					mScrollOffsetAnimation.setStartOffset(intStartTime);
					mScrollOffsetAnimation.mapInterpolator(interpolator);
					mInterpolatedAnimation = mScrollOffsetAnimation;
				} else if (value == 9) {
					final int scrollStartOffset = (int) ((startValue/100) * parentWidth) + scrollOffset;
					final int scrollFinalOffset = (int) ((endValue/100) * parentWidth) + scrollOffset;
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(scrollStartOffset, scrollFinalOffset,0 , 0);
					so.setDuration(intDuration);
					so.setStartOffset(intStartTime);					
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (value == 10) {
					final int scrollStartOffset = (int) ((startValue/100) * mParentHeight) + scrollOffset;
					final int scrollFinalOffset = (int) ((endValue/100) * mParentHeight) + scrollOffset;
					ScrollOffsetAnimation so = new ScrollOffsetAnimation(0, 0, scrollStartOffset, scrollFinalOffset);
					so.setDuration(intDuration);
					so.setStartOffset(intStartTime);
					so.mapInterpolator(interpolator);
					mInterpolatedAnimation = so;
				} else if (value == 15) {
					// Rotation, alpha and scale values pass through as whole numbers, with
					// fractions truncated.
					Rotate3dAnimation r = new Rotate3dAnimation(widgetView, (int)startValue,(int)(endValue), -1, -1, Rotate3dAnimation.DIRECTION_X);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (value == 16) {
					Rotate3dAnimation r = new Rotate3dAnimation(widgetView, (int)startValue,(int)(endValue), -1, -1, Rotate3dAnimation.DIRECTION_Y);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (value == 18) {
					AlphaFadeAnimation r = new AlphaFadeAnimation((int)startValue,(int)(endValue), -1, -1, 0);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if (value == 19) {
					AlphaFadeAnimation r = new AlphaFadeAnimation((int)startValue,(int)(endValue), -1, -1, AlphaFadeAnimation.DIRECTION_Y);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(value == 12) {
					float px = originalWidth / 2;
					float py = originalHeight /2;
					ScaleInterpolatedAnimation r = new ScaleInterpolatedAnimation((int)(startValue), (int)(endValue), 1, 1, px, py);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(value == 13) {
					float px = originalWidth / 2;
					float py = originalHeight /2;
					ScaleInterpolatedAnimation r = new ScaleInterpolatedAnimation(1, 1, (int)(startValue), (int)(endValue), px, py);
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else if(value == 20) {
					// Visibility uses only the end value.
					VisibilityAnimation r = new VisibilityAnimation(widget, (int)(endValue));
					r.setDuration(intDuration);
					r.setStartOffset(intStartTime);
					r.mapInterpolator(interpolator);
					mInterpolatedAnimation = r;
				} else
					continue;		
				mAnimEntry.animation = mInterpolatedAnimation;
				mAnimationEntryArray.add(mAnimEntry);
			}
		}
	}

	/**
	 * Applies the values of the last keyframe (position 0) or the first keyframe (position 1)
	 * of every animated property directly to the widget.
	 */
	static void applyKeyframeValues(WidgetAnimator animator, SparseArray groups, int position) {
		for (int i = 0; i < groups.size(); i++) {
			int property = groups.keyAt(i);
			TreeMap keyframes = (TreeMap) groups.get(property);
			float time = 0.0F;
			// An empty group leaves the widget untouched; a position other than 0 or 1 looks up
			// time 0.
			if (keyframes.size() != 0) {
				Object[] times = keyframes.keySet().toArray();
				if (position == 0) {
					time = (Float) times[times.length - 1];
				} else if (position == 1) {
					time = (Float) times[0];
				}
				SparseArray clips = (SparseArray) keyframes.get(time);
				for (int j = 0; j < clips.size(); j++) {
					AnimationKeyframe keyframe = (AnimationKeyframe) clips.get(clips.keyAt(j));
					if (keyframe != null) {
						float value = keyframe.value;
						// Sizes are set from percentages of the captured parent size. Scroll
						// properties scroll to the negated offset, so 25 on a parent height of 800
						// scrolls to y = -200.
						if (property == 0) {
							animator.widget.setHeight((int) (value / 100.0F * animator.mParentHeight));
						} else if (property == 1) {
							animator.widget.setWidth((int) (value / 100.0F * animator.parentWidth));
						} else if (property == 3) {
							int offset = (int) (value / 100.0F * animator.mParentHeight);
							animator.widgetView.scrollTo(animator.widgetView.getScrollX(), -offset);
						} else if (property == 4) {
							int offset = (int) (value / 100.0F * animator.parentWidth);
							animator.widgetView.scrollTo(-offset, animator.widgetView.getScrollY());
						} else if (property == 2) {
							// This scales the widget's current weight, so applying 50 twice to
							// weight 2 gives 1 and then 0.5.
							animator.widget.setWeight(value / 100.0F * animator.widget.getWeight());
						} else if (property == 5) {
							int offset = (int) (value / 100.0F * animator.mParentHeight);
							animator.widgetView.scrollTo(animator.widgetView.getScrollX() - animator.originalHeight, -offset - animator.originalHeight);
						} else if (property == 6) {
							int offset = (int) (value / 100.0F * animator.parentWidth);
							animator.widgetView.scrollTo(-offset - animator.originalWidth, animator.widgetView.getScrollY() - animator.originalWidth);
						} else if (property == 20) {
							animator.widget.setVisible((int) value);
						}
					}
				}
			}
		}
	}

	/**
	 * Restores the size and weight captured by startAnimations and scrolls to (0, 0), y first and
	 * then x. Needs startAnimations to have run first, since that call sets widgetView and the
	 * original values.
	 */
	final void resetToOriginal() {
		widget.setHeight(originalHeight);
		widget.setWidth(originalWidth);
		widgetView.scrollTo(widgetView.getScrollX(), 0);
		widgetView.scrollTo(0, widgetView.getScrollY());
		widget.setWeight(originalWeight);
	}

	/**
	 * Calls the Lua start callback with this animator as its only argument, then clears it, so
	 * later calls do nothing until startAnimations reads callbacks again. The cast is inside the
	 * try, so a non-function value is printed like any other failure.
	 */
	static void fireStartCallback(WidgetAnimator animator) {
		if (animator.startCallback != null && animator.startCallback != LuaNil.nil) {
			try {
				((Function) animator.startCallback).execute(new Object[]{animator});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		animator.startCallback = null;
	}

	/**
	 * Unlike the start and end helpers, this one leaves the callback in place, so it runs on every
	 * call.
	 */
	static void fireIterationCallback(WidgetAnimator animator) {
		if (animator.iterationCallback != null && animator.iterationCallback != LuaNil.nil) {
			try {
				((Function) animator.iterationCallback).execute(new Object[]{animator});
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// Restores the original geometry when the widget is larger than its parent
	static void resetIfOversized(WidgetAnimator animator) {
		// For example, an original width of 500 inside a 400-wide parent triggers the reset.
		if (animator.originalWidth > animator.parentWidth || animator.originalHeight > animator.mParentHeight) {
			animator.resetToOriginal();
		}
	}

	/**
	 * endCallback is cleared whether the call succeeds, fails or is skipped, so it runs at most
	 * once per startAnimations.
	 */
	static void fireEndCallback(WidgetAnimator animator) {
		if (animator.endCallback != null && animator.endCallback != LuaNil.nil) {
			try {
				((Function) animator.endCallback).execute(new Object[]{animator});
				animator.endCallback = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		animator.endCallback = null;
	}

	/**
	 * Build animation groups from array of TreeMaps
	 * 
	 * @param animGroups SparseArray Array of TreeMaps
	 */
	@Override
	public final void startAnimations(SparseArray animGroups, boolean animate, Object animationConfig, Object callbacks) {
		// An empty group array returns before any state changes.
		if (animGroups.size() > 0) {
			// Measured sizes are 0 until the views have been measured, in which case every
			// percentage of the parent resolves to 0.
			mParentHeight = widget.getParent().getWidget().getMeasuredHeight();
			parentWidth = widget.getParent().getWidget().getMeasuredWidth();
			widgetView = widget.getWidget();
			originalHeight = widgetView.getMeasuredHeight();
			originalWidth = widgetView.getMeasuredWidth();
			originalWeight = widget.getWeight();

			// Defaults are applied on each call, so an option left out of the config does not keep
			// an earlier value.
			animationDuration =  2000;
			iterationCount = 1;
			direction = 0;
			delay = 0;
			fillMode = 0;
			
			animationGroups = animGroups;
			startCallback = null;
			endCallback = null;

			// Callbacks are read only when a table is passed. iterationCallback is not reset
			// above, so without a table it keeps its earlier value.
			if (callbacks != LuaNil.nil) {
				LuaTable animationCallbacks = (LuaTable)callbacks;
				endCallback = animationCallbacks.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
				startCallback = animationCallbacks.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
				iterationCallback = animationCallbacks.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
			}

			if (animationConfig != LuaNil.nil) {
				LuaTable mAnimationConfig = (LuaTable)animationConfig;
				Object val;
				val = mAnimationConfig.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
				if (val != LuaNil.nil) {
					// Lua numbers arrive as Double and are truncated, so a duration of 1500.9
					// becomes 1500.
					this.animationDuration = ((Double)val).intValue();
				}
				val = mAnimationConfig.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
				if (val != LuaNil.nil) {
					this.delay = ((Double)val).intValue();
				}
				val = mAnimationConfig.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
				if (val != LuaNil.nil) {
					this.fillMode = ((Double)val).intValue();
				}
				val = mAnimationConfig.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
				if (val != LuaNil.nil) {
					this.direction = ((Double)val).intValue();
				}
				val = mAnimationConfig.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
				if (val != LuaNil.nil) {
					this.iterationCount = ((Double)val).intValue();
					// A count of 0 means repeat without end, and the iteration and end callbacks
					// are then dropped.
					if(iterationCount == 0)
					{
						iterationCount = Integer.MAX_VALUE;
						iterationCallback = null;
						endCallback = null;
					}
				}
			}
		} else {
			return;
		}
		ArrayList<AnimationEntry> animationEntries = new ArrayList<AnimationEntry>();
		ArrayList<AnimationEntry> animationEntryArray = new ArrayList<AnimationEntry>();
		
		int startIndex;
		
		int animType;

		//convert animations set into AnimationEntries
		for (startIndex = 0; startIndex < animGroups.size();++startIndex){
			// The group key is the property id, which selects the kind of animation built.
			animType = animGroups.keyAt(startIndex);
			TreeMap animKeyframes = (TreeMap) animGroups.get(animType);

			buildInterpolatedAnimations(animKeyframes,animType, animationEntries, animationEntryArray);
		}
		
		int i;
		// If no property produced an animation, nothing is scheduled.
		if (animationEntryArray.size() > 0) {
			SparseArray animatorSet = new SparseArray();
			AnimationSet mAnimationSet;
			Animation mAnimation;
			// Group the animations into sets keyed by their start delay
			for (i=0; i < animationEntryArray.size(); ++i) {
				AnimationEntry currentEntry = animationEntryArray.get(i);
				InterpolatedAnimation currentAnimation =currentEntry.animation;
				// SparseArray keeps keys sorted, so the sets are ordered by start delay and
				// keyAt(0) is the earliest.
				int setIndex = animatorSet.indexOfKey((int)currentAnimation.getStartDelay());
				if (setIndex < 0) {
					// false lets each child keep its own interpolator instead of sharing one.
					mAnimationSet =  new AnimationSet(false);
					animatorSet.put((int)currentAnimation.getStartDelay(), mAnimationSet);
				} else {
					mAnimationSet = (AnimationSet) animatorSet.get(animatorSet.keyAt(setIndex));
				}
				if (mAnimationSet != null && currentEntry != null) {
					// The offset is zeroed once grouped, since the set's key now holds the start
					// time.
					currentAnimation.resetStartOffset(0);
					mAnimation = currentAnimation.getAnimation();
					mAnimationSet.addAnimation(mAnimation);
				}
			}
			// The configured delay is in milliseconds before the first set starts. The run's
			// animator lets AnimationUtil cancel it.
			animator = StartAnimationTask.runAnimator(this, animatorSet, delay);
			animator.start();
		}
	}

	/**
	 * Plays the set at position iterator in animSets after restoring each animation's original
	 * interpolator, then attaches a listener that gets the same index and sets. A forward call
	 * with a negative index does nothing, and so does a reverse call with an index at or past the
	 * set count.
	 */
	final void startAnimationSet(View widgetView, SparseArray animSets, int iterator, boolean fwd) {
		
		AnimationSet mAnimSet;
		// Forward and reverse runs use different listeners; both play each step's own timing
		if (fwd) {
			if (iterator >= 0) {
			//Run the animations
			mAnimSet = (AnimationSet) animSets.get(animSets.keyAt(iterator));
			List<Animation> animList = mAnimSet.getAnimations();
			for (Animation currentAnim :animList) {
				currentAnim.setInterpolator(((InterpolatedAnimation)currentAnim).getOriginalInterpolator());
			}
			widgetView.startAnimation(mAnimSet);
			mAnimSet.setAnimationListener(new ChainedAnimationListener(this, iterator, animSets, widgetView, fwd));
			return;
			}
		} else {
			if (animSets.size() > iterator) {
			//Run the animations
			mAnimSet = (AnimationSet) animSets.get(animSets.keyAt(iterator));
			List<Animation> animList = mAnimSet.getAnimations();
			for (Animation currentAnim :animList) {
				// Reverse runs use the original interpolator too.
				currentAnim.setInterpolator(((InterpolatedAnimation)currentAnim).getOriginalInterpolator());
			}
			widgetView.startAnimation(mAnimSet);
			mAnimSet.setAnimationListener(new ReverseAnimationListener(this, iterator, widgetView, animSets, fwd));
			}
		}
	}
}
