/*
 * Static string and byte helpers. They cut a substring between markers, pad text, measure byte
 * data up to a terminator, build an IP prefix template and normalize MAC text. They also pull a
 * hex id out of JSON text and check nicknames and phone numbers against regular expressions.
 */
package com.velritix.family.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * 
 * 
 * 
 */
public class StringUtils {
	/**
	 * Terminator bytes meant to be passed as the delimit argument of strlen.
	 */
	public static final byte ZERO_CHAR = '\0';
	public static final byte ENTER_CHAR = '\n';

	/**
	 * A regex character class. checkInput reports a match when any single character of the input
	 * belongs to it.
	 */
	private static String invalidCharPattern = "[`~@#$%^&*()+=|{}':;',\\[\\].<>/~@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3001\\\u201c\u201d\u300a\u300b\uff1c\uff1e\ufe5d\ufe5e\u300c\u300d\u3016\u3017\u2714\u2718\u221a\u00d7\u25b3\u25bd\u25cb\u25c7\u25a1\u2606\u25b7\u25c1\u2664\u2661\u2662\u2667\u25b2\u25bc\u25cf\u25c6\u25a0\u2605\u25b6\u25c0\u2665\u2666\u2663\u263c\u263d\u2640\u263a\u25d0\u2611\u261c\u261d\u261e\u33c2\u2600\u263e\u2642\u2639\u25d1\u2612\u261a\u261f\u261b\u33d8\u25aa\u2022\u2025\u2026\u2237\u203b]";

	/**
	 * 从指定的源字符串source中截取首个open字符串到最后close字符串之间的子串
	 * 
	 * @param source
	 * @param open
	 * @param close
	 * @return
	 */
	public static String subString(String source, String open, String close) {
		int len = source.length();
		int start = 0, end = len;

		// For example, subString("a[b]c]d", "[", "]") starts after the first "[" and ends before
		// the last "]", giving "b]c". If either marker is missing, the whole source is returned.
		if (open != null && !open.equals("")) {
			int pos = source.indexOf(open);
			if (pos < 0) {
				return source;
			}
			start = pos + open.length();
		}
		if (close != null && !close.equals("")) {
			int pos = source.lastIndexOf(close);
			if (pos < 0) {
				return source;
			}
			end = pos;
		}

		return source.substring(start, end);
	}

	/**
	 * 补全字符串
	 * 
	 * @param str
	 *            需要补全的字符串
	 * @param pad
	 *            补充的字符
	 * @param times
	 *            补充次数
	 * @return
	 */
	public static String paddingString(String str, String pad, int times) {
		StringBuilder sb = new StringBuilder(str);
		// Appends pad the given number of times; a count of zero or less returns str unchanged.
		for (int i = 0; i < times; ++i) {
			sb.append(pad);
		}
		return sb.toString();
	}

	/**
	 * 返回数据实际长度
	 * 
	 * @param str
	 *            需要判断的数据
	 * @param delimit
	 *            结束符
	 * @return
	 */
	public static int strlen(byte[] str, byte delimit) {
		// Returns -1 for null. Otherwise returns the index of the first delimit byte, or the full
		// array length when no delimit byte occurs.
		if (str == null) {
			return -1;
		}
		int count = 0;
		for (byte c : str) {
			if (c == delimit) {
				return count;
			}
			++count;
		}
		return count;
	}

	/**
	 * 将对象的IP地址整数转换为字符串IP地址
	 * 
	 * @param ip
	 *            整数IP地址
	 * @return
	 */
	public static String intToIp(int ip) {
		// Uses only the three low-order bytes, lowest first, and leaves a %s placeholder for the
		// last part. For example, 0x0101A8C0 gives "192.168.1.%s".
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".%s";
	}

	/**
	 * 将MAC地址补全
	 * 
	 * @param mac
	 * @return
	 */
	public static String fillMac(String mac) {
		String result = null;
		if (TextUtils.isEmpty(mac)) {
			return result;
		}
		// A one-character part gets a leading zero and an empty part becomes 00. The parts are
		// then joined again and lowercased, so "A:b::1C" becomes "0a:0b:00:1c". String.split drops
		// empty parts at the end of the input.
		String[] split = mac.split(":");
		StringBuffer modifyMac = new StringBuffer();
		for (int i = 0, len = split.length; i < len; i++) {
			String temp = null;
			if (TextUtils.isEmpty(split[i]))
				temp = "00";
			else if (split[i].length() < 2)
				temp = "0" + split[i];
			else
				temp = split[i];

			// An empty builder means this is the first part, so no leading colon is added.
			if (TextUtils.isEmpty(modifyMac)) {
				modifyMac.append(temp);
			} else {
				modifyMac.append(":").append(temp);
			}
		}
		result = modifyMac.toString().toLowerCase();
		return result;
	}

	/**
	 * 从json数据中筛选出macid
	 * 
	 * @param json
	 * @return
	 */
	public static String fromJsonGetMacId(String json) {
		String macId = null;
		try {
			if (!TextUtils.isEmpty(json) && json.contains("mainctl")) {
				String regex = "\"mainctl\":\"([A-F0-9]+)\"";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(json);

				String esn_macId = "";
				// Only the last match is kept. group() holds the whole "mainctl":"..." text, and
				// its second colon-separated piece is the quoted id, so {"mainctl":"A1B2"} yields
				// A1B2. The pattern accepts only uppercase hex digits.
				while (matcher.find()) {
					esn_macId = matcher.group();
				}

				if (!TextUtils.isEmpty(esn_macId) && esn_macId.contains(":")) {
					String[] split = esn_macId.split(":");
					macId = split[1];
					macId = macId.replaceAll("\"", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macId;
	}

	/**
	 * 验证用户昵称是否含有非法字符
	 * 
	 * @param username
	 * @return
	 */
	public static boolean checkInput(String username) {
		Pattern p = Pattern.compile(invalidCharPattern);
		// find looks for one match anywhere, so true means the name contains at least one listed
		// character. A null username throws.
		Matcher m = p.matcher(username);
		return m.find();
	}

	/**
	 * 判断是否为手机号格式
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;

		} else {
			// matches requires the whole string to fit, so only 11 digits that begin with 1 pass.
			String str = "[1]\\d{10}";
			return mobiles.matches(str);
		}
	}

	/**
	 * 去除json中返回数据中的引号
	 * 
	 * @param filters
	 * @return
	 */
	public static String wipeOffQuotation(String filters) {
		// Returns null for null or empty input; otherwise returns the text with every double quote
		// removed.
		String reult = null;
		if (TextUtils.isEmpty(filters)) {
			return reult;
		} else {
			reult = filters;
			if (filters.contains("\"")) {
				reult = filters.replaceAll("\"", "");
			}
		}
		return reult;
	}
}
