package com.solretia.tma.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新、滑到底部自动加载更多的ListView。
 * 滑到最后一行时（已有行数少于服务器总数 setAllCount），回调一次 OnLoadListener.onLoad，
 * 直到 finishLoading：0 表示加载成功，之后还可以继续加载；2 表示没有更多数据。
 * 加载失败时调用方 finishLoading(1)，或者由重新设置适配器、setAllCount 或下拉刷新清除加载状态。
 */
public class PullableListView extends ListView implements Pullable, AbsListView.OnScrollListener {

	/** 加载成功，可能还有更多 */
	public static final int SUCCEED = 0;
	/** 加载失败 */
	public static final int FAIL = 1;
	/** 没有更多数据 */
	public static final int NO_MORE = 2;

	// 加载状态
	private static final int STATE_INIT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_NO_MORE = 2;

	private int state = STATE_INIT;
	private OnLoadListener onLoadListener;
	/** 服务器上的总行数，-1 表示未知 */
	private int allCount = -1;
	/** 上一次触发加载时的行数，避免行数没变时因为重新布局而反复加载 */
	private int lastLoadCount = -1;

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		footerView.setPadding(0, pad, 0, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerView.addView(footerProgress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerText = new TextView(context);
		footerText.setTextColor(0xFF999999);
		footerText.setTextSize(14);
		footerText.setPadding((int) (8 * density), 0, 0, 0);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 底部提示不可点击，点击行的位置与适配器中的位置一致
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
		updateFooter();
	}

	/**
	 * 设置加载更多的监听，可以为null
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/**
	 * 服务器上的总行数；同时清除加载状态
	 */
	public void setAllCount(int allCount) {
		this.allCount = allCount;
		resetLoadState();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		resetLoadState();
	}

	/**
	 * 结束加载
	 *
	 * @param result 0：加载成功，还可能有更多；2：没有更多数据
	 */
	public void finishLoading(int result) {
		if (result == NO_MORE) {
			state = STATE_NO_MORE;
		} else {
			state = STATE_INIT;
		}
		updateFooter();
	}

	/**
	 * 清除加载状态（新的适配器、新的总数或下拉刷新时）
	 */
	void resetLoadState() {
		state = STATE_INIT;
		lastLoadCount = -1;
		updateFooter();
	}

	/** 适配器中真正的数据行数（不含底部提示） */
	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/** 最后一行数据是否已经显示出来 */
	private boolean isLastRowVisible() {
		int count = getDataCount();
		if (count <= 0 || getChildCount() == 0) {
			return false;
		}
		return getLastVisiblePosition() >= getHeaderViewsCount() + count - 1;
	}

	private boolean hasMore() {
		int count = getDataCount();
		return count > 0 && (allCount < 0 || count < allCount);
	}

	/**
	 * 滑到底部时加载更多
	 *
	 * @param userScrolled 用户滑动过：即使行数没变也再试一次
	 */
	private void checkLoad(boolean userScrolled) {
		if (onLoadListener == null || state != STATE_INIT || !hasMore() || !isLastRowVisible()) {
			return;
		}
		int count = getDataCount();
		if (!userScrolled && count == lastLoadCount) {
			return;
		}
		lastLoadCount = count;
		state = STATE_LOADING;
		updateFooter();
		onLoadListener.onLoad(this);
	}

	private void updateFooter() {
		if (footerView == null) {
			return;
		}
		String text;
		boolean loading = false;
		if (getDataCount() <= 0) {
			text = null;
		} else if (state == STATE_LOADING) {
			text = "正在加载...";
			loading = true;
		} else if (state == STATE_NO_MORE || !hasMore()) {
			text = "没有更多数据了";
		} else {
			text = "上拉加载更多";
		}
		int footerVisibility = text == null ? View.GONE : View.VISIBLE;
		if (footerText.getVisibility() != footerVisibility) {
			footerText.setVisibility(footerVisibility);
		}
		if (text != null && !text.contentEquals(footerText.getText())) {
			footerText.setText(text);
		}
		int progressVisibility = loading ? View.VISIBLE : View.GONE;
		if (footerProgress.getVisibility() != progressVisibility) {
			footerProgress.setVisibility(progressVisibility);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkLoad(true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 每次布局和滚动都会调用：行数变化后如果还停在底部（一页不满一屏）就继续加载
		updateFooter();
		checkLoad(false);
	}

	@Override
	public boolean canPullDown() {
		if (getDataCount() == 0 || getChildCount() == 0) {
			// 没有数据或还没有布局时可以下拉
			return true;
		}
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			return first == null || first.getTop() >= getListPaddingTop();
		}
		return false;
	}

	@Override
	public boolean canPullUp() {
		if (getDataCount() == 0) {
			return false;
		}
		int last = getLastVisiblePosition();
		if (last >= getCount() - 1) {
			View lastChild = getChildAt(last - getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= getHeight() - getListPaddingBottom();
		}
		return false;
	}

	/**
	 * 加载更多的监听
	 */
	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}
}
