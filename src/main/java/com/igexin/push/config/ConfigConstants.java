/*
 * Constants shared by the push core.
 */
package com.igexin.push.config;

public class ConfigConstants {

	public static final String TAG = "PushCore";
}
