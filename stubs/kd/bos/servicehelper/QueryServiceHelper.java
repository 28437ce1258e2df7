// Stand-in for the host platform's kd.bos API: queries rows of selected fields from the stand-in's store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	/**
	 * One row per match, each selected field (a path) stored under its own name.
	 */
	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection(() -> entity);
		for (DynamicObject object : BusinessDataServiceHelper.match(entity, filters)) {
			DynamicObject row = new DynamicObject(() -> entity);
			for (String field : selectFields.split(",")) {
				row.set(field.trim(), object.get(field.trim()));
			}
			rows.add(row);
		}
		return rows;
	}
}
