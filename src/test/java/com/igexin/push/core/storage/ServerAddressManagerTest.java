/*
 * Checks how ServerAddressManager picks the current host and when it moves between normal and
 * backup server info, all through static fields of CoreState and ServerConfig. The setup method
 * brings the manager back to normal mode and clears the server list, and the third test calls it
 * again midway to start over. After each call the tests read the result from CoreState.currentHost
 * and CoreState.currentServerInfo.
 */
package com.igexin.push.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.igexin.push.config.ServerConfig;
import com.igexin.push.core.CoreState;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Host choice and the NORMAL / TRY_NORMAL / BACKUP moves. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressManagerTest {

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void startInNormalMode() {
		PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		CoreState.networkOnline = false;
		// A backupTime of 0 makes any backup period look expired, so the two checks below, run in
		// this order, reach NORMAL whatever mode an earlier test left.
		CoreState.backupTime = 0;
		ServerAddressManager.checkBackupExpiry();   // BACKUP -> TRY_NORMAL
		ServerAddressManager.checkNormalRecovery(); // TRY_NORMAL -> NORMAL
		// Clears any server list an earlier test set.
		ServerAddressManager.setServerList(null);
	}

	@Test
	public void serverListIsTakenInTurnAndExpiredEntriesDropped() {
		long now = System.currentTimeMillis();
		// "old" expired 1 ms ago, so picking skips it: the test expects a, b, then a again after
		// wrapping. It also expects the entry to be removed from this same list, which shrinks
		// from 3 to 2.
		List<ServerEntry> list = new ArrayList<ServerEntry>(Arrays.asList(
				entry("a", now + DAY), entry("old", now - 1), entry("b", now + DAY)));
		ServerAddressManager.setServerList(list);
		String[] picked = new String[3];
		for (int i = 0; i < 3; i++) {
			ServerAddressManager.selectHost();
			picked[i] = CoreState.currentHost;
		}
		assertEquals(Arrays.asList("a", "b", "a"), Arrays.asList(picked));
		assertEquals(2, list.size());
	}

	@Test
	public void withoutUsableListTheModeHostsAreCycled() {
		// Expire time 1 is long past, so the list gives no host and every normal host is expected
		// to turn up within normalHosts.length picks.
		ServerAddressManager.setServerList(new ArrayList<ServerEntry>(Arrays.asList(entry("old", 1))));
		HashSet<String> seen = new HashSet<String>();
		for (int i = 0; i < ServerConfig.normalHosts.length; i++) {
			ServerAddressManager.selectHost();
			seen.add(CoreState.currentHost);
		}
		assertEquals(new HashSet<String>(Arrays.asList(ServerConfig.normalHosts)), seen);
	}

	@Test
	public void stalePrimaryTimeMovesNormalToBackupOrTryNormal() {
		long now = System.currentTimeMillis();
		CoreState.currentServerInfo = null;
		// A primary time 14 days old is expected to cause no switch, so currentServerInfo stays
		// null.
		CoreState.primaryTime = now - 14 * DAY;
		ServerAddressManager.onConnectResult();
		assertNull(CoreState.currentServerInfo); // fresh enough: still NORMAL

		// With the primary time 16 days old and backup time half a day old, the manager is
		// expected to switch to the backup info and the first backup host.
		CoreState.primaryTime = now - 16 * DAY;
		CoreState.backupTime = now - DAY / 2;
		ServerAddressManager.onConnectResult();
		assertEquals(ServerConfig.backupServerInfo, CoreState.currentServerInfo);
		assertEquals(ServerConfig.backupHosts[0], CoreState.currentHost);
		ServerAddressManager.selectHost();
		assertTrue(Arrays.asList(ServerConfig.backupHosts).contains(CoreState.currentHost));

		// Runs the setup again to return to NORMAL before the next case.
		startInNormalMode();
		CoreState.primaryTime = now - 16 * DAY;
		// A backup time 2 days old sends the manager to TRY_NORMAL instead. The normal info is
		// expected to hold for nine calls and give way to the backup info on the tenth.
		CoreState.backupTime = now - 2 * DAY;
		for (int i = 1; i <= 9; i++) {
			ServerAddressManager.onConnectResult(); // TRY_NORMAL from the first call on
			assertEquals(ServerConfig.normalServerInfo, CoreState.currentServerInfo);
		}
		ServerAddressManager.onConnectResult(); // the tenth
		assertEquals(ServerConfig.backupServerInfo, CoreState.currentServerInfo);
	}

	private static ServerEntry entry(String host, long expireTime) {
		ServerEntry e = new ServerEntry();
		e.host = host;
		e.expireTime = expireTime;
		return e;
	}
}
