/*
 * Finds a printable IPv4 address for this device. It uses the Wi-Fi address if Wi-Fi is on and
 * reports a non-zero address. Otherwise it uses the first non-loopback IPv4 address of any network
 * interface, and failing that the loopback text.
 */
package com.solretia.tma.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class Constants {

	/**
	 * 本机的 IPv4 地址文本：优先取 WLAN 地址，其次取其他非回环网卡的地址，都没有时为 127.0.0.1
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.isWifiEnabled()) {
				WifiInfo info = wm.getConnectionInfo();
				int ip = info == null ? 0 : info.getIpAddress();
				if (ip != 0) {
					// The int holds the first octet in its lowest byte, so 0x0100000A prints as
					// 10.0.0.1. Masking with 0xFF also undoes sign extension when the top byte is
					// 128 or more.
					return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
				}
			}
		} catch (Exception e) {
			// 无权限或无 WLAN：改查网卡
		}
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// 取不到网卡信息
		}
		return "127.0.0.1";
	}
}
