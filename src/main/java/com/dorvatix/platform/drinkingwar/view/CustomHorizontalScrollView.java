package com.dorvatix.platform.drinkingwar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports, on every scroll, whether it rests at an edge.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	/**
	 * LEFT: at the left edge, so it can only scroll right. RIGHT: at the right edge. NONE: in
	 * between.
	 */
	public enum DIRECTION { LEFT, RIGHT, NONE }

	public interface OnEdgeTouchListener {
		void onEdgeTouch(DIRECTION direction);
	}

	private OnEdgeTouchListener onEdgeTouchListener;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEdgeTouchListener(OnEdgeTouchListener listener) {
		onEdgeTouchListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onEdgeTouchListener == null || getChildCount() == 0) {
			return;
		}

		// The farthest scrollX, as HorizontalScrollView computes its scroll range.
		int maxScrollX = getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
		if (l <= 0) {
			onEdgeTouchListener.onEdgeTouch(DIRECTION.LEFT);
		} else if (l >= maxScrollX) {
			onEdgeTouchListener.onEdgeTouch(DIRECTION.RIGHT);
		} else {
			onEdgeTouchListener.onEdgeTouch(DIRECTION.NONE);
		}
	}
}
