// Stand-in for the host platform's kd.bos API: removes matching objects from the stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

	public static void delete(String entity, QFilter[] filters) {
		BusinessDataServiceHelper.store(entity).values().removeAll(BusinessDataServiceHelper.match(entity, filters));
	}
}
