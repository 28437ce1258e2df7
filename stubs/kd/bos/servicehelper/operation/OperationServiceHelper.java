// Stand-in for the host platform's kd.bos API: runs the save operation on the stand-in's store.
package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

	/** New ids count down from -1, so they never meet the positive ids that callers set. */
	private static final AtomicLong LAST_ID = new AtomicLong();

	public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects,
			OperateOption option) {
		for (DynamicObject object : objects) {
			if (object.getPkValue() == null) {
				object.set("id", LAST_ID.decrementAndGet());
			}
		}
		SaveServiceHelper.update(objects);
		// Always succeeds for any operation name; the platform runs that operation's checks.
		return new OperationResult(true, null);
	}
}
