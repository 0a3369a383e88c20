/*
 * Paged list of comments. getCommentList loads the first SIZE rows, a pull-down reloads from
 * offset 0, and reaching the bottom appends the next SIZE rows after those already shown. Both
 * full loads replace the adapter through setList and pass the server's total to
 * listView.setAllCount; load-more adds to the existing adapter instead. The adapter field is
 * shared state: onLoad does nothing until a first load has set it, and onRefresh sizes its request
 * from it.
 */
package com.solretia.tma.gtx;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.solretia.tma.autoload.MyAdapter;
import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;
import com.solretia.tma.gtx.httpapi.HttpProcessor;
import com.solretia.tma.view.Comments;
import com.solretia.tma.view.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情：货主对司机的评论（姓名、内容、时间、星级），下拉刷新，滑到底部加载更多
 */
public class CommentActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	/**
	 * Start offset used by the first page and by every refresh.
	 */
	private static final int OFFSET = 0;
	private static final int SIZE = 10;

	private PullableListView listView;
	private LinearLayout mLlEmpty;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.content_view);
		listView.setOnLoadListener(this);

		getCommentList();
	}

	/**
	 * 第一页评论
	 */
	private void getCommentList() {
		httpClient.getCommentList(OFFSET, SIZE, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				listView.setAllCount(result.getItemCount());
				setList(JSON.parseArray(result.getData(), Comments.class));
			}
		});
	}

	private void setList(List<Comments> list) {
		// Null from parsing counts as no rows, so the empty panel is shown instead of failing.
		if (list == null) {
			list = new ArrayList<Comments>();
		}
		adapter = new MyAdapter(this, list);
		listView.setAdapter(adapter);
		mLlEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 重新加载已显示的行数（至少一页）
		int size = adapter != null && adapter.getCount() > SIZE ? adapter.getCount() : SIZE;
		httpClient.refreshCommentList(OFFSET, size, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				listView.setAllCount(result.getItemCount());
				setList(JSON.parseArray(result.getData(), Comments.class));
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onAfterFailure(int errorCode, String errorMessage, String errorData) {
				// Without this override the pull-down indicator would not be told the refresh
				// ended.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}
		});
	}

	@Override
	public void onLoad(final PullableListView pullableListView) {
		if (adapter == null) {
			return;
		}
		// The offset is the number of rows already shown. With 20 rows, the request asks for 10
		// rows starting at row 20.
		httpClient.refreshCommentList(adapter.getCount(), SIZE, new HttpProcessor() {
			@Override
			public void onSuccess(Result result) {
				List<Comments> list = JSON.parseArray(result.getData(), Comments.class);
				if (list != null && !list.isEmpty()) {
					for (Comments comment : list) {
						adapter.addItem(comment);
					}
					pullableListView.finishLoading(PullableListView.SUCCEED);
				} else {
					// An empty or null page ends loading with NO_MORE, and no rows are added.
					pullableListView.finishLoading(PullableListView.NO_MORE);
				}
			}
		});
	}
}
