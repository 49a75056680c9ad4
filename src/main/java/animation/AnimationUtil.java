/*
 * Builds view animations for the widget layer. createAnimation turns an integer action code into a
 * legacy Animation, either inflated from an anim resource through loadAnimation or built from a
 * scale plus Rotate3dAnimation pair. buildKeyframes, reached through parseSteps, converts a Lua
 * step table keyed by percentage strings into per-property keyframe maps sorted by step.
 * startAnimators and cancelAnimators drive the ObjectAnimator held by each AnimationBase. All
 * resource lookups use the application context from KonyMain, so it must be available before any
 * of these are called.
 */
package animation;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class AnimationUtil {

	/**
	 * Keys read from each step table: stepConfig holds per-step settings and is skipped as a
	 * property, timingFunction is read inside it, and transform and visibility are the two
	 * property names not taken from LuaWidget.
	 */
	private static String KEY_STEP_CONFIG = "stepConfig";
	private static String KEY_TIMING_FUNCTION = "timingFunction";
	private static String KEY_TRANSFORM = "transform";
	private static String KEY_VISIBILITY = "visibility";

	public static Animation createAnimation(int action, boolean isDismiss) {
		Animation anim = null;
		// Default length for the grow and composite actions; the slide actions 1 to 5 and 8 raise
		// it to 800 ms.
		int duration = 400;

		switch (action) {
		case 1:
			anim = loadAnimation("slide_in_top");
			duration = 800;
			break;

		case 2:
			anim = loadAnimation("right_in");
			duration = 800;
			break;

		case 3:
			anim = loadAnimation("left_in");
			duration = 800;
			break;

		case 4:
			anim = loadAnimation("right_out");
			duration = 800;
			break;

		case 5:
			anim = loadAnimation("left_out");
			duration = 800;
			break;

		case 6:
			anim = loadAnimation("grow_fade_from_center");
			break;

		case 7:
			anim = loadAnimation("grow_fade_from_topright");
			break;

		case 8:
			anim = loadAnimation("slide_in_down");
			duration = 800;
			break;

		case 9:
			anim = loadAnimation("grow_fade_from_bottomleft");
			break;

		case 10:
			anim = loadAnimation("fancy_anim");
			break;

		case 11:
			// Exit half of a flip: shrinks from full size to 70% about the parent's centre while
			// turning from 0 to 90 degrees, over the 400 ms default set below.
			AnimationSet oAS1 = new AnimationSet(KonyMain.getActivityContext(),
					null);
			ScaleAnimation oSA1 = new ScaleAnimation(1, 0.7f, 1, 0.7f,
					ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
					ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
			Rotate3dAnimation oRA1 = new Rotate3dAnimation(0, 90);
			oAS1.addAnimation(oSA1);
			oAS1.addAnimation(oRA1);
			anim = oAS1;
			break;

		case 12:
			AnimationSet oAS2 = new AnimationSet(KonyMain.getActivityContext(),
					null);
			ScaleAnimation oSA2 = new ScaleAnimation(0.7f, 1, 0.7f, 1,
					ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
					ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
			Rotate3dAnimation oRA2 = new Rotate3dAnimation(-90, 0);
			oAS2.addAnimation(oSA2);
			oAS2.addAnimation(oRA2);
			// Entry half of the flip, turning from -90 to 0 while growing back to full size; the
			// 400 ms offset equals the default duration, so when 11 and 12 start together this one
			// begins as the other ends.
			oAS2.setStartOffset(400);
			anim = oAS2;
			break;

		case 13:
			anim = loadAnimation("grow_from_center");
			break;
		}

		// Unknown codes and missing resources land here: the still animation keeps its own
		// resource timing, skips the duration and interpolator below, and is itself null if that
		// resource does not exist.
		if (anim == null) {
			anim = loadAnimation("still");
			return anim;
		}
		anim.setDuration(duration);

		// A linear interpolator replaces whatever the resource declared, so every returned
		// animation moves at constant speed.
		anim.setInterpolator(new LinearInterpolator());

		return anim;
	}

	/**
	 * Lua nil means no steps and yields null; any other value is cast to LuaTable, so a non-table
	 * argument throws ClassCastException.
	 */
	public static Object parseSteps(Object inputdata) {
		if (inputdata != LuaNil.nil) {
			return AnimationUtil.buildKeyframes((LuaTable) inputdata);
		} else {
			return null;
		}
	}

	/**
	 * Only ObjectAnimator instances are started; null entries and other Animator types are passed
	 * over, and the same array is returned to the caller.
	 */
	public static Object startAnimators(AnimationBase... oAnimators) {
		for (AnimationBase oAnimationBase : oAnimators) {
			if (oAnimationBase != null
					&& oAnimationBase.getAnimator() != null
					&& oAnimationBase.getAnimator() instanceof android.animation.ObjectAnimator) {
				oAnimationBase.getAnimator().start();
			}
		}
		return oAnimators;
	}

	/**
	 * Result maps a property code (0 height, 1 width, 3 top, 4 left, 5 bottom, 6 right, 7
	 * transform, 20 visibility, 21 to 24 min and max width and height, 25 and 26 centre x and y,
	 * 27 opacity, 28 z-index, 29 background colour) to a TreeMap from step percentage to a
	 * one-entry SparseArray holding that step's AnimationKeyframe under the same code. Because
	 * TreeMap sorts its keys, each property's keyframes come out in ascending step order whatever
	 * order the Hashtable yields.
	 */
	public static SparseArray buildKeyframes(LuaTable inDataTable) {

		// 0-hundred
		SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> oStepData;

		oStepData = new SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>>();

		// index 0-height,1-width,2-size,3-top,4-left,5-bottom,6-right
		TreeMap<Float, SparseArray<AnimationKeyframe>> oHeight,oWidth,oSize, oTop, oLeft,oRight,oBottom, oTransform, oVisibility,oCenterX,oCenterY,oMinWidth,oMaxWidth,oMinHeight,oMaxHeight,oOpacity,oZIndex,oBGColor;

		oHeight = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oWidth = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oSize = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oTop = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oLeft = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oRight = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oBottom = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oTransform = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oVisibility = new TreeMap<Float, SparseArray<AnimationKeyframe>>();
		oCenterX = new TreeMap<>();
		oCenterY = new TreeMap<>();
		oMinWidth= new TreeMap<>();
		oMaxWidth= new TreeMap<>();
		oMinHeight= new TreeMap<>();
		oMaxHeight= new TreeMap<>();
		oOpacity = new TreeMap<>();
		oZIndex = new TreeMap<>();
		oBGColor = new TreeMap<>();
		float keyfloat;
		int keyint;

		boolean blnStep100exist = false;

		// Iterates the Lua table's backing Hashtable directly; its order is unspecified, which the
		// sorted TreeMaps absorb.
		Hashtable hsStepArray = inDataTable.map;

		Set keyset = hsStepArray.keySet();

		for (Object step : keyset) {
			// Step keys must be numeric strings, or parseFloat throws NumberFormatException. Keys
			// such as "50" and "50.0" both become 50.0f, so they share one TreeMap entry and
			// whichever is visited later replaces the other.
			keyfloat = Float.parseFloat((String) step);
			// Truncation lets any step from 100 up to below 101, e.g. "100.5", satisfy the
			// step-100 requirement.
			keyint = (int) keyfloat;

			if (keyint == 100) {
				blnStep100exist = true;
			}

			LuaTable stepTable = (LuaTable) hsStepArray.get(step);
			Object tInterpolation = null;
			// without a timing function the interpolation stays null
			Object stepConfig = stepTable.map.get(KEY_STEP_CONFIG);
			// The timing function applies to every property in this step; a missing stepConfig and
			// a Lua nil timingFunction both leave the interpolation null.
			if (stepConfig != null) {
				tInterpolation = ((LuaTable) stepConfig)
						.getTable(KEY_TIMING_FUNCTION);
			}
			if (tInterpolation == LuaNil.nil) {
				tInterpolation = null;
			}

			if (stepTable != null) {
				Set stepKeys = stepTable.map.keySet();
				Iterator it = stepKeys.iterator();
				int keyCode = 0;
				String sKey;
				while (it.hasNext()) {
					sKey = (String) it.next();
					// skip step_config data
					if (sKey.compareTo(KEY_STEP_CONFIG) != 0) {
						// A fresh one-entry SparseArray for each property in each step, so
						// properties in the same step never share a container.
						SparseArray<AnimationKeyframe> oStepTreeMap = new SparseArray<AnimationKeyframe>();
						Object value = stepTable.getTable(sKey);
						if (sKey.equals(LuaWidget.ATTR_WIDGET_HEIGHT)) {
							keyCode = 0;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oHeight.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(LuaWidget.ATTR_WIDGET_WIDTH)) {
							keyCode = 1;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oWidth.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(LuaWidget.ATTR_WIDGET_TOP)) {
							keyCode = 3;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oTop.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(LuaWidget.ATTR_WIDGET_LEFT)) {
							keyCode = 4;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oLeft.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(LuaWidget.ATTR_WIDGET_RIGHT)) {
							keyCode = 6;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oRight.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(LuaWidget.ATTR_WIDGET_BOTTOM)) {
							keyCode = 5;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oBottom.put(keyfloat, oStepTreeMap);
						} else if (sKey.equals(KEY_VISIBILITY)) {
							keyCode = 20;
							AnimationKeyframe oAK;
							// Visibility is read straight from the map as a Boolean and stored as
							// 1 for true and 0 for false; a non-Boolean value throws
							// ClassCastException.
							int visibility = ((Boolean) stepTable.map.get(sKey))
									.booleanValue() ? 1 : 0;
							oAK = new AnimationKeyframe(keyCode, visibility,
									tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oVisibility.put(keyfloat, oStepTreeMap);
						}else if(sKey.equals(LuaWidget.ATTR_WIDGET_CENTERX)){
							keyCode = 25;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oCenterX.put(keyfloat, oStepTreeMap);
						}else if(sKey.equals(LuaWidget.ATTR_WIDGET_CENTERY)){
							keyCode = 26;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oCenterY.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
							keyCode = 21;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oMinWidth.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
							keyCode = 22;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oMaxWidth.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
							keyCode = 23;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oMinHeight.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
							keyCode = 24;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oMaxHeight.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_OPACITY)) {
							keyCode = 27;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oOpacity.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_ZINDEX)) {
							keyCode = 28;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);
							oStepTreeMap.put(keyCode, oAK);
							oZIndex.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(KEY_TRANSFORM)) {
							keyCode = 7;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat);

							oStepTreeMap.put(keyCode, oAK);
							oTransform.put(keyfloat, oStepTreeMap);
						}else if (sKey.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
							// Background colour is the only property built with the five-argument
							// AnimationKeyframe constructor.
							keyCode = 29;
							AnimationKeyframe oAK = new AnimationKeyframe(
									keyCode, value, tInterpolation, keyfloat,(byte)0);
							oStepTreeMap.put(keyCode, oAK);
							oBGColor.put(keyfloat, oStepTreeMap);
						}

					}
				}
			}
		}

		// Checked only after every step is parsed, so a table without step 100 fails with LuaError
		// 101 even when all other steps are valid.
		if (blnStep100exist == false) {
			// error occurred
			throw new LuaError(101, "Error",
					"Animation step 100 has not been set");
		}

		// index 0-height,1-width,2-size,3-top,4-left,5-bottom,6-right
		oStepData.put(0, oHeight);
		// Every property code gets an entry in the result, including codes whose map stayed empty
		// because no step named that property.
		oStepData.put(1, oWidth);
		oStepData.put(2, oSize);
		oStepData.put(3, oTop);
		oStepData.put(4, oLeft);
		oStepData.put(6, oRight);
		oStepData.put(5, oBottom);
		oStepData.put(7, oTransform);
		oStepData.put(20, oVisibility);
		oStepData.put(24, oMaxHeight);
		oStepData.put(23, oMinHeight);
		oStepData.put(22, oMaxWidth);
		oStepData.put(21, oMinWidth);
		oStepData.put(25, oCenterX);
		oStepData.put(26, oCenterY);
		oStepData.put(27, oOpacity);
		oStepData.put(28, oZIndex);
		oStepData.put(29, oBGColor);

		return oStepData;
	}

	/**
	 * Cancels only ObjectAnimator instances and skips null entries, the same filter startAnimators
	 * uses.
	 */
	public static void cancelAnimators(AnimationBase... oAnimators) {
		for (AnimationBase oAnimationBase : oAnimators) {
			if (oAnimationBase != null
					&& oAnimationBase.getAnimator() != null
					&& oAnimationBase.getAnimator() instanceof android.animation.ObjectAnimator) {
				oAnimationBase.getAnimator().cancel();
			}
		}
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and in that case null is returned without
	 * inflating anything.
	 */
	public static Animation loadAnimation(String anim_res_name) {
		int res_id = KonyMain.getAppContext().getResources()
				.getIdentifier(anim_res_name, "anim", KonyMain.getAppContext().getPackageName());
		Animation anim = null;
		if (res_id > 0)
			anim = AnimationUtils.loadAnimation(KonyMain.getAppContext(),
					res_id);
		return anim;
	}

	/**
	 * Looks up an animator resource by name; the result is cast to AnimatorSet, so a resource
	 * whose root is a single animator throws ClassCastException, while an unknown name gives null.
	 */
	public static AnimatorSet loadAnimator(String anim_res_name) {
		int res_id = KonyMain.getAppContext().getResources()
				.getIdentifier(anim_res_name, "animator", KonyMain.getAppContext().getPackageName());
		AnimatorSet anim = null;
		if (res_id > 0)
			anim = (AnimatorSet) AnimatorInflater.loadAnimator(
					KonyMain.getAppContext(), res_id);
		return anim;
	}
}
