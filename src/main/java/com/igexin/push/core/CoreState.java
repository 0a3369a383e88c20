/*
 * The push core's runtime state, held in static fields. RuntimeStore loads most of it from the
 * "runtime" table and writes it back; ServerAddressManager keeps the host fields.
 */
package com.igexin.push.core;

import com.igexin.base.util.StringUtils;

public class CoreState {

	public static long sequenceId;
	public static String hashedSequenceId;
	/** Written after "v01" in the id file; when not null it is 17 characters long. */
	public static String idPrefix;
	public static String idSuffix;
	public static String idFilePath;
	public static String tokenFilePath;
	public static String cryptKey;

	public static String sessionToken;
	public static String deviceId;
	public static String imei;
	public static boolean debugEnabled;
	public static boolean debugFlag;
	public static long initSeq;
	public static long realSeq;
	public static long quota;
	public static long debugLevel;
	public static long primaryTime;
	public static long backupTime;
	public static long limit;
	public static long nextTime;
	public static long counter;
	public static String appKey;
	public static String randomKey;

	public static String currentHost;
	public static String currentServerInfo;
	public static boolean networkOnline;

	/** Sets the sequence id and keeps its digest in step. */
	public static void setSequenceId(long id) {
		sequenceId = id;
		hashedSequenceId = StringUtils.digest(String.valueOf(id));
	}
}
