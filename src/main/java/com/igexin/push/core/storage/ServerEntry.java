/*
 * One entry of the server list given to ServerAddressManager: a host, usable until expireTime
 * (milliseconds since the epoch, inclusive).
 */
package com.igexin.push.core.storage;

public class ServerEntry {

	public String host;
	public long expireTime;
}
