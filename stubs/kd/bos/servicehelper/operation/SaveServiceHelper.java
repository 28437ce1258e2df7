// Stand-in for the host platform's kd.bos API: stores objects in the stand-in's store by their id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

	public static void update(DynamicObject[] objects) {
		for (DynamicObject object : objects) {
			BusinessDataServiceHelper.store(object.getDataEntityType().getName())
					.put(String.valueOf(object.getPkValue()), object);
		}
	}
}
