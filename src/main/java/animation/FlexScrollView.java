/*
 * Wraps a FlexContainer in a scrollable view. onMeasure fixes the view's own size and measures the
 * content without bounds along the scroll axes, and dispatchTouchEvent lets the container observe
 * every touch. Both onInterceptTouchEvent and onTouchEvent feed drag, which turns finger movement
 * into scrollTo calls and reports tracking, dragging and scroll events to the container's data
 * listener. The last touch position and the dragging flag carry over from event to event within
 * one gesture.
 */
package animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvavo.api.ui.ScrollableView;

/**
 * The scroll view a wrapped FlexContainer sits in. Its content may outgrow it on the axes of the
 * scroll mode (1 horizontal, 2 vertical, 3 both, 4 scrolling off), and the user drags it along
 * them; the container's data listener hears of it.
 */
final class FlexScrollView extends ScrollableView {
    private final FlexContainer content;
    /**
     * The distance in pixels a finger must move before a drag starts, taken from the system view
     * configuration for this context.
     */
    private final int touchSlop;
    /**
     * Horizontal until setScrollMode is called.
     */
    private int scrollMode = 1;
    /**
     * The finger position at the down, then at the last move that scrolled.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;

    FlexScrollView(FlexContainer content, Context context) {
        super(context);
        this.content = content;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    void setNestedScrollEnabled(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    /** Clips itself, and its parent follows as for an unwrapped container. */
    void updateClipping(boolean clip) {
        setClipChildren(clip);
        setClipToPadding(clip);
        content.updateParentClipping(getParent(), clip);
    }

    /**
     * In a FlexContainer the view takes the size it is given; elsewhere the size the content's flex
     * params ask for, against the parent's size. The content is measured against it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Inside another FlexContainer the parent has already worked out the size, so the incoming
        // specs are used as they are.
        if (!(getParent() instanceof FlexContainer)) {
            FlexLayoutParams params = content.getFlexParams();
            // An unset width falls back to the named default (100%) and an unset height to 50 dp;
            // both are resolved with the container's default unit against the sizes in the
            // incoming specs.
            width = (int) FlexDimensions.resolve(params.widthValue == FlexDimensions.UNSET
                    ? DimensionUtils.getDefault("FlexContainerWidth") : params.widthValue, content.getDefaultDimension(), width);
            height = (int) FlexDimensions.resolve(params.heightValue == FlexDimensions.UNSET
                    ? DimensionUtils.getDefault("FlexContainerHeight") : params.heightValue, content.getDefaultDimension(), height);
            // Rebuilt as exact specs, so the content is measured against the computed size rather
            // than the incoming one.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(width, height);
        for (int index = 0; index < getChildCount(); ++index) {
            measureChildWithMargins(getChildAt(index), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /** The content is told the view's size, unbounded on the axes that scroll. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        // UNSPECIFIED lets the content grow past the view on a scrolling axis; an axis that does
        // not scroll gets the view's size exactly.
        child.measure(MeasureSpec.makeMeasureSpec(width, scrollsHorizontally() ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, scrollsVertically() ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
    }

    private boolean scrollsHorizontally() {
        return scrollMode == 1 || scrollMode == 3;
    }

    private boolean scrollsVertically() {
        return scrollMode == 2 || scrollMode == 3;
    }

    /** The content's touch handler and gesture detectors see every touch, as when unwrapped. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (content.isEnabled()) {
            // Runs only when enabled, and before normal dispatch, so the container also sees
            // events that the children consume.
            content.observeTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true once a drag has started takes the rest of the gesture away from the
        // children.
        return drag(event);
    }

    /** A down has already passed onInterceptTouchEvent. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            drag(event);
        }
        // In scroll mode 4 the view declines touches and never drags, because dx and dy stay 0.
        return scrollMode != 4;
    }

    /** Scrolls by the finger's move once it passes the touch slop; true while dragging. */
    private boolean drag(MotionEvent event) {
        // Read on every event, so a listener set in the middle of a gesture receives the rest of
        // it.
        FlexScrollCallbacks listener = content.dataListener;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
            if (listener != null) {
                listener.setTracking(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving left gives a positive dx and scrolls the content right: from x 100
            // to 70 gives dx 30. An axis that does not scroll contributes 0.
            int dx = scrollsHorizontally() ? (int) (lastX - event.getX()) : 0;
            int dy = scrollsVertically() ? (int) (lastY - event.getY()) : 0;
            // Until the slop is passed, lastX and lastY stay at the down point, so the first
            // scroll covers the whole distance moved since the down.
            if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                dragging = true;
                if (getParent() != null) {
                    // Stops ancestors from intercepting the rest of the gesture once this view
                    // owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.setDragging(true);
                    listener.fireScrollEvent(FlexContainer2.scrollStartEventKey);
                }
            }
            if (dragging) {
                scrollTo(getScrollX() + dx, getScrollY() + dy);
                // The position is reset after each scroll, so the next move scrolls only by its
                // own change.
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.fireScrollEvent(FlexContainer2.scrollingEventKey);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release events fire only if this gesture became a drag, touch released first and
            // then end.
            if (listener != null) {
                listener.setTracking(false);
                if (dragging) {
                    listener.setDragging(false);
                    listener.fireScrollEvent(FlexContainer2.scrollTouchReleasedEventKey);
                    listener.fireScrollEvent(FlexContainer2.scrollEndEventKey);
                }
            }
            // Reset even when there is no listener, so the next gesture starts clean at its down.
            dragging = false;
            break;
        default:
            break;
        }
        return dragging;
    }
}
