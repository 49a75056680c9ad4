/*
 * A ViewGroup that places each child exactly at the rectangle held in its FlexLayoutParams frame,
 * and can be hosted inside a FlexScrollView that it builds on demand and scrolls. In onMeasure it
 * resolves its own size from flex width and height values, then runs its layout handler. It also
 * regroups children by z-index for getChildDrawingOrder and hands child placement to the strategy
 * picked for its alignment. When wrapped, it skips resolving its own size and instead sizes itself
 * to its content; onLayout then applies the child frames. Settings such as visibility, scroll
 * mode, scroll bars, fading edges, margins, accessibility and background are kept in fields: they
 * go to the wrapper at once if it exists, or are replayed by getScrollContainer when it is built.
 * Scroll requests record their kind in scrollAction and either run at once or, when smoothScroll
 * is on, are posted to the wrapper.
 */
package animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ChildHost;

public final class FlexContainer extends ViewGroup implements com.solvavo.api.ui.ContainerWidget, ChildHost, SizedItem, ScrollLockable, FlexItem {
   /**
    * Child passed to the latest scrollToChild call, kept even when no wrapper exists yet; cleanup
    * drops it.
    */
   View pendingChild;
   protected FlexLayoutParams flexParams;
   /**
    * Set by every add and remove method; onMeasure clears the z-index drawing map and this flag
    * together, so the map is rebuilt from the current children.
    */
   public boolean childrenChanged;
   private FlexLayoutListener layoutListener;
   private String contentDescription;
   private StateListDrawable stateDrawable;
   /**
    * Margins from setMarginsArray in left, top, right, bottom order; applyMinimumHeight folds them
    * into its minimum height.
    */
   private int[] margins;
   boolean clipPending;
   boolean measurePending;
   boolean smoothChildScroll;
   /**
    * Raw flex values from scrollToPosition, stored before they are resolved to pixels.
    */
   long fixedX;
   long fixedY;
   private Handler mHandler;
   private Drawable normalDrawable;
   private Drawable focusDrawable;
   private BackgroundProvider backgroundProvider;
   FlexTouchHandler touchListener;
   protected boolean fixedWidth;
   protected boolean heightConstrained;
   com.solvavo.api.ui.StateObserver stateListener;
   FlexScrollCallbacks dataListener;
   private com.solvavo.api.ui.Skin normalBackgroundSource = null;
   private com.solvavo.api.ui.Skin focusBackgroundSource = null;
   /**
    * Maps each z-index to a SparseIntArray whose values are child indexes in insertion order;
    * built in onMeasure and read by getChildDrawingOrder.
    */
   private SparseArray childDrawingOrder = new SparseArray();
   /**
    * Both detector maps go from a caller-chosen type to a SparseArray of detectors; observeTouch
    * feeds every detector of every type.
    */
   SparseArray gestureDetectors = new SparseArray();
   SparseArray scaleDetectors = new SparseArray();
   /**
    * Null until setClipInsets is called; updateBackground then passes it to PathDrawable
    * backgrounds.
    */
   private Rect clipInsets = null;
   /**
    * Selects the layout strategy used in onMeasure and, together with scrollMode, whether
    * layoutContentSize adds up child spans or takes the furthest child edge.
    */
   private int alignment = 1;
   private boolean backgroundApplied = false;
   /**
    * When true this view lives inside scrollContainer: onMeasure leaves its measured size to
    * layoutContentSize, dispatchDraw skips clipping, and margins, visibility, accessibility and
    * background go to the wrapper.
    */
   boolean wrapped = false;
   private boolean scrollEnabled = true;
   /**
    * Unit applied to flex values that carry none, passed to every FlexDimensions.resolve call.
    */
   long defaultDimension;
   private boolean clipEnabled;
   private boolean accessibilityImportant;
   /**
    * Scroll wrapper, created on demand by getScrollContainer and dropped by cleanup; every setter
    * checks it for null before forwarding.
    */
   FlexScrollView scrollContainer;
   /**
    * In scrollToEnd, modes 1 and 4 go to the x end, mode 2 to the y end and mode 3 by direction;
    * setScrollEnabled(false) switches to 4 and keeps the previous mode in savedScrollMode.
    */
   private int scrollMode;
   private int savedScrollMode;
   private boolean horizontalScrollEnabled;
   private boolean verticalScrollEnabled;
   private boolean nestedScrollEnabled;
   private boolean fadingEdgeEnabled;
   private int fadingEdgeLength;
   private boolean fadingEdgeSet;
   boolean smoothScroll;
   /**
    * Last visibility requested through setContainerVisibility, given to the wrapper when it is
    * built.
    */
   private int visibilityState;
   /**
    * True from construction until the first onLayout finishes.
    */
   boolean firstLayout;
   /**
    * Direction given to the latest scrollToStart or scrollToEnd call.
    */
   int scrollTarget;
   /**
    * Kind of the latest scroll request: 1 start, 2 end, 3 child, 4 position; several of the apply
    * paths reset it to 0 once they scroll.
    */
   int scrollAction;
   /**
    * -1 means no limit; otherwise onMeasure resolves a set height against this value instead of
    * the spec size.
    */
   int measureLimit;
   boolean unusedFlagB;
   private boolean autoWidth;
   private boolean autoHeight;
   private boolean widthFixed;
   private boolean heightFixed;
   /**
    * Layout params handed to the wrapper when it is built; setMarginsArray and setWeight write
    * into this same object while wrapped.
    */
   android.widget.LinearLayout.LayoutParams scrollLayoutParams;
   /**
    * Layer type the view had at construction, restored by setLayerTypeMode for any mode other than
    * 1 and 2.
    */
   private int defaultLayerType;

   /**
    * Turning clipping off always unclips the parent at once, so this view's content can draw past
    * its bounds. Turning it on restores the parent only when that parent is a FlexContainer that
    * itself wants clipping, or another group that is currently unclipped on API 18 and up.
    * getClipChildren exists only from API 18, and the SDK check comes first, so the call is
    * skipped on older versions.
    */
   void updateParentClipping(ViewParent parent, boolean clip) {
      if (parent instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)parent;
         if (!clip) {
            group.setClipChildren(clip);
            return;
         }

         boolean shouldRestore;
         if (group instanceof FlexContainer) {
            shouldRestore = ((FlexContainer)group).clipEnabled;
         } else {
            shouldRestore = KonyMain.mSDKVersion > Build.VERSION_CODES.JELLY_BEAN_MR1 && !group.getClipChildren();
         }

         if (shouldRestore) {
            // Leave the parent unclipped while any sibling still needs to draw outside its bounds.
            boolean childUnclipped = false;
            for (int index = 0; index < group.getChildCount(); ++index) {
               View child = group.getChildAt(index);
               // This view is among the children checked, so setClipEnabled writes clipEnabled
               // before calling in; otherwise enabling would still count this view as unclipped
               // and keep the parent unclipped.
               if (child instanceof FlexContainer ? !((FlexContainer)child).clipEnabled
                       : child instanceof FlexScrollView && !((FlexScrollView)child).getClipChildren()) {
                  childUnclipped = true;
                  break;
               }
            }

            if (!childUnclipped) {
               group.setClipChildren(clip);
            }
         }
      }
   }

   /**
    * Scrolls to the start, which is (0, 0) by default. In scroll mode 3 only the chosen axis is
    * reset: axis 1 keeps the current y and axis 2 keeps the current x, so with scrollY 250, mode 3
    * and axis 1 the target is (0, 250). Nothing happens without a wrapper.
    */
   void scrollToAxis(com.solvavo.api.ui.ScrollableView scrollView, int axis) {
      if (scrollView != null && this.scrollContainer != null) {
         int x = 0;
         int y = 0;
         if (this.scrollMode == 3) {
            if (axis == 1) {
               y = scrollView.getScrollY();
            } else if (axis == 2) {
               x = scrollView.getScrollX();
            }
         }

         if (this.smoothScroll) {
            scrollView.smoothScrollTo(x, y);
            this.scrollAction = 0;
         } else {
            scrollView.scrollTo(x, y);
         }

      }
   }

   /**
    * Scrolls the wrapper so the target's left and top edges, in this container's coordinates,
    * reach the origin; a null target is ignored. Smooth scrolling follows the flag saved by
    * scrollToChild.
    */
   void scrollToView(com.solvavo.api.ui.ScrollableView scrollView, View target) {
      if (target == null) {
         return;
      }

      int left = target.getLeft();
      int top = target.getTop();
      if (scrollView != null && this.scrollContainer != null) {
         if (this.smoothScroll && this.smoothChildScroll || this.smoothChildScroll) {
            scrollView.smoothScrollTo(left, top);
         } else {
            scrollView.scrollTo(left, top);
         }

         this.scrollAction = 0;
      }
   }

   /**
    * GONE children are not measured again; their last measured size is still copied into the
    * params.
    */
   public static int[] measureChild(View view, FlexLayoutParams params) {
      if (view.getVisibility() != View.GONE) {
         // Frame sizes are passed straight in as measure specs; a plain non-negative size has
         // clear mode bits, so the child sees UNSPECIFIED with that size.
         view.measure(params.frame.width, params.frame.height);
      }

      params.width = view.getMeasuredWidth();
      params.height = view.getMeasuredHeight();
      return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
   }

   /**
    * The target is the far edge of the wrapper's first child, which is the scrolled content. The
    * visible right and bottom edges are compared with it so a view already at the end is not
    * scrolled again: with content 1000 wide, a viewport 400 wide and scrollX 600, visibleRight is
    * 1000 and the call returns. Requires a wrapper with at least one child.
    */
   void scrollToEnd(com.solvavo.api.ui.ScrollableView scrollView, int direction) {
      if (scrollView != null && scrollView.getChildCount() != 0 && this.scrollContainer != null) {
         int targetX = scrollView.getChildAt(0).getMeasuredWidth();
         int targetY = scrollView.getChildAt(0).getMeasuredHeight();
         int visibleRight = scrollView.getScrollX() + scrollView.getMeasuredWidth();
         int visibleBottom = scrollView.getScrollY() + scrollView.getMeasuredHeight();
         // Modes 1 and 4 go to the x end with y reset to 0; mode 2 goes to the y end with x reset
         // to 0.
         if (this.scrollMode != 1 && this.scrollMode != 4) {
            if (this.scrollMode == 2) {
               if (visibleBottom == targetY) {
                  return;
               }

               targetX = 0;
            } else if (this.scrollMode == 3) {
               if (direction == 1) {
                  if (visibleRight == targetX) {
                     return;
                  }

                  targetY = scrollView.getScrollY();
               } else if (direction == 2) {
                  if (visibleBottom == targetY) {
                     return;
                  }

                  targetX = scrollView.getScrollX();
               } else if (direction == 3) {
                  if (visibleRight == targetX && visibleBottom == targetY) {
                     return;
                  }
               } else {
                  targetX = 0;
                  targetY = 0;
               }
            } else {
               // Any other mode scrolls to the origin.
               targetX = 0;
               targetY = 0;
            }
         } else {
            if (visibleRight == targetX) {
               return;
            }

            targetY = 0;
         }

         if (this.smoothScroll) {
            scrollView.smoothScrollTo(targetX, targetY);
            this.scrollAction = 0;
         } else {
            scrollView.scrollTo(targetX, targetY);
         }
      }
   }

   /**
    * When wrapped, only disabling is applied to this view's own clip flags, and enabling leaves
    * them untouched; the FlexScrollView parent receives either value. When unwrapped, the parent
    * is updated first, then this view's child and padding clipping.
    */
   final void updateClipping(boolean clip) {
      if (this.wrapped) {
         if (!clip) {
            this.setClipChildren(clip);
            this.setClipToPadding(clip);
         }

         ViewParent parent = this.getParent();
         if (parent instanceof FlexScrollView) {
            ((FlexScrollView)parent).updateClipping(clip);
         }
      } else {
         this.updateParentClipping(this.getParent(), clip);
         this.setClipChildren(clip);
         this.setClipToPadding(clip);
      }

   }

   /**
    * Adds a new FlexPreDrawListener on each call; the constructor and setContainerVisibility both
    * call it.
    */
   private void registerPreDrawListener() {
      this.getViewTreeObserver().addOnPreDrawListener(new FlexPreDrawListener(this));
   }

   /**
    * Starts with clipping on, scroll mode 1 as both the current and the saved mode, scroll bars
    * and fading edges on, a fading edge length from Skin.toPixels, and no measure limit.
    */
   public FlexContainer(Context context) {
      super(context);
      this.defaultDimension = FlexDimensions.DEFAULT;
      this.clipEnabled = true;
      this.accessibilityImportant = false;
      this.scrollContainer = null;
      this.scrollMode = 1;
      this.savedScrollMode = 1;
      this.horizontalScrollEnabled = true;
      this.verticalScrollEnabled = true;
      this.nestedScrollEnabled = false;
      this.fadingEdgeEnabled = true;
      this.fadingEdgeLength = com.solvavo.api.ui.Skin.toPixels(12);
      this.fadingEdgeSet = false;
      this.smoothScroll = false;
      this.visibilityState = View.VISIBLE;
      this.firstLayout = true;
      this.measureLimit = -1;
      this.unusedFlagB = false;
      this.autoWidth = false;
      this.autoHeight = false;
      this.widthFixed = false;
      this.heightFixed = false;
      this.registerPreDrawListener();
      // Makes ViewGroup consult the z-index override of getChildDrawingOrder when drawing.
      this.setChildrenDrawingOrderEnabled(true);
      this.scrollLayoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Captured once construction has set things up, so setLayerTypeMode can return to it.
      this.defaultLayerType = this.getLayerType();
   }

   /**
    * Sets the measured size of a wrapped container, which onMeasure does not set itself, so this
    * must run on every wrapped measure pass; the parent here is the wrapper. When both content
    * width and height are given, they are resolved against the wrapper's measured size. Otherwise
    * the children's frames decide, and the result is never smaller than the wrapper, so short
    * content still fills the viewport. Both sizes are reported to the state listener.
    */
   private void layoutContentSize() {
      if (this.flexParams.contentWidth != FlexDimensions.UNSET && this.flexParams.contentHeight != FlexDimensions.UNSET) {
         ViewGroup parent = (ViewGroup)this.getParent();
         int width = (int)FlexDimensions.resolve(this.flexParams.contentWidth, this.defaultDimension, parent.getMeasuredWidth());
         int height = (int)FlexDimensions.resolve(this.flexParams.contentHeight, this.defaultDimension, parent.getMeasuredHeight());
         this.setMeasuredDimension(width, height);
         if (this.stateListener != null) {
            this.stateListener.updateState(FlexContainer2.contentMeasuredWidthKey, width);
            this.stateListener.updateState(FlexContainer2.contentMeasuredHeightKey, height);
         }
         return;
      }

      int width = 0;
      int height = 0;
      // Children that are GONE, or that have no params or frame, add nothing.
      for (int index = 0; index < this.getChildCount(); ++index) {
         View child = this.getChildAt(index);
         FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
         if (params != null && params.frame != null && child.getVisibility() != View.GONE) {
            int right = params.frame.x + params.frame.width;
            int bottom = params.frame.y + params.frame.height;
            switch (this.scrollMode) {
            case 1:
               // In mode 1, alignment 2 adds each child's horizontal span: two children 100 and
               // 150 wide with 10 on each side give 120 + 170 = 290. Alignments 1 and 3 take the
               // furthest right edge instead, and height always takes the furthest bottom edge.
               switch (this.alignment) {
               case 1:
               case 3:
                  if (right > width) {
                     width = right;
                  }
                  break;
               case 2: {
                  int span = params.frame.leftMargin + params.frame.width + params.frame.rightMargin;
                  // Spans of zero or less are skipped rather than subtracted.
                  if (span > 0) {
                     width += span;
                  }
                  break;
               }
               default:
                  break;
               }

               if (bottom > height) {
                  height = bottom;
               }
               break;
            case 2:
               // Mode 2 mirrors mode 1 on the other axis: alignment 3 sums vertical spans,
               // alignments 1 and 2 take the furthest bottom edge, and width always takes the
               // furthest right edge.
               switch (this.alignment) {
               case 1:
               case 2:
                  if (bottom > height) {
                     height = bottom;
                  }
                  break;
               case 3: {
                  int span = params.frame.topMargin + params.frame.height + params.frame.bottomMargin;
                  if (span > 0) {
                     height += span;
                  }
                  break;
               }
               default:
                  break;
               }

               if (right > width) {
                  width = right;
               }
               break;
            case 3:
            case 4:
               // Modes 3 and 4 track both axes, summing along x for alignment 2 and along y for
               // alignment 3; an alignment outside 1 to 3 adds nothing from that child.
               switch (this.alignment) {
               case 1:
                  if (right > width) {
                     width = right;
                  }

                  if (bottom > height) {
                     height = bottom;
                  }
                  break;
               case 2: {
                  int span = params.frame.leftMargin + params.frame.width + params.frame.rightMargin;
                  if (span > 0) {
                     width += span;
                  }

                  if (bottom > height) {
                     height = bottom;
                  }
                  break;
               }
               case 3: {
                  if (right > width) {
                     width = right;
                  }

                  int span = params.frame.topMargin + params.frame.height + params.frame.bottomMargin;
                  if (span > 0) {
                     height += span;
                  }
                  break;
               }
               default:
                  break;
               }
               break;
            default:
               break;
            }
         }
      }

      View parentView = (View)this.getParent();
      // Each size is raised to the wrapper's measured size when smaller.
      if (width < parentView.getMeasuredWidth()) {
         width = parentView.getMeasuredWidth();
      }

      if (height < parentView.getMeasuredHeight()) {
         height = parentView.getMeasuredHeight();
      }

      this.setMeasuredDimension(width, height);
      if (this.stateListener != null) {
         this.stateListener.updateState(FlexContainer2.contentMeasuredWidthKey, width);
         this.stateListener.updateState(FlexContainer2.contentMeasuredHeightKey, height);
      }

   }

   public final void setHeightConstrained(boolean constrained) {
      this.heightConstrained = true;
   }

   /**
    * With a child, runs that child's layout handler; with null, runs this container's own, which
    * onMeasure does after writing the new frame. Children must carry FlexLayoutParams for the cast
    * to succeed.
    */
   public final void runChildLayout(View child) {
      if (child != null) {
         FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
         if (params.layoutHandler != null) {
            params.layoutHandler.doLayout();
         }
      } else if (this.flexParams.layoutHandler != null) {
         this.flexParams.layoutHandler.doLayout();
      }

   }

   public final void markWidthFixed(boolean fixed) {
      this.widthFixed = true;
   }

   public final void markHeightFixed(boolean fixed) {
      this.heightFixed = true;
   }

   @Override
   public final void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   @Override
   public final void setScrollMode(int scrollMode) {
      // Stored for a wrapper built later, and forwarded at once if one exists.
      this.scrollMode = scrollMode;
      if (this.scrollContainer != null) {
         this.scrollContainer.setScrollMode(this.scrollMode);
      }

   }

   /**
    * Only applies under LinearLayout params; the params are set again so the parent picks up the
    * change.
    */
   public final void setGravity(int gravity) {
      android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
      if (params instanceof android.widget.LinearLayout.LayoutParams) {
         ((android.widget.LinearLayout.LayoutParams)params).gravity = gravity;
         this.setLayoutParams(params);
      }

   }

   @Override
   public final void setOrientation(int orientation) {
   }

   /**
    * When wrapped, visibility goes to the wrapper and this view keeps its own, and a new pre-draw
    * listener is added each time. Without a wrapper the value is only stored, and
    * getScrollContainer applies it later.
    */
   public final void setContainerVisibility(int visibility) {
      this.visibilityState = visibility;
      if (this.wrapped) {
         if (this.scrollContainer != null) {
            this.scrollContainer.setVisibility(visibility);
            this.registerPreDrawListener();
         }
      } else {
         super.setVisibility(visibility);
      }

   }

   /**
    * Records action 4 and the raw values even when no wrapper exists. The values are resolved
    * against the wrapper's measured width and height, with defaultDimension as the unit for plain
    * numbers. Unlike the other scroll calls, smoothness comes from the argument, not from
    * smoothScroll.
    */
   @Override
   public final void scrollToPosition(long x, long y, boolean smooth) {
      this.scrollAction = 4;
      this.fixedX = x;
      this.fixedY = y;
      if (this.scrollContainer != null) {
         int scrollX = (int)FlexDimensions.resolve(x, this.defaultDimension, this.scrollContainer.getMeasuredWidth());
         int scrollY = (int)FlexDimensions.resolve(y, this.defaultDimension, this.scrollContainer.getMeasuredHeight());
         if (smooth) {
            this.scrollContainer.smoothScrollTo(scrollX, scrollY);
         } else {
            this.scrollContainer.scrollTo(scrollX, scrollY);
         }

      }
   }

   /**
    * Detectors are grouped by type. Within a type, each one is keyed one past the highest key in
    * use when it was added.
    */
   public final void addGestureDetector(GestureDetector detector, int type) {
      SparseArray detectors;
      if (this.gestureDetectors.indexOfKey(type) < 0) {
         detectors = new SparseArray();
      } else {
         detectors = (SparseArray)this.gestureDetectors.get(type);
      }

      // SparseArray keeps keys sorted, so keyAt(size - 1) is the largest: with keys 0 and 2 in use
      // the next detector gets 3. Once the largest is removed, its key can be handed out again.
      detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
      // Putting the array back is needed only for a new type and is harmless otherwise.
      this.gestureDetectors.put(type, detectors);
   }

   /**
    * Same keying scheme as addGestureDetector, kept in a separate map.
    */
   public final void addScaleGestureDetector(ScaleGestureDetector detector, int type) {
      SparseArray detectors;
      if (this.scaleDetectors.indexOfKey(type) < 0) {
         detectors = new SparseArray();
      } else {
         detectors = (SparseArray)this.scaleDetectors.get(type);
      }

      detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
      this.scaleDetectors.put(type, detectors);
   }

   @Override
   public final void addChild(View child, int index) {
      // An index past the end is clamped so the child is appended; the change flag makes onMeasure
      // rebuild the z-order map.
      if (index > this.getChildCount()) {
         index = this.getChildCount();
      }

      super.addView(child, index);
      this.childrenChanged = true;
   }

   @Override
   public final void addChild(View child, int index, android.view.ViewGroup.LayoutParams params) {
      if (index > this.getChildCount()) {
         index = this.getChildCount();
      }

      super.addView(child, index, params);
      this.childrenChanged = true;
   }

   @Override
   public final void addChild(View child, android.view.ViewGroup.LayoutParams params) {
      super.addView(child, params);
      this.childrenChanged = true;
   }

   /**
    * Records the request even without a wrapper. When smoothScroll is off it scrolls at once;
    * otherwise a ScrollToViewTask is posted to the wrapper and runs on a later turn of its message
    * queue rather than in this call.
    */
   public final void scrollToChild(View child, boolean smooth) {
      this.scrollAction = 3;
      this.pendingChild = child;
      this.smoothChildScroll = smooth;
      if (this.scrollContainer != null) {
         com.solvavo.api.ui.ScrollableView scrollView = this.scrollContainer;
         if (!this.smoothScroll) {
            this.scrollToView(scrollView, child);
         } else {
            scrollView.post(new ScrollToViewTask(this, scrollView, child));
         }
      }
   }

   @Override
   public final void setStateListener(com.solvavo.api.ui.StateObserver listener) {
      this.stateListener = listener;
   }

   public final void setLayoutListener(FlexLayoutListener listener) {
      this.layoutListener = listener;
   }

   /**
    * Replaces the frame with a new FlexFrame, so any frame already on the passed params is
    * discarded. onMeasure writes and dispatchDraw reads this frame, so this must be called before
    * the first measure.
    */
   @Override
   public final void setFlexParams(FlexLayoutParams params) {
      this.flexParams = params;
      this.flexParams.frame = new FlexFrame();
   }

   @Override
   public final void setDataListener(FlexScrollCallbacks listener) {
      this.dataListener = listener;
   }

   public final void setTouchListener(FlexTouchHandler listener) {
      this.touchListener = listener;
   }

   public final void setBackgroundProvider(BackgroundProvider provider) {
      this.backgroundProvider = provider;
   }

   /**
    * The length is converted with Skin.toPixels and marked as set, so getScrollContainer overrides
    * the wrapper's default length only after an explicit call.
    */
   public final void setScrollFadingEdgeLength(int length) {
      this.fadingEdgeLength = com.solvavo.api.ui.Skin.toPixels(length);
      this.fadingEdgeSet = true;
      if (this.scrollContainer != null) {
         this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
      }

   }

   /**
    * Records action 1 and the direction, then scrolls now or, when smoothScroll is on, posts a
    * ScrollToAxisTask to the wrapper.
    */
   public final void scrollToStart(int direction) {
      this.scrollAction = 1;
      this.scrollTarget = direction;
      if (this.scrollContainer != null) {
         com.solvavo.api.ui.ScrollableView scrollView = this.scrollContainer;
         if (!this.smoothScroll) {
            this.scrollToAxis(scrollView, direction);
         } else {
            scrollView.post(new ScrollToAxisTask(this, scrollView, direction));
         }
      }
   }

   /**
    * Records action 2 and the direction, then scrolls now or, when smoothScroll is on, posts a
    * ScrollToEndTask to the wrapper.
    */
   public final void scrollToEnd(int direction) {
      this.scrollAction = 2;
      this.scrollTarget = direction;
      if (this.scrollContainer != null) {
         com.solvavo.api.ui.ScrollableView scrollView = this.scrollContainer;
         if (!this.smoothScroll) {
            this.scrollToEnd(scrollView, direction);
         } else {
            scrollView.post(new ScrollToEndTask(this, scrollView, direction));
         }
      }
   }

   /**
    * Has effect only once heightConstrained is set. The given height plus margins, combined
    * through SizeUtils.addMargins, becomes the minimum height and the LinearLayout height, but
    * only when the current measured height is smaller, so the view never shrinks.
    */
   public final void applyMinimumHeight(int height) {
      if (this.heightConstrained) {
         int minHeight = height;
         if (this.margins != null) {
            minHeight = com.solvavo.api.ui.SizeUtils.addMargins(height, this.margins);
         }

         if (this.getMeasuredHeight() < minHeight) {
            this.setMinimumHeight(minHeight);
            if (this.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
               android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)this.getLayoutParams();
               params.height = minHeight;
               this.setLayoutParams(params);
            }
         }
      }
   }

   /**
    * Finds the detector's key by its value and removes that entry; a type left empty is removed
    * from the outer map, so the next addGestureDetector for it starts again at key 0.
    */
   public final void removeGestureDetector(GestureDetector detector, int type) {
      SparseArray detectors = (SparseArray)this.gestureDetectors.get(type);
      if (detectors != null) {
         detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
         if (detectors.size() == 0) {
            this.gestureDetectors.remove(type);
         }
      }

   }

   /**
    * Reads four values as left, top, right, bottom. While wrapped, the margins belong to the
    * wrapper and are stored in scrollLayoutParams even before it exists; otherwise they apply only
    * if this view has margin-capable params.
    */
   public final void setMarginsArray(int[] margins) {
      this.margins = margins;
      int left = margins[0];
      int top = margins[1];
      int right = margins[2];
      int bottom = margins[3];
      if (this.wrapped) {
         this.scrollLayoutParams.setMargins(left, top, right, bottom);
         if (this.scrollContainer != null) {
            this.scrollContainer.setLayoutParams(this.scrollLayoutParams);
         }
      } else {
         android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
         if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams)params).setMargins(left, top, right, bottom);
            this.setLayoutParams(params);
         }
      }

   }

   public final void setClipEnabled(boolean enabled) {
      // The field is written before updateClipping so updateParentClipping sees this view's new
      // state among the parent's children.
      this.clipEnabled = enabled;
      this.updateClipping(this.clipEnabled);
   }

   public final void markAutoWidth(boolean auto) {
      this.autoWidth = true;
   }

   public final void markAutoHeight(boolean auto) {
      this.autoHeight = true;
   }

   /**
    * Mirrors removeGestureDetector for the scale detector map.
    */
   public final void removeScaleGestureDetector(ScaleGestureDetector detector, int type) {
      SparseArray detectors = (SparseArray)this.scaleDetectors.get(type);
      if (detectors != null) {
         detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
         if (detectors.size() == 0) {
            this.scaleDetectors.remove(type);
         }
      }

   }

   /**
    * Copies four values as left, top, right, bottom into a new Rect; they reach PathDrawable
    * backgrounds only on the next updateBackground.
    */
   public final void setClipInsets(int[] insets) {
      this.clipInsets = new Rect();
      this.clipInsets.left = insets[0];
      this.clipInsets.top = insets[1];
      this.clipInsets.right = insets[2];
      this.clipInsets.bottom = insets[3];
   }

   /**
    * Mode 1 selects software, mode 2 hardware, and anything else the type captured at
    * construction; setLayerType is skipped when that type is already current.
    */
   public final void setLayerTypeMode(int mode) {
      int layerType = this.defaultLayerType;
      if (mode == 1) {
         layerType = View.LAYER_TYPE_SOFTWARE;
      } else if (mode == 2) {
         layerType = View.LAYER_TYPE_HARDWARE;
      }

      if (layerType != this.getLayerType()) {
         this.setLayerType(layerType, null);
      }

   }

   /**
    * Converts the skin to a drawable and marks PathDrawable results as container backgrounds;
    * nothing is shown until updateBackground runs. A null skin clears the drawable.
    */
   public final void setNormalBackground(com.solvavo.api.ui.Skin skin) {
      this.normalBackgroundSource = skin;
      if (this.normalBackgroundSource != null) {
         this.normalDrawable = this.normalBackgroundSource.toDrawable();
         if (this.normalDrawable instanceof PathDrawable) {
            ((PathDrawable)this.normalDrawable).setContainerBackground(true);
         }
      } else {
         this.normalDrawable = null;
      }

   }

   public final void setMeasureLimit(int limit) {
      this.measureLimit = limit;
   }

   /**
    * Works like setNormalBackground, and also makes the view focusable so the focused state, which
    * updateBackground maps to this drawable, can occur.
    */
   public final void setFocusBackground(com.solvavo.api.ui.Skin skin) {
      this.focusBackgroundSource = skin;
      if (this.focusBackgroundSource != null) {
         this.focusDrawable = this.focusBackgroundSource.toDrawable();
         if (this.focusDrawable instanceof PathDrawable) {
            ((PathDrawable)this.focusDrawable).setContainerBackground(true);
         }

         this.setFocusable(true);
      } else {
         this.focusDrawable = null;
      }

   }

   /**
    * Detaches both drawable callbacks, releases the normal drawable through Skin.release and
    * clears the background. Emptying the wrapper also takes this view out of it; then the wrapper
    * reference and pending child are dropped and all children removed.
    */
   public final void cleanup() {
      if (this.normalDrawable != null) {
         this.normalDrawable.setCallback(null);
         com.solvavo.api.ui.Skin.release(this.normalDrawable);
      }

      if (this.focusDrawable != null) {
         this.focusDrawable.setCallback(null);
      }

      this.setBackgroundDrawable(null);
      this.normalDrawable = null;
      this.focusDrawable = null;
      if (this.scrollContainer != null) {
         this.scrollContainer.removeAllViews();
      }

      this.pendingChild = null;
      this.scrollContainer = null;
      this.removeAllViews();
   }

   @Override
   public final void scrollContentTo(int x, int y) {
      if (this.scrollContainer != null) {
         this.scrollContainer.scrollTo(x, y);
      }

   }

   @Override
   protected final void dispatchDraw(Canvas canvas) {
      // Clip children to the background's outline path, falling back to the frame bounds.
      clip: {
         // Skipped when wrapped, which leaves clipping to the wrapper. A StateListDrawable is
         // unwrapped to the drawable for its current state, so a focused PathDrawable's path is
         // used while the view is focused.
         if (this.clipEnabled && !this.wrapped) {
            Drawable background = this.getBackground();
            if (background != null && background instanceof StateListDrawable) {
               background = background.getCurrent();
            }

            Rect bounds;
            if (background != null && background instanceof PathDrawable) {
               Path path = ((PathDrawable)background).getPath();
               // If clipPath throws, drawing continues with the frame's rectangle as the clip
               // instead.
               try {
                  canvas.clipPath(path);
                  break clip;
               } catch (Exception e) {
                  FlexFrame frame = this.flexParams.frame;
                  bounds = new Rect(0, 0, frame.width, frame.height);
               }
            } else {
               FlexFrame frame = this.flexParams.frame;
               bounds = new Rect(0, 0, frame.width, frame.height);
            }

            canvas.clipRect(bounds);
         }
      }

      super.dispatchDraw(canvas);
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      // A disabled container reports the event as handled, so its children get nothing and the
      // event goes no further.
      if (this.isEnabled()) {
         return super.dispatchKeyEvent(event);
      } else {
         return true;
      }
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Same rule for touches: while disabled, children receive no touch events.
      if (this.isEnabled()) {
         return super.dispatchTouchEvent(event);
      } else {
         return true;
      }
   }

   @Override
   public final void addChild(View child) {
      // Appends at the end and flags the drawing order for rebuild.
      super.addView(child);
      this.childrenChanged = true;
   }

   /**
    * From API 16, importantForAccessibility is used. Below API 16, focusability and an empty
    * description are used instead.
    * When wrapped, these settings target the wrapper; if the wrapper does not exist yet,
    * getScrollContainer replays them later.
    */
   public final void setAccessibilityLabel(String label, boolean important) {
      this.contentDescription = label;
      this.accessibilityImportant = important;
      if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
         if (label != null) {
            if (this.wrapped) {
               if (this.scrollContainer != null) {
                  this.scrollContainer.setContentDescription(label);
               }
            } else {
               this.setContentDescription(label);
            }

            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
               if (this.wrapped) {
                  if (this.scrollContainer != null) {
                     this.scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                  }
               } else {
                  this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
               }
            }

            // From API 16 importance was already set above, so focusability is left alone.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
               return;
            }

            if (!this.wrapped) {
               this.setFocusable(true);
               return;
            }

            if (this.scrollContainer == null) {
               return;
            }

            this.scrollContainer.setFocusable(true);
         } else {
            // A null label hides the view from accessibility: importance NO, replaced by
            // NO_HIDE_DESCENDANTS when important was requested, which also hides its children.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
               if (this.wrapped) {
                  if (this.scrollContainer != null) {
                     this.scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                     if (this.accessibilityImportant) {
                        this.scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                     }
                  }
               } else {
                  this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                  if (this.accessibilityImportant) {
                     this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                  }
               }
            } else if (this.wrapped) {
               if (this.scrollContainer != null) {
                  this.scrollContainer.setContentDescription("");
               }
            } else {
               this.setContentDescription("");
            }

            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
               return;
            }

            if (!this.wrapped) {
               this.setFocusable(false);
               return;
            }

            if (this.scrollContainer == null) {
               return;
            }

            this.scrollContainer.setFocusable(false);
         }
      }

   }

   @Override
   public final void scrollToStartEdge() {
      // Uses direction 2, which in scroll mode 3 resets only y and keeps x; other modes ignore the
      // direction.
      this.scrollToStart(2);
   }

   @Override
   public final void scrollToEndEdge() {
      // Direction 2 again: in mode 3 only y moves to its end.
      this.scrollToEnd(2);
   }

   /**
    * Builds the wrapper once, using the activity context, and replays every stored setting onto
    * it. The field is assigned before the replay because setAccessibilityLabel and
    * updateBackground target the wrapper only when it is non-null. Adding this view last makes it
    * the wrapper's content; this view must not already have a parent, or addView throws.
    */
   @Override
   public final ViewGroup getScrollContainer() {
      if (this.scrollContainer != null) {
         return this.scrollContainer;
      } else {
         this.scrollContainer = new FlexScrollView(this, KonyMain.getActivityContext());
         this.scrollContainer.setId(333);
         this.scrollContainer.setScrollContainer(true);
         this.scrollContainer.setVisibility(this.visibilityState);
         if (this.contentDescription != null) {
            this.setAccessibilityLabel(this.contentDescription, this.accessibilityImportant);
         }

         if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN && this.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
            this.scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (this.accessibilityImportant) {
               this.scrollContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
         }

         if (this.horizontalScrollEnabled) {
            this.scrollContainer.setHorizontalScrollBarEnabled(true);
         }

         // If vertical scrolling is disabled, both scroll bars are turned off, overriding the
         // horizontal setting just applied.
         if (this.verticalScrollEnabled) {
            this.scrollContainer.setVerticalScrollBarEnabled(true);
         } else {
            this.scrollContainer.setHorizontalScrollBarEnabled(false);
            this.scrollContainer.setVerticalScrollBarEnabled(false);
         }

         if (this.fadingEdgeEnabled) {
            this.scrollContainer.setVerticalFadingEdgeEnabled(true);
            this.scrollContainer.setHorizontalFadingEdgeEnabled(true);
         } else {
            this.scrollContainer.setVerticalFadingEdgeEnabled(false);
            this.scrollContainer.setHorizontalFadingEdgeEnabled(false);
         }

         if (this.fadingEdgeSet) {
            this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
         }

         // Moves any background onto the wrapper when wrapped.
         this.updateBackground();
         this.scrollContainer.setNestedScrollEnabled(this.nestedScrollEnabled);
         this.scrollContainer.setScrollMode(this.scrollMode);
         this.scrollContainer.setLayoutParams(this.scrollLayoutParams);
         this.scrollContainer.addView(this);
         return this.scrollContainer;
      }
   }

   /**
    * Builds the background at most once, until resetBackgroundFlag clears the guard.
    */
   public final void applyBackgroundOnce() {
      if (!this.backgroundApplied) {
         this.updateBackground();
         this.backgroundApplied = true;
      }

   }

   /**
    * Returns the view to place in the hierarchy: when wrapped, the wrapper, built if needed;
    * otherwise this container.
    */
   public final View getDisplayView() {
      return this.wrapped ? this.getScrollContainer() : this;
   }

   /**
    * Rebuilds both drawables from the stored skins before reapplying them, so skin changes take
    * effect.
    */
   public final void reapplyDrawables() {
      this.setNormalBackground(this.normalBackgroundSource);
      this.setFocusBackground(this.focusBackgroundSource);
      this.updateBackground();
   }

   /**
    * A drawable from the background provider takes precedence and makes the view clickable.
    * Otherwise clip insets are pushed into PathDrawable backgrounds, and a StateListDrawable is
    * built when a focus drawable exists. While wrapped with a wrapper present, the result goes on
    * the wrapper and this view's background is cleared so it is not drawn twice.
    */
   public final void updateBackground() {
      Drawable drawable = null;
      if (this.backgroundProvider != null) {
         drawable = this.backgroundProvider.createBackground();
      }

      if (drawable != null) {
         this.setBackgroundDrawable(drawable);
         this.setClickable(true);
      } else {
         if (this.clipInsets != null && this.focusDrawable instanceof PathDrawable) {
            ((PathDrawable)this.focusDrawable).setInsets(this.clipInsets);
         }

         if (this.clipInsets != null && this.normalDrawable instanceof PathDrawable) {
            ((PathDrawable)this.normalDrawable).setInsets(this.clipInsets);
         }

         if (this.focusDrawable != null) {
            // StateListDrawable uses the first matching entry, so the focused and pressed entries
            // must come before the plain enabled one; otherwise the normal drawable would always
            // win.
            this.stateDrawable = new StateListDrawable();
            this.stateDrawable.addState(FOCUSED_STATE_SET, this.focusDrawable);
            this.stateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.focusDrawable);
            this.stateDrawable.addState(ENABLED_STATE_SET, this.normalDrawable);
            if (this.wrapped && this.scrollContainer != null) {
               this.scrollContainer.setBackgroundDrawable(this.stateDrawable);
               this.setBackgroundDrawable(null);
            } else {
               this.setBackgroundDrawable(this.stateDrawable);
            }
         } else if (this.wrapped && this.scrollContainer != null) {
            this.scrollContainer.setBackgroundDrawable(this.normalDrawable);
            this.setBackgroundDrawable(null);
         } else {
            this.setBackgroundDrawable(this.normalDrawable);
         }
      }

   }

   @Override
   public final ViewGroup getContentView() {
      return this;
   }

   @Override
   public final void setDefaultDimension(long dimension) {
      this.defaultDimension = dimension;
   }

   @Override
   public final void removeChild(View child) {
      super.removeView(child);
      this.childrenChanged = true;
   }

   @Override
   public final long getFlexContainerWidth() {
      // Default width looked up by key from DimensionUtils; onMeasure uses the same default when
      // no width is set.
      return DimensionUtils.getDefault("FlexContainerWidth");
   }

   @Override
   public final long getFlexContainerHeight() {
      return DimensionUtils.getDefault("FlexContainerHeight");
   }

   public final void resetBackgroundFlag() {
      // Clears the guard and applies the background again right away.
      this.backgroundApplied = false;
      this.applyBackgroundOnce();
   }

   @Override
   public final View getChildAt(int index) {
      return super.getChildAt(index);
   }

   @Override
   public final int getChildCount() {
      return super.getChildCount();
   }

   /**
    * Walks the z-index layers in ascending key order, counting positions through each layer's
    * children in insertion order, and returns the child index at the requested position. Children
    * 0 at z 1, 1 at z 5 and 2 at the default give layer 1 = [0, 2] and layer 5 = [1], so positions
    * 0, 1 and 2 draw children 0, 2 and 1. An empty map uses the normal order.
    */
   @Override
   protected final int getChildDrawingOrder(int childCount, int drawingPosition) {
      if (this.childDrawingOrder != null && this.childDrawingOrder.size() > 0) {
         int position = 0;

         for(int layer = 0; layer < this.childDrawingOrder.size(); ++layer) {
            int zIndex = this.childDrawingOrder.keyAt(layer);
            SparseIntArray children = (SparseIntArray)this.childDrawingOrder.get(zIndex);
            if (children != null) {
               for(int slot = 0; slot < children.size(); ++slot) {
                  if (drawingPosition == position) {
                     // Layers are filled with append(size, index), so keys run from 0 to n-1 and
                     // get(slot) returns the child index.
                     return children.get(slot);
                  }

                  ++position;
               }
            }
         }

         // A position past all entries falls back to child 0.
         return 0;
      } else {
         return super.getChildDrawingOrder(childCount, drawingPosition);
      }
   }

   public final int getAlignment() {
      return this.alignment;
   }

   @Override
   public final boolean isAutoHeight() {
      return this.autoHeight;
   }

   @Override
   public final int getFlexWidth() {
      // When wrapped, the wrapper's size is reported. An unwrapped view not yet measured reports
      // its frame width instead of 0; getFlexHeight has no such fallback.
      if (this.wrapped && this.scrollContainer != null) {
         return this.scrollContainer.getMeasuredWidth();
      } else if (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
         return ((FlexLayoutParams)this.getLayoutParams()).frame.width;
      } else {
         return this.getMeasuredWidth();
      }
   }

   @Override
   public final int getFlexHeight() {
      if (this.wrapped && this.scrollContainer != null) {
         return this.scrollContainer.getMeasuredHeight();
      } else {
         return this.getMeasuredHeight();
      }
   }

   @Override
   public final long getDefaultDimension() {
      return this.defaultDimension;
   }

   public final boolean isClipEnabled() {
      return this.clipEnabled;
   }

   public final FlexLayoutParams getFlexParams() {
      return this.flexParams;
   }

   /**
    * Every event is passed to the touch listener and all detectors, but super's result is
    * returned. Observing gestures therefore never intercepts touches from children. When wrapped,
    * the scroll view passes every touch it gets instead.
    */
   @Override
   public final boolean onInterceptTouchEvent(MotionEvent event) {
      boolean intercepted = super.onInterceptTouchEvent(event);
      if (!this.wrapped) {
         this.observeTouch(event);
      }

      return intercepted;
   }

   /**
    * Feeds the touch listener first, then every gesture detector and every scale detector, each in
    * ascending type and key order. Return values are ignored, so none of them can consume the
    * event.
    */
   final void observeTouch(MotionEvent event) {
      int gestureCount = this.gestureDetectors.size();
      int scaleCount = this.scaleDetectors.size();
      if (this.touchListener != null) {
         this.touchListener.handleTouch(event);
      }

      if (gestureCount > 0 || scaleCount > 0) {
         for (int type = 0; type < gestureCount; ++type) {
            SparseArray detectors = (SparseArray)this.gestureDetectors.valueAt(type);

            for (int index = 0; index < detectors.size(); ++index) {
               ((GestureDetector)detectors.valueAt(index)).onTouchEvent(event);
            }
         }

         for (int type = 0; type < scaleCount; ++type) {
            SparseArray detectors = (SparseArray)this.scaleDetectors.valueAt(type);

            for (int index = 0; index < detectors.size(); ++index) {
               ((ScaleGestureDetector)detectors.valueAt(index)).onTouchEvent(event);
            }
         }
      }
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Each visible child is placed exactly at its frame, ignoring the bounds passed in, while
      // GONE children keep their old bounds. On API 11 and up the anchor from the params is
      // applied after placement. The layout listener then runs and firstLayout is cleared.
      int childCount = this.getChildCount();

      for(int index = 0; index < childCount; ++index) {
         View child = this.getChildAt(index);
         if (child.getVisibility() != View.GONE) {
            FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
            child.layout(params.frame.x, params.frame.y, params.frame.x + params.frame.width, params.frame.y + params.frame.height);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
               TransformUtils.applyAnchor(child, params.anchorX, params.anchorY);
            }
         }
      }

      if (this.layoutListener != null) {
         this.layoutListener.onLayoutComplete();
      }

      this.firstLayout = false;
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Wrapped containers skip resolving their own size; their measured size comes from
      // layoutContentSize at the end of this method.
      if (!this.wrapped) {
         ViewGroup parent = (ViewGroup)this.getParent();

         int width = MeasureSpec.getSize(widthMeasureSpec);
         int height = MeasureSpec.getSize(heightMeasureSpec);
         int widthMode = MeasureSpec.getMode(widthMeasureSpec);
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         if (parent instanceof FlexContainer) {
            // An exact size from a parent FlexContainer is kept; any other mode resolves the flex
            // width against the spec size.
            if (widthMode != MeasureSpec.EXACTLY) {
               width = (int)FlexDimensions.resolve(this.flexParams.widthValue, this.defaultDimension, width);
            }

            if (heightMode != MeasureSpec.EXACTLY) {
               height = (int)FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, height);
            }
         } else {
            // For any other parent, an unset width uses the default container width, resolved
            // against the spec size.
            int resolvedWidth = (int)FlexDimensions.resolve(this.flexParams.widthValue == FlexDimensions.UNSET
                    ? DimensionUtils.getDefault("FlexContainerWidth") : this.flexParams.widthValue, this.defaultDimension, width);
            int resolvedHeight;
            // For height, an unset value uses the default height and a measure limit replaces the
            // reference size. Without auto width, the reference is the spec width, or the spec
            // height when either fixed flag is set.
            if (this.flexParams.heightValue == FlexDimensions.UNSET) {
               resolvedHeight = (int)FlexDimensions.resolve(DimensionUtils.getDefault("FlexContainerHeight"), this.defaultDimension, width);
               // With auto height and auto width or either fixed flag, a provisional size is set
               // first so the alignment strategy's measureHeight can read it while computing the
               // final height.
               if (this.autoHeight && (this.autoWidth || this.widthFixed || this.heightFixed)) {
                  this.setMeasuredDimension(resolvedWidth, resolvedHeight);
                  resolvedHeight = FlexLayoutStrategies.forAlignment(this.alignment).measureHeight(this, resolvedHeight);
               }
            } else if (this.measureLimit != -1) {
               resolvedHeight = (int)FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, this.measureLimit);
            } else if (!this.autoWidth) {
               resolvedHeight = (int)(!this.widthFixed && !this.heightFixed
                       ? FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, width)
                       : FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, height));
            } else if (this.flexParams.heightValue == FlexDimensions.UNSET) {
               resolvedHeight = 0;
            } else {
               long unit = FlexDimensions.unitOf(this.flexParams.heightValue);
               // Under auto width, a percentage height, or a plain number when the default unit is
               // a percentage, is replaced by the default template height.
               if (unit == FlexDimensions.PERCENT || unit == 0L && this.defaultDimension == FlexDimensions.PERCENT) {
                  resolvedHeight = (int)FlexDimensions.resolve(DimensionUtils.getDefault("SegUITemplateHeight"), this.defaultDimension, 0);
               } else {
                  resolvedHeight = (int)FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, this.measureLimit);
               }
            }

            // Inside a weighted BoxLayout, the spec width is divided by the weight, so width 600
            // with weight 2 gives 300 as the reference for both set dimensions. In an unweighted
            // box, both are resolved against the parent's measured width.
            if (parent instanceof com.solvavo.api.ui.BoxLayout) {
               com.solvavo.api.ui.BoxLayout box = (com.solvavo.api.ui.BoxLayout)parent;
               if (box.isWeighted()) {
                  int available = (int)(width / ((android.widget.LinearLayout.LayoutParams)this.getLayoutParams()).weight);
                  if (this.flexParams.widthValue != FlexDimensions.UNSET) {
                     resolvedWidth = (int)FlexDimensions.resolve(this.flexParams.widthValue, this.defaultDimension, available);
                  }

                  if (this.flexParams.heightValue != FlexDimensions.UNSET) {
                     resolvedHeight = (int)FlexDimensions.resolve(this.flexParams.heightValue, this.defaultDimension, available);
                  }
               } else {
                  int parentWidth = parent.getMeasuredWidth();
                  resolvedWidth = (int)FlexDimensions.resolve(this.flexParams.widthValue == FlexDimensions.UNSET
                          ? DimensionUtils.getDefault("FlexContainerWidth") : this.flexParams.widthValue, this.defaultDimension, parentWidth);
                  resolvedHeight = (int)FlexDimensions.resolve(this.flexParams.heightValue == FlexDimensions.UNSET
                          ? DimensionUtils.getDefault("FlexContainerHeight") : this.flexParams.heightValue, this.defaultDimension, parentWidth);
               }

               // A fixed layout or a vertical box keeps the spec width.
               if (this.fixedWidth || box.getOrientation() == LinearLayout.VERTICAL) {
                  resolvedWidth = width;
               }

               // The spec height is kept only when height is constrained and the spec is exact.
               if (this.heightConstrained && heightMode == MeasureSpec.EXACTLY) {
                  width = resolvedWidth;
               } else {
                  width = resolvedWidth;
                  height = resolvedHeight;
               }
            } else if (this.measureLimit == -1 && !this.autoWidth && heightMode == MeasureSpec.EXACTLY) {
               width = resolvedWidth;
            } else {
               width = resolvedWidth;
               height = resolvedHeight;
            }

            // The frame takes the current position and the final size before the layout handler
            // runs, so the handler sees this pass's values.
            this.flexParams.frame.x = this.getLeft();
            this.flexParams.frame.y = this.getTop();
            this.flexParams.frame.height = height;
            this.flexParams.frame.width = width;
            this.runChildLayout(null);
         }

         this.setMeasuredDimension(width, height);
         // On API 11 and up the container's own anchor is applied after sizing.
         if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            TransformUtils.applyAnchor(this, this.flexParams.anchorX, this.flexParams.anchorY);
         }
      }

      // After any add or remove, the z-order map is dropped and rebuilt below.
      if (this.childDrawingOrder != null && this.childrenChanged) {
         this.childDrawingOrder.clear();
         this.childrenChanged = false;
      }

      // Group child indexes by z-index so getChildDrawingOrder can draw them layer by layer.
      if (this.childDrawingOrder != null && this.childDrawingOrder.size() == 0) {
         for(int index = 0; index < this.getChildCount(); ++index) {
            FlexLayoutParams params = (FlexLayoutParams)this.getChildAt(index).getLayoutParams();
            // Children with z-index 1 or below share layer 1, in child order.
            if (params.zIndex > 1) {
               SparseIntArray layer = (SparseIntArray)this.childDrawingOrder.get(params.zIndex);
               if (layer == null) {
                  layer = new SparseIntArray();
               }

               layer.append(layer.size(), index);
               this.childDrawingOrder.put(params.zIndex, layer);
            } else {
               SparseIntArray layer = (SparseIntArray)this.childDrawingOrder.get(1);
               if (layer == null) {
                  layer = new SparseIntArray();
               }

               layer.append(layer.size(), index);
               this.childDrawingOrder.put(1, layer);
            }
         }
      }

      // Children are placed by the strategy for the current alignment on every pass, wrapped or
      // not; layoutContentSize then reads the children's frames.
      FlexLayoutStrategies.forAlignment(this.alignment).layout(this);
      if (this.wrapped) {
         this.layoutContentSize();
      }

   }

   @Override
   public final boolean post(Runnable action) {
      // On API 24 and up, a runnable posted before this view is attached goes to a new Handler on
      // the calling thread's looper instead of the view's queue, so it runs without waiting for
      // attachment.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && action != null && !this.isAttachedToWindow()) {
         this.mHandler = new Handler();
         return this.mHandler.post(action);
      } else {
         return super.post(action);
      }
   }

   @Override
   public final void setScrollEnabled(boolean enabled) {
      // Repeated calls with the same value are ignored, which keeps savedScrollMode from being
      // overwritten with 4 by a second disable.
      if (this.scrollEnabled != enabled) {
         this.scrollEnabled = enabled;
         if (!this.scrollEnabled) {
            this.savedScrollMode = this.scrollMode;
            this.scrollMode = 4;
            if (this.scrollContainer != null) {
               this.scrollContainer.setScrollMode(this.scrollMode);
            }
         } else {
            this.scrollMode = this.savedScrollMode;
            if (this.scrollContainer != null) {
               this.scrollContainer.setScrollMode(this.scrollMode);
            }
         }

      }
   }

   @Override
   public final void setHorizontalScrollEnabled(boolean enabled) {
      // Stored for getScrollContainer and forwarded to an existing wrapper; the vertical and
      // nested setters below work the same way.
      this.horizontalScrollEnabled = enabled;
      if (this.scrollContainer != null) {
         this.scrollContainer.setHorizontalScrollBarEnabled(this.horizontalScrollEnabled);
      }

   }

   @Override
   public final void setVerticalScrollEnabled(boolean enabled) {
      this.verticalScrollEnabled = enabled;
      if (this.scrollContainer != null) {
         this.scrollContainer.setVerticalScrollBarEnabled(this.verticalScrollEnabled);
      }

   }

   @Override
   public final void setNestedScrollEnabled(boolean enabled) {
      this.nestedScrollEnabled = enabled;
      if (this.scrollContainer != null) {
         this.scrollContainer.setNestedScrollEnabled(this.nestedScrollEnabled);
      }

   }

   @Override
   public final void setWrapped(boolean wrapped) {
      // Decides whether getDisplayView returns the wrapper and where settings are applied; it does
      // not create or remove the wrapper.
      this.wrapped = wrapped;
   }

   @Override
   public final void setFadingEdgeEnabled(boolean enabled) {
      // Applies to both fading edges at once, and is replayed by getScrollContainer when no
      // wrapper exists yet.
      this.fadingEdgeEnabled = enabled;
      if (this.scrollContainer != null) {
         this.scrollContainer.setHorizontalFadingEdgeEnabled(this.fadingEdgeEnabled);
         this.scrollContainer.setVerticalFadingEdgeEnabled(this.fadingEdgeEnabled);
      }

   }

   /**
    * Requires this view's own params to be LinearLayout params, even while wrapped. Width 0 with a
    * weight lets LinearLayout hand out the free space. While wrapped, the weight goes into
    * scrollLayoutParams, the object the wrapper was given, without calling setLayoutParams again.
    */
   public final void setWeight(float weight) {
      android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
      if (params instanceof android.widget.LinearLayout.LayoutParams) {
         if (this.wrapped) {
            this.scrollLayoutParams.width = 0;
            this.scrollLayoutParams.weight = weight;
         } else {
            params.width = 0;
            android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams)params;
            linearParams.weight = weight;
            this.setLayoutParams(linearParams);
         }
      }

   }

   public final void setFixedLayout(boolean fixed) {
      this.fixedWidth = true;
   }

   /** The drag sources and drop targets of the widget, by registration type. */
   final SparseArray draggables = new SparseArray();
   final SparseArray dropTargets = new SparseArray();

   /**
    * One source per type; a later registration of the same type replaces the earlier one.
    */
   public final void registerDraggable(Object source, int type) {
      this.draggables.put(type, source);
   }

   /**
    * One target per type, replaced the same way as drag sources.
    */
   public final void registerDropTarget(Object target, int type) {
      this.dropTargets.put(type, target);
   }
}
