/*
 * Returns view.findViewById(id) through an unchecked generic cast, so a wrong target type fails
 * with ClassCastException at the caller's assignment.
 */
package com.app.demos.util;

import android.view.View;

/**
 * 按 id 在 view 中查找子视图，返回调用处需要的类型
 */
public class ViewFindUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
