// Stand-in for the host platform's kd.bos API: a filter of conditions that must all hold, with "=" and "in".
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final List<Object[]> conditions = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		and(property, cp, value);
	}

	public QFilter and(String property, String cp, Object value) {
		conditions.add(new Object[] { property, cp, value });
		return this;
	}

	/**
	 * Stand-in's match test: the property's value (a reference counts as its id) compared as text.
	 */
	public boolean test(DynamicObject object) {
		for (Object[] condition : conditions) {
			Object value = object.get((String) condition[0]);
			String text = String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			boolean match = false;
			// Other operators never match here; the platform also supports operators such as ">"
			// and "like".
			if ("in".equals(condition[1])) {
				for (Object wanted : (Collection<?>) condition[2]) {
					match |= text.equals(String.valueOf(wanted));
				}
			} else if ("=".equals(condition[1])) {
				match = text.equals(String.valueOf(condition[2]));
			}
			if (!match) {
				return false;
			}
		}
		return true;
	}
}
