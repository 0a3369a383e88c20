/*
 * Checks the message list and the message screen against the test server: a first page of ten
 * rows, further pages loaded on demand, a pull-to-refresh reload, and a read flag that the server
 * sets once a message has been opened. Rows are read through the list's adapter with footer views
 * left out. The looper is advanced by one second wherever the list posts its load or refresh with
 * a delay. Server records are edited directly through SERVER.store() between steps, and the test
 * then watches the screen pick up the change.
 */
package com.solretia.tma.gtx;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solretia.tma.autoload.PullToRefreshLayout;
import com.solretia.tma.autoload.PullableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的消息 (MyNewsActivity, MyNewsContextActivity): pages of 10, read flags. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ProfileAppTest {

	/**
	 * Counts only data rows: a list with no adapter yet gives 0, and the load-more footer is
	 * subtracted, so ten messages plus one footer give 10.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
	}

	/** Row i: title, read flag, date. */
	static String message(ListView list, int i) {
		// Each part comes from a freshly drawn row (null convertView), and the parts are joined by
		// single spaces so that tests can match a prefix or a regex against the whole row.
		return text(row(list, i, null), R.id.colname) + " " + text(row(list, i, null), R.id.readflag) + " "
				+ text(row(list, i, null), R.id.credatedate);
	}

	/** The list's delayed load or refresh runs (one second later). */
	static void afterASecond() {
		// Without this idle, anything the list posted with a one-second delay never runs, and row
		// counts stay at their old values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void anUnreadMessageOpensAndIsReadAfterwards() {
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_news);
		// Built through a controller rather than start() so that the activity can later be taken
		// through pause, stop, restart and resume to make it reload.
		ActivityController<MyNewsActivity> controller = Robolectric.buildActivity(MyNewsActivity.class, next(tab)).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.content_view);
		waitFor(() -> rows(list) == 10);
		// Row 0 is an unread message whose date is only checked for its shape; row 9, the last of
		// the first page, is already read.
		assertTrue(message(list, 0), message(list, 0).matches("账户安全提醒 未读 \\d{4}-\\d\\d-\\d\\d 09:11"));
		assertTrue(message(list, 9).startsWith("平台公告：春节运输安排 已读"));

		// The click target is the res_list view inside the row, not the row itself; the intent it
		// starts is taken from the activity with next().
		row(list, 0, null).findViewById(R.id.res_list).performClick();
		Intent open = next(controller.get());
		MyNewsContextActivity message = start(MyNewsContextActivity.class, open);
		String screen = describe(message);
		// The opened screen shows the message body and the same date the list passed in the
		// credateDate extra.
		assertTrue(screen, screen.contains("账户安全提醒：这是第12条消息的内容") && screen.contains(open.getStringExtra("credateDate")));
		// Opening the message makes the server set readFlag "20" on record 2012, the message this
		// screen showed.
		waitFor(() -> "20".equals(SERVER.store().find("messages", "seqId", "2012").getString("readFlag")));
		click(message, R.id.staff_info_back_button);
		assertTrue(message.isFinishing());
		// Cycling the lifecycle makes the list fetch again, and the fresh first row now shows the
		// read flag.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 10 && message(list, 0).startsWith("账户安全提醒 已读"));
	}

	@Test
	public void scrollingLoadsTheNextTenUntilNoneAndPullingReloads() {
		login("13800000001");
		MyNewsActivity news = start(MyNewsActivity.class, null);
		PullableListView list = (PullableListView) news.findViewById(R.id.content_view);
		waitFor(() -> rows(list) == 10);
		// onLoad is called directly in place of a scroll; the second page holds only 2 messages,
		// so the total becomes 12.
		news.onLoad(list);
		afterASecond();
		waitFor(() -> rows(list) == 12);
		assertTrue(message(list, 11).startsWith("抢单成功通知 已读"));
		// A further load finds nothing more; settle lets pending work finish so the count is
		// checked after it, and it stays at 12.
		news.onLoad(list);
		afterASecond();
		settle();
		assertEquals(12, rows(list));

		// Marks message 2011 read on the server only; the refresh must reset the list to a first
		// page of ten that shows the change at row 1.
		SERVER.store().find("messages", "seqId", "2011").put("readFlag", "20");
		news.onRefresh((PullToRefreshLayout) news.findViewById(R.id.refresh_view));
		afterASecond();
		waitFor(() -> rows(list) == 10 && message(list, 1).startsWith("平台规则更新 已读"));
	}

	@Test
	public void aFailedNextPageLoadsWhenScrolledAgain() {
		login("13800000001");
		MyNewsActivity news = start(MyNewsActivity.class, null);
		PullableListView list = (PullableListView) news.findViewById(R.id.content_view);
		waitFor(() -> rows(list) == 10);
		// Expiring the sessions forces a fresh login, and the changed password makes that login
		// fail.
		SERVER.expireSessions();
		driver(1).put("password", "654321"); // the next page fails: the saved login is refused
		// Selecting the last of the ten rows scrolls to the bottom, which asks for the next page;
		// that request fails, so the count stays 10.
		list.setSelection(9);
		afterASecond();
		settle();
		assertEquals(10, rows(list));
		driver(1).put("password", "123456");
		// Once the password is restored, an idle scroll state alone starts the next-page load
		// again, and it now adds the 2 remaining rows.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		afterASecond();
		waitFor(() -> rows(list) == 12);
	}
}
