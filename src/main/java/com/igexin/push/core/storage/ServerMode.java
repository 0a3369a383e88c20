/*
 * The host modes of ServerAddressManager: the normal hosts, the normal hosts on trial after a
 * stay on the backup hosts, and the backup hosts.
 */
package com.igexin.push.core.storage;

public enum ServerMode {
	NORMAL, TRY_NORMAL, BACKUP
}
