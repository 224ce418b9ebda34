/*
 * Static helpers for splitting strings, converting numbers and converting dp to pixels.
 */
package com.ralridor.tax_services.utils;

import android.content.Context;

public class Utils {

	/**
	 * 取每一项中以"|"分隔的第n部分（从1开始），如 "地区|主管税务机关|联系电话" 中 n=2 为主管税务机关
	 */
	public static String[] splitString(String[] items, int n) {
		String[] parts = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// The | is put in a character class because a bare | means alternation in a regex.
			// "a|b|c" with n=2 gives "b", and an item with fewer than n parts throws.
			parts[i] = items[i].split("[|]")[n - 1];
		}
		return parts;
	}

	public static int string2int(String str) {
		return Integer.parseInt(str.trim());
	}

	public static String int2str(int i) {
		return String.valueOf(i);
	}

	/**
	 * 根据手机的分辨率从 dip 转成 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results: 10 dp at density 1.5 gives 15.5,
		// which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
