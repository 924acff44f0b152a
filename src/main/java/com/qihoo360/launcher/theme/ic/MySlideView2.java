/*
 * Lays its children side by side, each measured to this view's exact size, and moves between them
 * by scrolling its own content. During a drag the scroll follows the finger within the range of
 * the first to last child, and each move calls the listener's onSlideScrolled. On release the
 * position snaps to a whole screen through snapToScreen, the one place that changes currentScreen
 * and calls onSlideChanged. onLayout re-applies the scroll for currentScreen, so a size change
 * keeps the same screen in view.
 */
package com.qihoo360.launcher.theme.ic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import unnamed.SlideListener;

// Its children side by side, one screen each; a drag scrolls, a release snaps to a screen
public class MySlideView2 extends ViewGroup {

    private SlideListener listener;
    private int currentScreen = 0;
    private final int touchSlop;
    private float downX;
    private int downScrollX;
    private boolean dragging;

    public MySlideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance in pixels a finger must move before the motion counts as a drag rather than a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is forced to this view's measured size, so every child fills one screen.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScrollX = getScrollX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - event.getX();
                // Once past the slop the flag stays set for the rest of the gesture, so moving
                // back near the start point does not turn the gesture into a tap.
                dragging |= Math.abs(dx) > touchSlop;
                if (dragging) {
                    int max = Math.max(0, (getChildCount() - 1) * width);
                    // The scroll is measured from where it stood at the down event and clamped
                    // between 0 and the last child's offset; with 3 children of width 300, max is
                    // 600.
                    scrollTo(Math.max(0, Math.min(max, downScrollX + (int) dx)), 0);
                    if (listener != null)
                        listener.onSlideScrolled(this, getScrollX(), width);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A tap belongs to the container around the slides
                    ((View) getParent()).performClick();
                    return true;
                }
                // Rounds to the nearest screen: with width 300 and scrollX 460, (460 + 150) / 300
                // = 2.
                int screen = width == 0 ? currentScreen : (getScrollX() + width / 2) / width;
                // A drag that does not pass the halfway point still moves one screen in the drag's
                // direction; snapToScreen clamps the result.
                if (screen == currentScreen)
                    screen += downX > event.getX() ? 1 : -1;
                snapToScreen(screen);
                return true;
            case MotionEvent.ACTION_CANCEL:
                snapToScreen(currentScreen);
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Shows the given screen, kept in range, and reports a change
    public void snapToScreen(int screen) {
        // Clamps to the child range; with no children the bounds give 0.
        screen = Math.max(0, Math.min(getChildCount() - 1, screen));
        scrollTo(screen * getWidth(), 0);
        if (screen != currentScreen) {
            currentScreen = screen;
            if (listener != null)
                listener.onSlideChanged(this, screen);
        }
    }
}
