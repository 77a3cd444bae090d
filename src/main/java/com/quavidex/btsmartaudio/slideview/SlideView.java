/*
 * Horizontally swipeable list row that slides its content left to reveal a holder area up to
 * holderWidth pixels wide. A list forwards raw touch events to handleTouch: a down stops any
 * animation, a mostly horizontal move scrolls the view within [0, holderWidth], and an up snaps it
 * open or closed by threshold. Snapping is animated with a Scroller that computeScroll advances on
 * each frame. Listeners hear about the touch start and the final snap, and parent interception is
 * blocked during horizontal drags so the list does not scroll.
 */
package com.quavidex.btsmartaudio.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavidex.btsmartaudio.R;

public class SlideView extends LinearLayout {
    private Context context;
    private Scroller scroller;

    private LinearLayout contentLayout;

    private boolean isOpen = false;

    /**
     * Starts as 66 dp and is converted to pixels in initView; after that it always holds pixels.
     */
    private int holderWidth = 66; // dp

    // for judging press or slide
    private int lastX = 0;
    /**
     * Previous event coordinates, stored at the end of every handleTouch call so each move is
     * measured from the last event seen, including ignored ones.
     */
    private int lastY = 0;
    private OnSlideListener slideListener;
    private OnScrollXListener scrollXListener;

    public SlideView(Context context) {
        super(context);
        initView();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Takes a value in dp and stores pixels: 80 dp on a screen with density 2 becomes 160 px.
     */
    public void setHolderWidth(int holderWidth) {
        this.holderWidth = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, holderWidth, getResources()
                        .getDisplayMetrics()));
    }

    private void initView() {
        context = getContext();
        scroller = new Scroller(context);
        // setOrientation 水平或者垂直
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The merge layout inflates directly into this LinearLayout and must contain view_content,
        // which setContentView fills.
        View.inflate(context, R.layout.item_slideview_merge, this);
        contentLayout = findViewById(R.id.view_content);

        // convert into px
        holderWidth = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, holderWidth, getResources()
                        .getDisplayMetrics()));
    }

    /**
     * Adds to the content area; calling it twice places two views side by side, since the content
     * area's layout comes from the inflated resource.
     */
    public void setContentView(View contentView) {
        contentLayout.addView(contentView);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        slideListener = onSlideListener;
    }

    public void setOnScrollXListener(OnScrollXListener onScrollXListener) {
        scrollXListener = onScrollXListener;
    }

    /**
     * isOpen is cleared at once, while the scroll back to 0 is still animating.
     */
    public void close() {
        if (getScrollX() != 0) {
            smoothScrollTo(0, 0);
        }
        isOpen = false;
    }

    public void handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();

        switch (event.getAction()) {
            // Stops any running snap so the drag starts from the current offset; status 1 tells
            // the slide listener a touch has begun. The scroll listener receives the constant 222
            // here, not the offset.
            case (MotionEvent.ACTION_DOWN):
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                if (slideListener != null) {
                    slideListener.onSlide(this, 1);
                }
                if (scrollXListener != null) {
                    Log.e("SlideView", "scrollX=ACTION_DOWN" + scrollX);
                    scrollXListener.onScrollX(this,222);
                }
                requestDisallowInterceptTouchEvent(true);
                break;
            case (MotionEvent.ACTION_MOVE):
                int deltaX = x - lastX;
                int deltaY = y - lastY;

                // only mostly horizontal moves scroll the view
                if (Math.abs(deltaX) < Math.abs(deltaY) * 2) {
                    break;
                }

                // Dragging left gives a negative deltaX and so a larger scroll, revealing the
                // holder on the right. With holderWidth 132 px, scrollX 100 and deltaX -50, the
                // result is 150 and is clamped to 132.
                int newScrollX = scrollX - deltaX;
                if (deltaX != 0) {
                    // clamp to the holder width
                    if (newScrollX < 0) {
                        if (newScrollX < -holderWidth) {
                            newScrollX = -holderWidth;
                        }
                    } else if (newScrollX >= holderWidth) {
                        newScrollX = holderWidth;
                    }

                    Log.e("SlideView", "newScrollX: " + newScrollX);
                    // Any result at or below 0, including one clamped to -holderWidth, lands at 0,
                    // and the parent may intercept again so the list can scroll vertically.
                    if (newScrollX <= 0) {
                        requestDisallowInterceptTouchEvent(false);
                        scrollTo(0, 0);
                        break;
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                        scrollTo(newScrollX, 0);
                    }
                }
                break;
            case (MotionEvent.ACTION_UP):
                // close or open
                int finalX = 0;
                // With holderWidth 132 px the cut-off is 85.8, so an offset of 86 snaps open and
                // 85 snaps shut. Opening flips isOpen rather than setting it.
                if (scrollX - 0.65 * holderWidth > 0) {
                    finalX = holderWidth;
                    isOpen = !isOpen;
                } else if (-scrollX - 0.75 * holderWidth > 0) {
                    finalX = -holderWidth;
                    isOpen = !isOpen;
                } else {
                    finalX = 0;
                    isOpen = false;
                }
                Log.e("SlideView", "ACTION_UP: " + finalX);
                smoothScrollTo(finalX, 0);

                if (slideListener != null) {
                    // Status 2 reports a snap to a non-zero offset, 0 a snap to closed.
                    slideListener.onSlide(this,
                            (finalX == 0) ? 0 : 2);
                }
                if (scrollXListener != null) {
                    // Passes the offset from the start of this event, before the snap animation
                    // moves it.
                    scrollXListener.onScrollX(this,scrollX);
                }
                requestDisallowInterceptTouchEvent(false);
                break;
        }

        lastX = x;
        lastY = y;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Duration is 3 ms per pixel of travel: closing from 132 px takes 396 ms, and a zero delta
     * gives zero duration. destY is ignored; the view only moves horizontally.
     */
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        int duration = 3 * Math.abs(delta);
        scroller.startScroll(scrollX, 0, delta, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // smooth slide logic here
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Returns false when a closing animation was started and true when already at 0. The duration
     * is based on holderWidth, not the actual distance, and isOpen is left unchanged.
     */
    public boolean closeAnimated() {
        if (getScrollX() != 0) {
            scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 3 * Math.abs(holderWidth));
            invalidate();
            return false;
        }
        return true;
    }

    public void resetScroll() {
        // jump back to the start without animation
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 0);
        invalidate();
    }

    public boolean isOpened() {
        return this.isOpen;
    }

    /**
     * True while the row is still settling after a drag or close.
     */
    public boolean isSliding() {
        return !scroller.isFinished();
    }

    /**
     * status is 1 when a touch starts, 2 after snapping to an open offset and 0 after snapping
     * closed.
     */
    public interface OnSlideListener {
        public void onSlide(View view, int status);
    }

    /**
     * x is 222 on touch-down and the pre-snap scroll offset on release.
     */
    public interface OnScrollXListener {
        void onScrollX(View view, int x);
    }
}
