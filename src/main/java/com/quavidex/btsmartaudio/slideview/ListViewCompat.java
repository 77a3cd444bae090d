/*
 * List view whose rows are swipeable SlideViews. On each touch-down it looks up the touched row's
 * MusicInfo item and remembers that item's slideView; the remembered row then receives every
 * following touch event through handleTouch before the list runs its own handling. A touch outside
 * all rows closes the remembered row. The adapter's items must be MusicInfo objects.
 */
package com.quavidex.btsmartaudio.slideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavidex.btsmartaudio.base.MusicInfo;

@SuppressLint("ClickableViewAccessibility")
public class ListViewCompat extends ListView {

	/**
	 * Row that receives forwarded touches; it keeps its value between gestures until a down event
	 * lands on another row.
	 */
	private SlideView activeSlideView;
	private int touchedPosition;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Recomputed for every event, so after a move or up it is the row under the finger now,
		// not the row first pressed.
		touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("ListViewCompat", "postion="+touchedPosition);
			if (touchedPosition != AdapterView.INVALID_POSITION) {
				// The cast fails for any adapter item that is not a MusicInfo; a null slideView
				// field leaves nothing to forward to.
				activeSlideView = ((MusicInfo)getItemAtPosition(touchedPosition)).slideView;
			}
			break;
		}
		if (activeSlideView != null) {
			// The finger is over no row (for example below the last item), so the open row is
			// animated shut instead of receiving the event.
			if (touchedPosition == AdapterView.INVALID_POSITION) {
				activeSlideView.close();
				return super.onTouchEvent(ev);
			}
			activeSlideView.handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns the position from the latest touch event, or AdapterView.INVALID_POSITION if it was
	 * outside every row.
	 */
	public int getPosition() {
		return touchedPosition;
	}

}
