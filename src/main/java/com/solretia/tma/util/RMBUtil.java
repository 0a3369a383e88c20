/*
 * Spells a decimal amount in formal Chinese numerals for speech. toChinese rounds to fen, splits
 * yuan from fen, spells the yuan with integerToChinese, then appends the 角 and 分 digits.
 * integerToChinese walks the digits from the left in groups of four, adds a unit for each
 * position, and adds a group unit when that group is non-zero.
 */
package com.solretia.tma.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

//人民币金额转中文大写(语音播报用)
public class RMBUtil {

	private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};

	private static final String[] UNITS = {"", "拾", "佰", "仟"};

	private static final String[] GROUP_UNITS = {"", "万", "亿", "万亿"};

	/**
	 * 金额转中文，如 "1005.3" 为 "壹仟零伍元叁角"，"200" 为 "贰佰元整"
	 *
	 * @param money 金额文本
	 * @return 中文金额；null 为空串，不是数字时原样返回
	 */
	public static String toChinese(String money) {
		if (money == null) {
			return "";
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(money.trim());
		} catch (NumberFormatException e) {
			return money;
		}
		// HALF_UP rounding turns "1.005" into 1.01, which is 0 yuan and 1 fen.
		amount = amount.setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (amount.signum() < 0) {
			sb.append("负");
			amount = amount.negate();
		}
		BigInteger yuan = amount.toBigInteger();
		int fen = amount.subtract(new BigDecimal(yuan)).movePointRight(2).intValue();
		String yuanDigits = yuan.toString();
		if (yuanDigits.length() > 16) { // 超过万亿级，不转换
			return money;
		}
		boolean hasYuan = yuan.signum() > 0;
		// The yuan part is written when it is non-zero, or when the whole amount is zero; "0.05"
		// skips it and yields just 伍分.
		if (hasYuan || fen == 0) {
			sb.append(integerToChinese(yuanDigits)).append("元");
		}
		if (fen == 0) {
			sb.append("整");
			return sb.toString();
		}
		int jiao = fen / 10;
		int f = fen % 10;
		if (jiao > 0) {
			sb.append(DIGITS[jiao]).append("角");
		} else if (hasYuan) {
			// A zero jiao between yuan and fen is spoken as 零: "12.05" gives 壹拾贰元零伍分.
			sb.append("零");
		}
		if (f > 0) {
			sb.append(DIGITS[f]).append("分");
		}
		return sb.toString();
	}

	// 整数部分(不超过16位的数字文本)转中文
	private static String integerToChinese(String digits) {
		if (new BigInteger(digits).signum() == 0) {
			return DIGITS[0];
		}
		StringBuilder out = new StringBuilder();
		boolean zero = false;
		int len = digits.length();
		for (int i = 0; i < len; i++) {
			int d = digits.charAt(i) - '0';
			int pos = len - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				// A single 零 stands for a whole run of zeros before the next digit; "10005" yields
				// 壹万零伍.
				if (zero && out.length() > 0) {
					out.append(DIGITS[0]);
				}
				zero = false;
				out.append(DIGITS[d]).append(UNITS[pos % 4]);
			}
			int group = pos / 4;
			if (pos % 4 == 0 && group > 0) {
				int start = Math.max(0, len - 4 * (group + 1));
				// The group unit is skipped for an all-zero group: "100000001" gives 壹亿零壹, with no
				// 万.
				if (Long.parseLong(digits.substring(start, len - 4 * group)) != 0) {
					out.append(GROUP_UNITS[group]);
				}
			}
		}
		return out.toString();
	}
}
