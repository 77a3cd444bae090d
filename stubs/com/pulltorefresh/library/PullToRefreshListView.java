// Stand-in for the pull-to-refresh library (com.pulltorefresh.library): a ListView that loads more
// when the user drags or flings with its last item in view.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener scrollListener;
    private OnLastItemVisibleListener lastItemListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, state);
        if (lastItemVisible && state != SCROLL_STATE_IDLE) onPulledAtEnd();
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
        boolean atEnd = total > 0 && first + visible >= total;
        if (atEnd && !lastItemVisible && lastItemListener != null) lastItemListener.onLastItemVisible();
        lastItemVisible = atEnd;
        // In this stub, any drag or fling that reaches the last item starts a refresh; the real
        // library refreshes only when the user pulls the list past its end and lets go.
        if (atEnd && scrollState != SCROLL_STATE_IDLE) onPulledAtEnd();
    }
}
