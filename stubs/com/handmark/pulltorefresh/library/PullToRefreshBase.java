// Stand-in for the handmark pull-to-refresh library (not served here): a pull past the threshold at the top / bottom of the view calls the refresh listener per the mode, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	final T refreshableView;
	/** Shown in the view's header while pulling down; under the view while pulling up. */
	final TextView headerIndicator;
	private final TextView footerIndicator;
	private final int touchSlop;
	private final float threshold;

	/**
	 * Mode always starts as PULL_DOWN_TO_REFRESH in this stub, and the attrs given to the
	 * constructor never change it, whereas the library also reads the mode from the layout's
	 * ptrMode attribute.
	 */
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private float startY;
	/** 1 pulling down, -1 pulling up, 0 not pulling. */
	private int pulling;
	private boolean refreshing;

	PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.refreshableView = refreshableView;
		headerIndicator = indicator(context);
		footerIndicator = indicator(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * getResources().getDisplayMetrics().density;
	}

	private static TextView indicator(Context context) {
		TextView text = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setVisibility(GONE);
		return text;
	}

	abstract boolean isReadyForPullDown();

	abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		headerIndicator.setVisibility(GONE);
		footerIndicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - startY;
			if (dy > touchSlop && (mode == Mode.PULL_DOWN_TO_REFRESH || mode == Mode.BOTH) && isReadyForPullDown())
				pulling = 1;
			else if (dy < -touchSlop && (mode == Mode.PULL_UP_TO_REFRESH || mode == Mode.BOTH) && isReadyForPullUp())
				pulling = -1;
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == 0)
			return false;
		boolean far = (event.getY() - startY) * pulling > threshold;
		TextView indicator = pulling > 0 ? headerIndicator : footerIndicator;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			indicator.setVisibility(VISIBLE);
			// These labels are fixed Chinese strings and the indicator is a plain TextView,
			// whereas the library takes its labels from string resources and shows its own loading
			// layout.
			indicator.setText(far ? (pulling > 0 ? "松开刷新" : "松开加载") : (pulling > 0 ? "下拉刷新" : "上拉加载更多"));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getAction() == MotionEvent.ACTION_UP && far) {
				refreshing = true;
				indicator.setVisibility(VISIBLE);
				indicator.setText(pulling > 0 ? "正在刷新..." : "正在加载...");
				// Both listeners can stay set at once here, and OnRefreshListener2 then wins,
				// whereas in the library setting either listener clears the other.
				if (onRefreshListener2 != null) {
					if (pulling > 0)
						onRefreshListener2.onPullDownToRefresh(this);
					else
						onRefreshListener2.onPullUpToRefresh(this);
				} else if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}
}
