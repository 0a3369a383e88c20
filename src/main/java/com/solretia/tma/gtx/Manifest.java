package com.solretia.tma.gtx;

/**
 * Permissions for GT Features.
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission for receiving pushed messages.
		 */
		public static final String gtx = "getui.permission.GetuiService.com.solretia.tma.gtx";
	}
}
