/*
 * Measures its two panes from the given width, then keeps the scroll at one of two rest points: 0
 * when open and menuWidth when closed. Releasing a drag snaps to the nearer one, and setOpen
 * reports only real changes of the shared isOpen flag. onMeasure must run before menuWidth is
 * valid.
 */
package com.quavidex.btsmartaudio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Side menu: a HorizontalScrollView whose only child is a horizontal LinearLayout holding the
 * menu (first child) and the content (second child). The content is one screen wide and the
 * menu 80% of it; closed, the view is scrolled past the menu.
 */
public class SlidingMenu extends HorizontalScrollView {
    /**
     * Set by every onMeasure and used as the closed scroll position and the snap threshold.
     */
    private int menuWidth;
    private boolean isOpen;
    private OnOpenListener onOpenListener;

    public interface OnOpenListener {
        void onOpenChanged(boolean isOpen);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        // Example: a width of 1080 gives a menu of 864 pixels.
        menuWidth = screenWidth * 4 / 5;
        // The widths are written into the children's layout params before super.onMeasure, so the
        // children are measured at these sizes.
        wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
        wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // After a size change, scrolls back to the rest point of the current state, so a
            // closed menu stays hidden.
            smoothScrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag ends open when more than half of the menu shows.
            if (getScrollX() < menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            // Up and cancel skip the scroll view's own handling, so its fling does not fight the
            // snap.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void openMenu() {
        smoothScrollTo(0, 0);
        setOpen(true);
    }

    public void closeMenu() {
        smoothScrollTo(menuWidth, 0);
        setOpen(false);
    }

    private void setOpen(boolean open) {
        // The listener fires only on a real change, so calling closeMenu on a closed menu reports
        // nothing.
        if (isOpen != open) {
            isOpen = open;
            if (onOpenListener != null) {
                onOpenListener.onOpenChanged(open);
            }
        }
    }
}
