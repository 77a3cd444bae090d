// Stand-in for the pull-to-refresh library (com.pulltorefresh.library): a layout holding the
// refreshable view that asks its listener for more when the user pulls at the end.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub has only two modes; the real pull-to-refresh library's Mode also offers pulling
     * from the start, both ends and manual refresh only.
     */
    public enum Mode { DISABLED, PULL_FROM_END }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /** Refresh complete: the next pull at the end asks again. */
    public void j() {
        refreshing = false;
    }

    /** Called when the user pulls with the end of the content in view. */
    protected void onPulledAtEnd() {
        // The stub starts the refresh without drawing any header, footer or loading indicator,
        // whereas the real library shows a loading layout while it refreshes.
        if (mode == Mode.PULL_FROM_END && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
    }
}
