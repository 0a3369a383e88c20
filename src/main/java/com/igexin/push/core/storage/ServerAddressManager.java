/*
 * Chooses the push server host that CoreState uses, moving among three modes held in static state:
 * NORMAL, TRY_NORMAL and BACKUP. selectHost prefers unexpired entries of a server list set from
 * outside; otherwise it cycles through the host array for the current mode. The check and
 * connect-result methods switch modes based on the primary and backup timestamps kept through
 * RuntimeStore, and every switch drops the server list.
 */
package com.igexin.push.core.storage;

import com.igexin.push.config.ServerConfig;
import com.igexin.push.core.CoreState;

import java.util.List;

public class ServerAddressManager {

	private static List serverList = null;
	/**
	 * Shared by both host arrays; selectHost increments it before use, so starting from 0 with
	 * three hosts it picks 1, 2, 0.
	 */
	private static int hostIndex = 0;
	private static int listIndex = 0;
	private static ServerMode mode = ServerMode.NORMAL;
	private static int failCount = 0;

	public static void selectHost() {
		String host = pickServerFromList();
		if (host == null) {
			if (ServerConfig.backupEnabled) {
				if (mode == ServerMode.BACKUP) {
					hostIndex = (++hostIndex) % ServerConfig.backupHosts.length;
					host = ServerConfig.backupHosts[hostIndex];
				} else {
					hostIndex = (++hostIndex) % ServerConfig.normalHosts.length;
					host = ServerConfig.normalHosts[hostIndex];
				}
			} else {
				hostIndex = (++hostIndex) % ServerConfig.normalHosts.length;
				host = ServerConfig.normalHosts[hostIndex];
			}
		}

		CoreState.currentHost = host;

	}

	/**
	 * Does nothing when backup is disabled. On entering a new mode it clears the server list,
	 * resets failCount for TRY_NORMAL or records backupTime for BACKUP, and in every case points
	 * currentHost at the first host of that mode.
	 */
	private static void applyMode(ServerMode newMode) {
		if (!ServerConfig.backupEnabled)
			return;
		if (mode != newMode) {
			setServerList(null);
		}
		switch (newMode) {
		case NORMAL:
			CoreState.currentHost = ServerConfig.normalHosts[0];
			CoreState.currentServerInfo = ServerConfig.normalServerInfo;
			break;
		case TRY_NORMAL:
			if (mode != newMode) {
				failCount = 0;
			}
			CoreState.currentHost = ServerConfig.normalHosts[0];
			CoreState.currentServerInfo = ServerConfig.normalServerInfo;
			break;
		case BACKUP:
			if (mode != newMode) {
				long now = System.currentTimeMillis();
				RuntimeStore.getInstance().setBackupTime(now);
			}
			CoreState.currentHost = ServerConfig.backupHosts[0];
			CoreState.currentServerInfo = ServerConfig.backupServerInfo;
			break;
		}
		mode = newMode;
	}

	public static void setServerList(List serverList) {
		ServerAddressManager.serverList = serverList;
		listIndex = 0;
	}

	public static void checkBackupExpiry() {
		switch (mode) {
		case BACKUP:
			if (System.currentTimeMillis() - CoreState.backupTime > 24L * 60 * 60 * 1000) {
				applyMode(ServerMode.TRY_NORMAL);
			}
			break;
		}
	}

	public static void checkNormalRecovery() {
		switch (mode) {
		case NORMAL:
			long now = System.currentTimeMillis();
			RuntimeStore.getInstance().setPrimaryTime(now);
			break;
		case BACKUP:
			break;
		case TRY_NORMAL:
			applyMode(ServerMode.NORMAL);
			break;
		}
	}

	public static void onConnectResult() {
		checkModeTransition();
		if (CoreState.networkOnline) {
			long now = System.currentTimeMillis();
			RuntimeStore.getInstance().setPrimaryTime(now);
		}
		switch (mode) {
		case NORMAL:
		case BACKUP:
			break;
		case TRY_NORMAL:
			// failCount counts calls since TRY_NORMAL was entered: calls 1 to 9 return early, and
			// the 10th switches to BACKUP.
			if (++failCount < 10) {
				return;
			}
			applyMode(ServerMode.BACKUP);
			break;
		}
	}

	// Returns the next entry that has not expired, dropping expired ones on the way
	private static String pickServerFromList() {
		if (serverList != null) {
			long now = System.currentTimeMillis();
			while (!serverList.isEmpty()) {
				if (listIndex >= serverList.size()) {
					listIndex = 0;
				}
				ServerEntry server = (ServerEntry) serverList.get(listIndex);
				// An entry whose expireTime equals now still counts as valid. Expired entries are
				// removed in place, and listIndex wraps to 0 once it runs past the shrinking list.
				if (server.expireTime >= now) {
					listIndex++;
					return server.host;
				} else {
					serverList.remove(server);
				}
			}
		}
		return null;
	}

	private static void checkModeTransition() {
		switch (mode) {
		case NORMAL:
			ServerMode newMode = null;
			long now = System.currentTimeMillis();
			// After 15 days (1,296,000,000 ms) without a fresh primaryTime, the mode becomes
			// BACKUP if backup began within the last day (86,400,000 ms), and TRY_NORMAL
			// otherwise.
			if (now - CoreState.primaryTime > 15L * 24 * 60 * 60 * 1000) {
				if (now - CoreState.backupTime <= 24L * 60 * 60 * 1000) {
					newMode = ServerMode.BACKUP;
				} else {
					newMode = ServerMode.TRY_NORMAL;
				}
				applyMode(newMode);
			}
			break;
		case BACKUP:
			if (System.currentTimeMillis() - CoreState.backupTime > 24L * 60 * 60 * 1000) {
				applyMode(ServerMode.TRY_NORMAL);
			}
			break;
		}
	}

}
