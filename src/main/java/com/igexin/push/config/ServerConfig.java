/*
 * The push servers that ServerAddressManager chooses among. Every host names this machine;
 * nothing in the app connects to them.
 */
package com.igexin.push.config;

public class ServerConfig {

	public static boolean backupEnabled = true;
	public static String[] normalHosts = { "127.0.0.1:5224", "127.0.0.1:5225", "localhost:5224" };
	public static String[] backupHosts = { "127.0.0.1:5324", "localhost:5324" };
	public static String normalServerInfo = "normal";
	public static String backupServerInfo = "backup";
}
