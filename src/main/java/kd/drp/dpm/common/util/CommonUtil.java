/*
 * Provides a null-safe emptiness test for lists, so callers need no separate null check.
 */
package kd.drp.dpm.common.util;

import java.util.List;

/**
 * 通用工具
 *
 */
public class CommonUtil {

	/**
	 * 列表是否为空
	 *
	 * @param list
	 *            列表
	 * @return null或无元素时为true
	 */
	public static boolean listIsEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
