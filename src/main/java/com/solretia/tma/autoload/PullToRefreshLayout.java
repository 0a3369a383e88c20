/*
 * Adds pull-to-refresh to the view it wraps by reading touches in dispatchTouchEvent before
 * children see them. While the content is at its top, a downward drag moves header and content
 * down by half the finger distance (pullDownY), which onLayout applies, and the state switches
 * between INIT and RELEASE_TO_REFRESH at the header height. Lifting past it enters REFRESHING and
 * calls the listener; refreshFinish moves to DONE, and hideTask later animates back to 0 and INIT.
 * Every animation runs through moveTask on a main-thread handler, stepping pullDownY toward
 * moveTarget.
 */
package com.solretia.tma.autoload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新布局：在布局文件中包住一个可下拉的控件（实现 Pullable，如 PullableListView）。
 * 内容到顶（Pullable.canPullDown()）后继续下拉出现头部，下拉超过头部高度松手即刷新，
 * 回调 OnRefreshListener.onRefresh；调用方用 refreshFinish(0 成功 / 1 失败) 结束刷新，
 * 可以在 onRefresh 里直接调用。没有设置监听时松手只收回头部。
 */
public class PullToRefreshLayout extends FrameLayout {

	/** 刷新成功 */
	public static final int SUCCEED = 0;
	/** 刷新失败 */
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	/**
	 * pullDownY has reached refreshDist; lifting the finger now starts a refresh.
	 */
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Result text shown; like REFRESHING, move events no longer pull until hideTask returns to
	 * INIT.
	 */
	private static final int DONE = 3;

	/** 手指移动距离与头部下拉距离之比 */
	private static final float RESISTANCE = 2.0f;
	/** 刷新结果显示多久后收回头部 */
	private static final long RESULT_SHOW_TIME = 1000;
	/**
	 * Delay between animation steps, in milliseconds.
	 */
	private static final long MOVE_STEP_TIME = 10;

	private int state = INIT;
	private OnRefreshListener mListener;

	/** 当前下拉的距离 */
	private float pullDownY = 0;
	/** 释放刷新的距离（头部高度） */
	private float refreshDist;
	/**
	 * Y of the previous event for pointer 0; each move adds the difference since then.
	 */
	private float lastY;
	/** 本次手势已经由下拉接管，子控件已收到取消事件 */
	private boolean childCancelled;

	private LinearLayout headerView;
	private ProgressBar headerProgress;
	private TextView headerText;

	/**
	 * Runs moveTask and hideTask on the main thread; onDetachedFromWindow removes both.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Where the running animation ends; afterMove runs once when it is reached.
	 */
	private float moveTarget;
	private Runnable afterMove;

	private final Runnable moveTask = new Runnable() {
		@Override
		public void run() {
			float diff = moveTarget - pullDownY;
			// A third of the remaining distance, but at least 4dp: at density 2 and 90 px to go,
			// steps are 30, then 20, then about 13, shrinking until the 8 px minimum.
			float step = Math.max(Math.abs(diff) / 3, 4 * getResources().getDisplayMetrics().density);
			// Snapping to the exact target lets the equality test below end the loop and fire
			// afterMove.
			if (Math.abs(diff) <= step) {
				pullDownY = moveTarget;
			} else {
				pullDownY += diff > 0 ? step : -step;
			}
			requestLayout();
			if (pullDownY != moveTarget) {
				handler.postDelayed(this, MOVE_STEP_TIME);
			} else if (afterMove != null) {
				// afterMove is cleared before it runs, so the callback may itself call moveTo and
				// set a new one without it being wiped.
				Runnable r = afterMove;
				afterMove = null;
				r.run();
			}
		}
	};

	/**
	 * Posted by refreshFinish; the state becomes INIT only once the header is fully back at 0.
	 */
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			moveTo(0, new Runnable() {
				@Override
				public void run() {
					changeState(INIT);
				}
			});
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The header is 60dp tall and its height is the refresh distance, so pulling it fully into
		// view arms a refresh.
		int headerHeight = (int) (60 * density);
		refreshDist = headerHeight;

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerText = new TextView(context);
		headerText.setTextColor(0xFF666666);
		headerText.setTextSize(14);
		headerText.setPadding((int) (8 * density), 0, 0, 0);
		headerView.addView(headerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Index 0 makes the header the first child; getPullableView and onLayout pick it out by
		// identity.
		addView(headerView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight,
				Gravity.TOP));
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 结束刷新，显示结果后收回头部
	 *
	 * @param refreshResult 0：刷新成功；1：刷新失败
	 */
	public void refreshFinish(int refreshResult) {
		// Calls outside a refresh, or a second call for the same refresh, do nothing.
		if (state != REFRESHING) {
			return;
		}
		changeState(DONE);
		headerText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		// Keeps a single pending hide.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, RESULT_SHOW_TIME);
	}

	/** 包住的内容控件（头部以外的第一个子控件，优先实现了 Pullable 的） */
	private View getPullableView() {
		// A Pullable child anywhere wins over the first non-header child; null when the header is
		// the only child.
		View first = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headerView) {
				continue;
			}
			if (child instanceof Pullable) {
				return child;
			}
			if (first == null) {
				first = child;
			}
		}
		return first;
	}

	private boolean canPullDown() {
		View v = getPullableView();
		if (v == null) {
			// With no content a pull is always allowed.
			return true;
		}
		if (v instanceof Pullable) {
			return ((Pullable) v).canPullDown();
		}
		// No upward scroll left means the content is at its top.
		return !v.canScrollVertically(-1);
	}

	private void changeState(int to) {
		state = to;
		switch (to) {
			case INIT:
				headerProgress.setVisibility(View.GONE);
				headerText.setText("下拉刷新");
				break;
			case RELEASE_TO_REFRESH:
				headerProgress.setVisibility(View.GONE);
				headerText.setText("释放立即刷新");
				break;
			case REFRESHING:
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText("正在刷新...");
				break;
			// DONE keeps the text refreshFinish sets.
			case DONE:
				headerProgress.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Replaces any running animation and runs the first step at once, so a target equal to the
	 * current pullDownY finishes and runs then right away.
	 */
	private void moveTo(float target, Runnable then) {
		handler.removeCallbacks(moveTask);
		moveTarget = target;
		afterMove = then;
		moveTask.run();
	}

	private void startRefresh() {
		changeState(REFRESHING);
		// 刷新会重新加载列表，清除列表的加载状态
		View v = getPullableView();
		if (v instanceof PullableListView) {
			((PullableListView) v).resetLoadState();
		}
		// Holds the header at exactly its height while the refresh runs.
		moveTo(refreshDist, null);
		if (mListener != null) {
			// 监听中可能直接调用 refreshFinish
			mListener.onRefresh(this);
		} else {
			// Without a listener the header returns to 0, replacing the move started above.
			changeState(INIT);
			moveTo(0, null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				childCancelled = false;
				if (state == INIT) {
					// 收回途中又按下：停在当前位置，可以继续下拉
					handler.removeCallbacks(moveTask);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The next move measures dy from pointer 0's current position.
				lastY = ev.getY(0);
				break;
			case MotionEvent.ACTION_MOVE: {
				float y = ev.getY(0);
				float dy = y - lastY;
				lastY = y;
				if (state == INIT || state == RELEASE_TO_REFRESH) {
					// Once pulled, moves in either direction adjust the pull; from 0 only a
					// downward move with content at its top starts one. A 100 px finger move adds
					// 50 px.
					if (pullDownY > 0 || (dy > 0 && canPullDown())) {
						pullDownY += dy / RESISTANCE;
						if (pullDownY < 0) {
							pullDownY = 0;
						}
						// Clamped to the layout height; skipped before the first measure.
						if (getMeasuredHeight() > 0 && pullDownY > getMeasuredHeight()) {
							pullDownY = getMeasuredHeight();
						}
						changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
						requestLayout();
						// At exactly 0 the event goes to the children, so pushing the header back
						// up hands scrolling back to the content within the same gesture.
						if (pullDownY > 0) {
							cancelChildTouch(ev);
							return true;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real UP starts a refresh; CANCEL while armed just retracts the header.
				if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else if ((state == INIT || state == RELEASE_TO_REFRESH) && pullDownY > 0) {
					changeState(INIT);
					moveTo(0, null);
				}
				// The children already got a CANCEL, so the UP is swallowed and no click follows.
				if (childCancelled) {
					childCancelled = false;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 下拉接管手势后，给子控件发一次取消事件（避免列表行被点击） */
	private void cancelChildTouch(MotionEvent ev) {
		if (childCancelled) {
			return;
		}
		childCancelled = true;
		// A copy is sent so the original event is left unchanged for the caller; the copy is
		// recycled after dispatch.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The header's bottom edge sits at the offset and the content moves down by it: with
		// pullDownY 120 and a 120 px header, the header spans 0 to 120 and the content starts at
		// 120.
		int offset = (int) pullDownY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headerView) {
				int h = child.getMeasuredHeight();
				child.layout(child.getLeft(), offset - h, child.getLeft() + child.getMeasuredWidth(), offset);
			} else if (offset != 0) {
				// Applied after super.onLayout has put the children at their normal positions.
				child.offsetTopAndBottom(offset);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(moveTask);
		handler.removeCallbacks(hideTask);
		// A refresh in progress keeps its state and offset, so a later refreshFinish can still end
		// it.
		if (state != REFRESHING) {
			// 界面离开时收起头部，回来时是初始状态
			pullDownY = 0;
			changeState(INIT);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener {
		/**
		 * Called on the main thread from the touch handling, with the state already REFRESHING.
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}
}
