/*
 * String helper for lists; listToString joins the items in order with commas and treats a missing
 * list as empty.
 */
package com.app.demos.util;

import java.util.List;

/**
 * 列表工具
 */
public class ListUtil {

	/**
	 * 用 "," 连接（无空格），如 [红, 蓝] 得 "红,蓝"；null 或空列表得 ""
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				// A null item appends the text "null".
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
